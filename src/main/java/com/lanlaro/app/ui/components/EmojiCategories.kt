package com.lanlaro.app.ui.components

/** One tab of the emoji picker: the emoji shown on the tab and the emojis under it. */
data class EmojiCategory(val icon: String, val emojis: List<String>)

val emojiCategories = listOf(
    EmojiCategory("😀", listOf("😀", "😂", "😊", "😍", "😘", "😎", "🤔", "😢", "😡", "😴")),
    EmojiCategory("👍", listOf("👍", "👎", "👏", "🙏", "👋", "💪", "✌️", "🤝", "👀", "🙌")),
    EmojiCategory("❤️", listOf("❤️", "🧡", "💛", "💚", "💙", "💜", "🖤", "💔", "💯", "✨")),
    EmojiCategory("🐶", listOf("🐶", "🐱", "🐼", "🦊", "🐻", "🐸", "🐵", "🐧", "🌸", "🌞")),
    EmojiCategory("🍕", listOf("🍕", "🍔", "🍟", "🍣", "🍰", "☕", "🍺", "🍎", "🍉", "🎂")),
    EmojiCategory("⚽", listOf("⚽", "🏀", "🎮", "🎵", "🎉", "🎁", "🚗", "✈️", "🏠", "💡")),
)
