/*
 * After each test, undoes what the next test would otherwise inherit, in a fixed order: storage
 * first, then pending main-thread work, then the dependency graph and globals.
 */
package com.ixsadex.villes

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/**
 * Puts back the process-wide state that Robolectric keeps from one test to the next: the app's
 * DataStore, Koin (WeatherApplication starts it for every test) and the global state. Order it
 * outside the activity rule, so the activity and its view model are gone first.
 */
class AppRule : ExternalResource() {
    override fun after() {
        runBlocking { ApplicationProvider.getApplicationContext<Context>().getDataStore().edit { it.clear() } }
        // Runs any main-thread work queued so far before Koin stops.
        shadowOf(Looper.getMainLooper()).idle()
        stopKoin()
        // A new instance, so state from this test cannot reach the next one.
        globalState = GlobalState()
    }
}
