package com.lanlaro.app.ui.screens

import com.pandatalk.app.debug.R

/** Labels of the status filter tabs, in tab order. */
val filterTabs: List<Int> = listOf(R.string.tab_all, R.string.media_tab_photos, R.string.media_tab_videos)
