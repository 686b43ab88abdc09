package com.ixsadex.villes.ui.components.navigation

import androidx.compose.material3.DrawerState

/**
 * A third wrapper for closing a navigation drawer.
 *
 * Functionally identical to [closeDrawer1] and [closeDrawer2].
 *
 * @param drawerState The state controlling the drawer's open/close behavior.
 */
suspend fun closeDrawer3(drawerState: DrawerState) {
    // Suspends the calling coroutine for the whole close animation, so code after it waits.
    drawerState.close()
}
