/*
 * Tests the drawer, search, location search, photos, observations and news against the local API
 * server, through the rule and model that ScreenTest provides. Each test either taps through the
 * UI or calls the view model directly. It then waits on view model state or on-screen text before
 * asserting the data the server returned.
 */
package com.ixsadex.villes

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The jobs that read the web API, against its stand-in (stubs/server). */
class ApiJobsTest : ScreenTest() {
    /** Picks one of the drawer's expertised cities. */
    private fun pick(city: String) {
        rule.onNodeWithContentDescription("Villes").performClick()
        // Waits for nothing; callers wait for the text they need.
        rule.onNodeWithText(city).performClick()
    }

    @Test
    fun anExpertCityShowsItsExpertForecast() {
        pick("Paris")
        // A text from the loaded forecast shows that the data arrived, not just the title.
        rule.waitFor { rule.shows("Ste Alice") }
        rule.onNodeWithText("Météo - Paris").assertIsDisplayed()
        rule.onNodeWithText("Pluie modérée dès la matinée sur Paris, vent de sud-ouest soutenu.").assertIsDisplayed()
    }

    @Test
    fun anAutomaticCityShowsForecastAutoView() {
        // Calls the view model directly, skipping the drawer.
        model.updateCurrentCity("les-gets-74260")
        rule.waitFor { rule.shows("Météo - Les Gets") && rule.shows("Cumul") }
        // The label soleil: must not appear in this view.
        rule.onNodeWithText("soleil:").assertDoesNotExist()
    }

    @Test
    fun aTextSearchListsTheMatchingCities() {
        rule.onNodeWithContentDescription("Villes").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("GENEVE")
        rule.waitFor { model.searchItems.value.isNotEmpty() }
        // The uppercase, unaccented query still finds the city whose slug is geneve and whose name
        // shows as Genève.
        assertEquals(listOf("geneve"), model.searchItems.value.map { it.slug })
        rule.onNodeWithText("Genève").assertIsDisplayed()
    }

    @Test
    fun clearingTheTextEndsTheLoadingOfASearchStillRunning() {
        api.silent {
            rule.onNodeWithContentDescription("Villes").performClick()
            rule.onNode(hasSetTextAction()).performTextInput("GENEVE")
            // Waiting for loading first makes the clear happen while the request is still
            // unanswered.
            rule.waitFor { model.searchLoading.value }
            rule.onNodeWithContentDescription("clear text").performClick()
            rule.waitFor { !model.searchLoading.value }
        }
    }

    @Test
    fun aSearchByLocationListsTheNearestFirst() {
        // The permission and a position are both set before the tap, so the search has both when
        // it starts.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(rule.activity.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.19; longitude = 6.7 })
        rule.onNodeWithContentDescription("Villes").performClick()
        rule.onNodeWithContentDescription("Lance recherche par emplacement").performClick()
        rule.waitFor { model.searchLocationItems.value.isNotEmpty() }
        // Only the first three results are checked, in order of distance from that point.
        assertEquals(listOf("les-gets-74260", "geneve", "villeurbanne-69100"), model.searchLocationItems.value.take(3).map { it.slug })
        rule.onNodeWithText("Les Gets").assertIsDisplayed()
    }

    @Test
    fun thePhotosGridShowsTheCityPhotos() {
        model.updateCurrentCity("lyon")
        rule.waitFor { rule.shows("Météo - Lyon") }
        rule.onNodeWithText("Menu").performClick()
        rule.onNodeWithText("Vos photos").performClick()
        rule.waitFor { model.viewState.value.pics != null }
        // URLs are built from the server's baseUrl, so they carry whatever free port it got; the
        // expected ones are lyon-1 to lyon-3.
        assertEquals((1..3).map { "${api.server.baseUrl}/img/photo/lyon-$it.svg" }, model.viewState.value.pics!!.photo.map { it.url })
        val photos = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image))
        // Exactly three nodes carry the Image role, so nothing else on this screen may have it.
        photos.assertCountEquals(3)
        // the grid starts below the top bar
        assertTrue(photos[0].getBoundsInRoot().top >= rule.onNodeWithText("Photos").getBoundsInRoot().bottom)
    }

    @Test
    fun theObservationsListGetsTheCityObservations() {
        // Loads the observations straight from the view model, with no screen change.
        model.refreshObservations("paris")
        rule.waitFor { model.viewState.value.observations != null }
        assertEquals(listOf("marie75", "nuage18"), model.viewState.value.observations!!.observations.map { it.pseudo })
    }

    @Test
    fun theNewsListAndAnArticleShowTheirData() {
        model.loadNews()
        rule.waitFor { model.newsState.value.news.isNotEmpty() }
        assertEquals(3, model.newsState.value.news.size)
        // Opens the second article, using the slug taken from the list.
        model.loadNewsDetail(model.newsState.value.news[1].slug)
        rule.waitFor { model.newsState.value.newsDetail != null }
        assertEquals("Tempête sur les côtes atlantiques", model.newsState.value.newsDetail!!.title)
    }
}
