package com.ixsadex.villes.ui.components.navigation

import androidx.compose.material3.DrawerState

/**
 * Closes the navigation drawer controlled by [drawerState].
 *
 * Since `drawerState.close()` is a suspending function,
 * it must be used within a coroutine scope.
 */
suspend fun closeDrawer1(drawerState: DrawerState) {
    // Suspends until the close animation ends; an interrupted animation cancels this call.
    drawerState.close()
}
