package com.lanlaro.app.viewmodel

/**
 * Keeps a late server answer from undoing a newer one: requests are numbered as they start, and an answer is shown
 * only when nothing newer has been shown, neither a later request's answer nor a change the app made itself
 * ([changed]). Used on the main thread.
 */
class AnswerOrder {
    private var asked = 0
    private var shown = 0

    /** Numbers a request that starts now. */
    fun ask(): Int = ++asked

    /** Whether the answer to request [turn] is newer than all shown so far; if so it is the one shown now. */
    fun isNewest(turn: Int): Boolean = (turn > shown).also { if (it) shown = turn }

    /** The app changed what is shown: answers to the requests asked before now would undo it. */
    fun changed() {
        shown = asked
    }
}
