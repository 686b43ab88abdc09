/*
 * Checks what the drawer does to the screen and to the stored preferences. It covers searching and
 * picking a city, the expertise offer, the recent-city list and its long-press removal, a refused
 * location permission, and the city read back on resume. The helpers open the drawer with its
 * Villes button, and stored reads the current DataStore snapshot so tests can check the slugs the
 * app wrote.
 */
package com.ixsadex.villes

import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.ixsadex.villes.data.jsonSerializer
import com.ixsadex.villes.data.model.SearchItem
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The drawer's jobs: search and pick, the expertise dialog, recent cities, location, the stored city. */
class DrawerTest : ScreenTest() {
    /** Lyon's forecast text today (stubs/server/data.json); the title alone shows the last loaded city even on the welcome screen. */
    private val lyonForecast = "Brouillards matinaux sur le Rhône puis belles éclaircies."

    /**
     * Returns the first snapshot the data flow emits, blocking until it is available.
     */
    private fun stored() = runBlocking { rule.activity.getDataStore().data.first() }

    /** Types [text] in the drawer's search field and picks the result named [result]. */
    private fun searchAndPick(text: String, result: String) {
        rule.onNodeWithContentDescription("Villes").performClick()
        // Finds the search field as the text input that also carries the Rechercher text.
        rule.onNode(hasSetTextAction() and hasText("Rechercher")).performTextInput(text)
        rule.waitFor { rule.shows(result) }
        rule.onNodeWithText(result).performClick()
    }

    /** Picks one of the drawer's expertised cities. */
    private fun pick(city: String) {
        rule.onNodeWithContentDescription("Villes").performClick()
        rule.onNodeWithText(city).performClick()
        // Waits for the title and for loading to finish, so the next action starts from a settled
        // screen.
        rule.waitFor { rule.shows("Météo - $city") && !model.viewState.value.loading }
    }

    @Test
    fun aPickedResultClosesTheDrawerShowsItsForecastAndIsStored() {
        searchAndPick("gets", "Les Gets")
        // Results are cleared after the pick, and the automatic view's Cumul shows that its data
        // loaded.
        rule.waitFor { rule.shows("Météo - Les Gets") && rule.shows("Cumul") && model.searchItems.value.isEmpty() }
        // Not displayed means the drawer has closed.
        rule.onNodeWithText("Mes dernières villes").assertIsNotDisplayed()
        assertEquals("les-gets-74260", stored()[model.SELECTED_CITY])
        // SEARCHED_CITY stores each search item as a JSON string, decoded here to compare slugs.
        assertEquals(listOf("les-gets-74260"), stored()[model.SEARCHED_CITY]!!.map { jsonSerializer.decodeFromString<SearchItem>(it).slug })
    }

    @Test
    fun anExpertizedResultOffersItsExpertCity() {
        // The asterisk is part of the label the list gives an expertised result.
        searchAndPick("boulogne", "Boulogne-Billancourt*")
        rule.onNodeWithText("Expertise disponible").assertIsDisplayed()
        rule.onNodeWithText("Voir l'expertise").performClick()
        rule.waitFor { rule.shows("Météo - Paris") }
        // Accepting the offer stores the expert city's slug, paris, not the searched one.
        assertEquals("paris", stored()[model.SELECTED_CITY])

        searchAndPick("boulogne", "Boulogne-Billancourt*")
        rule.onNodeWithText("Non merci").performClick()
        rule.waitFor { rule.shows("Météo - Boulogne-Billancourt") }
        rule.onNodeWithText("Expertise disponible").assertDoesNotExist()
        // Refusing keeps the searched city under its own slug.
        assertEquals("boulogne-billancourt-92100", stored()[model.SELECTED_CITY])
    }

    @Test
    fun recentCitiesShowTheirForecastAndALongPressRemovesOne() {
        pick("Paris")
        pick("Lyon")
        // Waits until both cities have their data loaded, keyed by slug.
        rule.waitFor { model.drawerState.value.favesData.keys == setOf("paris", "lyon") }
        rule.onNodeWithContentDescription("Villes").performClick()
        // a recent city's row: its name and its temperature now
        fun row(slug: String, name: String) = hasText(name) and hasText("${model.drawerState.value.favesData.getValue(slug).temp}°C")
        rule.onNode(row("paris", "Paris")).assertIsDisplayed()
        val lyon = row("lyon", "Lyon")
        rule.onNode(lyon).performTouchInput { longClick() }
        // The long press drops lyon from the recent list, leaving only paris.
        rule.waitFor { model.drawerState.value.searchedCity.map { it.slug } == listOf("paris") }
        rule.onNode(lyon).assertDoesNotExist()
        rule.onNode(row("paris", "Paris")).assertIsDisplayed()
    }

    @Test
    fun aRefusedLocationPermissionListsNothing() {
        // the device knows where it is, but the user refuses to tell
        shadowOf(rule.activity.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.19; longitude = 6.7 })
        rule.onNodeWithContentDescription("Villes").performClick()
        rule.onNodeWithContentDescription("Lance recherche par emplacement").performClick()
        // The activity's last permission request, as Robolectric recorded it.
        val request = shadowOf(rule.activity).lastRequestedPermission
        // Answers that request through the activity's callback, marking every permission it asked
        // for as denied.
        @Suppress("DEPRECATION")
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        rule.waitFor { !model.searchLoading.value }
        // A refusal ends loading with an empty list, and the location button stays available.
        assertEquals(emptyList<SearchItem>(), model.searchLocationItems.value)
        rule.onNodeWithContentDescription("Lance recherche par emplacement").assertIsDisplayed()
    }

    @Test
    fun theStoredCityIsShownAgainOnResume() {
        pick("Lyon")
        // a new start: the global state is empty; the view model outlives the recreated activity,
        // so the resume check is what reads the stored city again
        globalState = GlobalState()
        rule.activityRule.scenario.recreate()
        rule.waitFor { rule.shows(lyonForecast) }
    }
}
