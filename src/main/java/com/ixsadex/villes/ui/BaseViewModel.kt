/*
 * Gives view models one helper that launches work in viewModelScope, so the work is cancelled when
 * the view model is cleared.
 */
package com.ixsadex.villes.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {
    protected fun effect(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(block = block)
    }
}
