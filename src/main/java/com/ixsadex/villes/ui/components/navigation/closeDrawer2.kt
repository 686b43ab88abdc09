package com.ixsadex.villes.ui.components.navigation

import androidx.compose.material3.DrawerState

/**
 * Another wrapper for closing a navigation drawer.
 *
 * Works the same as [closeDrawer1].
 *
 * @param drawerState The state controlling the drawer's open/close behavior.
 */
suspend fun closeDrawer2(drawerState: DrawerState) {
    // Returns only after the drawer settles closed or the animation is cancelled.
    drawerState.close()
}
