/*
 * Disposal handle for a DisposableEffect: it unregisters the lifecycle observer, so the observer
 * stops receiving events once Compose disposes the effect.
 */
package com.ixsadex.villes.ui.screens.forecast

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
