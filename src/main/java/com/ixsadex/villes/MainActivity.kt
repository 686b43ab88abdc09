package com.ixsadex.villes

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Composables outside any provider read this default GlobalState.
 */
val LocalGlobalState = compositionLocalOf { GlobalState() }
/**
 * Fields are vals, so updates replace the whole value via copy.
 */
var globalState by mutableStateOf(GlobalState())
