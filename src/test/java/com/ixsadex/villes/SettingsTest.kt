/*
 * Checks that settings chosen in the UI survive a restart of MainActivity, and that the consent
 * entry opens the consent editor. Each test reaches the settings through the menu with
 * openSettings() and changes something. It then recreates the activity scenario and polls with
 * waitFor until the stored value shows again. No test API server is started here.
 */
package com.ixsadex.villes

import android.os.Looper
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import com.taltator.addapptr.ManagedConsent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule(order = 0)
    val app = AppRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()


    private fun openSettings() {
        rule.onNodeWithText("Menu").performClick()
        // The settings entry lies below the fold of the menu, so it is scrolled to before the tap.
        rule.onNodeWithText("Réglages").performScrollTo().performClick()
    }

    @Test
    fun themeChoiceAppliesToTheAppAfterARestart() {
        openSettings()
        rule.onNodeWithText("Apparence").performClick()
        rule.onNodeWithText("Sombre").performClick()
        rule.waitFor { globalState.useDarkTheme }
        // a new process starts from an empty global state and reads the stored choice
        globalState = GlobalState()
        // recreate keeps the process, so resetting globalState just before it is what forces the
        // theme to be read back from storage.
        rule.activityRule.scenario.recreate()
        rule.waitFor { globalState.useDarkTheme }
    }

    @Test
    fun switchesAreKept() {
        openSettings()
        rule.onNodeWithText("Ecart saisonnier dans le tableau à 15j").performClick()
        // Exactly one switched-on node means the tapped switch is the only one on.
        rule.waitFor { rule.onAllNodes(isOn()).fetchSemanticsNodes().size == 1 }
        // the settings screen comes back with the activity, reading the stored switch
        rule.activityRule.scenario.recreate()
        rule.waitFor { rule.onAllNodes(isOn()).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun consentEntryOpensTheConsentEditor() {
        // the consent is set up from the second launch on
        runBlocking { rule.activity.getDataStore().edit { it[intPreferencesKey("launch_count")] = 2 } }
        val app = rule.activity.application as WeatherApplication
        // Idles the main looper on each turn so the application's launch handling can run and
        // create managedConsent before settings are opened.
        rule.waitFor { shadowOf(Looper.getMainLooper()).idle(); app.managedConsent != null }
        openSettings()
        rule.onNodeWithText("Gérer mes consentements publicitaires").performClick()
        // One tap on the entry must show the editor exactly once, as shownCount counts.
        assertEquals(1, (app.managedConsent as ManagedConsent).shownCount)
    }
}
