/*
 * Gives Kotlin and Java callers the app's preferences DataStore, stored under the name settings.
 */
package com.ixsadex.villes.ui.screens.forecast

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate creates the store once and returns that same instance for every Context.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

// The property's getter already has the JVM name getDataStore.
@JvmName("appDataStore")
fun Context.getDataStore(): DataStore<Preferences> = dataStore
