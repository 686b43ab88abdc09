package com.ixsadex.villes.ui

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

// Opens the drawer when it is closed, closes it otherwise.
internal class MeteoNavControllerMainScreenDrawerToggle(
    private val drawerState: DrawerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.apply {
            // open() and close() suspend until the drawer animation ends, so the caller waits.
            if (isClosed) {
                open()
            } else {
                close()
            }
        }
    }
}
