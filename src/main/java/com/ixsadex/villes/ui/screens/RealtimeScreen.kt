package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.pager.PagerState

/**
 * This jumps straight to `index` without animating, and it must be called from a coroutine.
 */
private suspend fun scrollToPage(state: PagerState, index: Int) {
    state.scrollToPage(page = index)
}
