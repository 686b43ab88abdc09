/*
 * Acts as the result of a DisposableEffect: when the effect leaves composition or restarts,
 * dispose unregisters the observer from the owner's lifecycle.
 */
package com.ixsadex.villes.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class MeteoNavControllerMainScreenNavigationDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {

    /**
     * The observer passed in must be the one added to this owner, or removal has no effect.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
