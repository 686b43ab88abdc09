/*
 * Wraps a drawer state as a suspend function that opens the drawer; open suspends until the drawer
 * animation ends.
 */
package com.ixsadex.villes.ui

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class MeteoNavControllerMainScreenDrawerOpen(
    private val drawerState: DrawerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.open()
    }
}
