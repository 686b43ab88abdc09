/*
 * Most tests open Paris through the drawer with pickParis and read its typed forecast back through
 * expert. They then tap the screen and compare what shows with the model's data. The loading
 * matcher finds indeterminate progress indicators. webViews gathers the WebViews from the
 * activity's view tree, because their loaded URLs are checked through Robolectric shadows rather
 * than through Compose nodes. Ads and the silent server are set up only inside the tests that need
 * them.
 */
package com.ixsadex.villes

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.ixsadex.villes.data.model.ForecastAutomatic
import com.ixsadex.villes.data.model.ForecastExpert
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The forecast screens (expert and automatic), the 15-day table, the real-time tab and the bulletin, as MainActivity hosts them. */
class ForecastScreensTest : ScreenTest() {
    /**
     * Matches any node that reports an indeterminate progress range, which is what a spinner with
     * no value reports.
     */
    private val loading = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)

    /**
     * Throws ClassCastException if the current forecast is automatic.
     */
    private fun expert() = model.viewState.value.forecast as ForecastExpert

    /** Picks Paris among the drawer's expertised cities and waits for its forecast (the app loads it more than once). */
    private fun pickParis() {
        rule.onNodeWithContentDescription("Villes").performClick()
        rule.onNodeWithText("Paris").performClick()
        rule.waitFor { rule.shows("Ste Alice") && !model.viewState.value.loading }
    }

    /** The web views on screen (Robolectric loads no page, but keeps what each was asked to load). */
    private fun webViews(): List<WebView> {
        // Depth-first: the view itself, then each child's whole subtree in child order.
        fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).tree() } } ?: emptyList())
        return rule.activity.window.decorView.tree().filterIsInstance<WebView>()
    }

    @Test
    fun theDayStripPicksADayAndRunsTheInterstitial() {
        // ads, the interstitial among them, are on from the third launch
        runBlocking { rule.activity.getDataStore().edit { it[intPreferencesKey("launch_count")] = 3 } }
        val application = rule.activity.application as WeatherApplication
        pickParis()
        // The tap waits for ads to be on, or no interstitial would show.
        rule.waitFor { application.adsEnabled }
        val day = expert().forecasts[2]
        rule.onNodeWithText(day.dateWeekday).performClick()
        rule.waitFor { model.viewState.value.selectedItem == day }
        rule.onNodeWithText("St Gatien").assertIsDisplayed()
        rule.onNodeWithText(day.text).assertIsDisplayed()
        // The count is absolute, since each test's Application has its own placements.
        assertEquals(1, application.fullscreenPlacement!!.showCount)
    }

    @Test
    fun actOpensTheRealtimeTab() {
        pickParis()
        rule.onNodeWithText("act.").performClick()
        rule.waitFor { rule.shows("Stations") }
        rule.onNodeWithText("Pluies").assertIsDisplayed()
    }

    @Test
    fun theCardsShowTheirDataAndTheBulletinMapOpensTheBulletin() {
        pickParis()
        // assertExists only needs the node to be in the tree, not on screen.
        rule.onNodeWithContentDescription("Webcam").assertExists()
        rule.onNodeWithContentDescription("Temperatures").assertExists()
        rule.onNodeWithText("Suivi des pluies").assertExists()
        rule.onNodeWithText("Pluies dans l'heure").assertExists()
        // Compared as a set, so the order of the two web views does not matter; each URL carries
        // the city as its fragment.
        assertEquals(
            setOf(
                "https://rainmap.example/rain-map?app=true&disable-reference=true&disable-zoom=true&zoom=6&lat=48.8566&lon=2.3522&uLat=48.8566&uLon=2.3522#paris",
                "${api.server.baseUrl}/img/pluie/paris-animation.svg#paris",
            ),
            webViews().map { shadowOf(it).lastLoadedUrl }.toSet(),
        )
        // Scrolls the card into view before the tap.
        rule.onNodeWithContentDescription("Prévisions").performScrollTo().performClick()
        // The bulletin shows the first map's full date in upper case.
        rule.waitFor { rule.shows(expert().bulletin.maps[0].dateFull.uppercase()) }
    }

    @Test
    fun theLoadingIndicatorShowsWhileTheForecastLoads() {
        api.silent {
            rule.onNodeWithContentDescription("Villes").performClick()
            rule.onNodeWithText("Paris").performClick()
            // Inside silent, the request stays open, so the indicator must appear.
            rule.waitFor { rule.onAllNodes(loading).fetchSemanticsNodes().isNotEmpty() }
        }
        rule.waitFor { !model.viewState.value.loading }
        // Once the socket closes, the request ends, loading clears and no indicator remains.
        rule.onAllNodes(loading).assertCountEquals(0)
    }

    @Test
    fun anAutomaticCityShowsItsDayWithItsHoursAndADayCanBePicked() {
        model.updateCurrentCity("les-gets-74260")
        rule.waitFor { rule.shows("Cumul") && !model.viewState.value.loading }
        val days = (model.viewState.value.forecast as ForecastAutomatic).forecasts
        // Each of the first five days shows its weekday and day number together.
        days.take(5).forEach { rule.onNodeWithText("${it.dateWeekday} ${it.dateDay}").assertIsDisplayed() }
        // today: -8.2 °C in the morning, -2.1 °C in the afternoon, 6 mm over the day, wind from the north-west
        rule.onNodeWithText("matin").assertIsDisplayed()
        // -8.2 is shown rounded as -8°C; several nodes show it, so only the first is checked.
        rule.onAllNodesWithText("-8°C").onFirst().assertIsDisplayed()
        rule.onNodeWithText("6mm").assertIsDisplayed()
        rule.onNodeWithText("Nord-Ouest").assertIsDisplayed()
        // its hours, each with its rain (1.5 mm) and wind
        listOf("2h", "8h", "14h", "20h").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        // Each hour's 1.5 mm shows as 2mm, once per hour, four times in all.
        rule.onAllNodesWithText("2mm").assertCountEquals(4)
        rule.onAllNodesWithText("20km/h").assertCountEquals(5)
        rule.onNodeWithText("${days[2].dateWeekday} ${days[2].dateDay}").performClick()
        rule.waitFor { model.viewState.value.selectedItem == days[2] }
        // The selected day's own values replace today's.
        rule.onAllNodesWithText("-11°C").onFirst().assertIsDisplayed()
        rule.onNodeWithText("Ouest").assertIsDisplayed()
    }

    @Test
    fun voirPlusOpensTheTableWhoseRowsExpandOneByOneOrAllTogether() {
        pickParis()
        rule.onNodeWithText("voir plus").performClick()
        val days = expert().forecasts
        // Opening the table hides voir plus and shows rows down to the sixth day.
        rule.waitFor { rule.shows(days[5].dateWeekday) && !rule.shows("voir plus") }
        rule.onNodeWithText("Prévisions").assertIsDisplayed()
        rule.onNodeWithText(days[2].text).assertDoesNotExist()
        rule.onNodeWithText(days[2].dateWeekday).performClick()
        // Tapping a row expands only that row.
        rule.onNodeWithText(days[2].text).assertIsDisplayed()
        rule.onNodeWithText(days[1].text).assertDoesNotExist()
        rule.onNodeWithContentDescription("Développer tout").performClick()
        rule.onNodeWithText(days[1].text).assertIsDisplayed()
        rule.onNodeWithText(days[2].text).assertIsDisplayed()
        rule.onNodeWithContentDescription("Back").performClick()
        // Back returns to the screen with voir plus.
        rule.waitFor { rule.shows("voir plus") }
    }

    @Test
    fun theTableFollowsTheGapAndDetailedViewSettings() {
        pickParis()
        rule.onNodeWithText("Menu").performClick()
        rule.onNodeWithText("Réglages").performScrollTo().performClick()
        rule.onNodeWithText("Ecart saisonnier dans le tableau à 15j").performClick()
        // Counts the toggles that are switched on, which needs both to start off, as the cleared
        // store leaves them.
        rule.waitFor { rule.onAllNodes(isOn()).fetchSemanticsNodes().size == 1 }
        rule.onNodeWithText("Vue détaillée dans le tableau à 15j").performClick()
        rule.waitFor { rule.onAllNodes(isOn()).fetchSemanticsNodes().size == 2 }
        // Leaves the settings with Retour, then opens the table through données factuelles.
        rule.onNodeWithContentDescription("Retour").performClick()
        rule.onNodeWithContentDescription("données factuelles").performClick()
        val days = expert().forecasts
        // every row opens expanded; once each row has read the setting, its detail holds the wind, not the gap and its normal
        rule.waitFor { rule.shows(days[0].text) }
        rule.onNodeWithText(days[1].text).assertIsDisplayed()
        rule.waitFor { !rule.shows("normale") }
        // folded, the rows keep the gap in their header
        rule.onNodeWithContentDescription("Réduire tout").performClick()
        rule.onNodeWithText(days[1].text).assertDoesNotExist()
        // At least five folded rows show an écart in their header.
        assertTrue(rule.onAllNodesWithText("écart").fetchSemanticsNodes().size >= 5)
    }

    @Test
    fun theRealtimeTabShowsTheStationsAndTheRain() {
        pickParis()
        rule.onNodeWithText("Temps réel").performClick()
        rule.waitFor { rule.shows("Station 1") }
        rule.onNodeWithText("8.4°C").assertIsDisplayed()
        rule.onNodeWithText("Pluies").performClick()
        rule.waitFor { !rule.shows("Station 1") }
        // Only the rain animation remains loaded here, without the #paris fragment that the card's
        // copy carries.
        assertEquals(listOf("${api.server.baseUrl}/img/pluie/paris-animation.svg"), webViews().map { shadowOf(it).lastLoadedUrl })
    }

    @Test
    fun theBulletinShowsItsMapsAndTextAndATappedMapOpensInFull() {
        pickParis()
        rule.onNodeWithText("France").performClick()
        val maps = expert().bulletin.maps
        rule.waitFor { rule.shows(maps[0].dateFull.uppercase()) }
        maps.forEach { rule.onNodeWithText(it.dateDayLabel).assertIsDisplayed() }
        // The bulletin text is loaded as HTML data into the single web view on screen.
        assertTrue(shadowOf(webViews().single()).lastLoadDataWithBaseURL.data.contains("<h3>Perturbation active sur la moitié nord"))
        rule.onNodeWithText(maps[1].dateDayLabel).performClick()
        rule.waitFor { rule.shows(maps[1].dateFull.uppercase()) }
        // the pager's page: the France, temperature and Europe maps
        rule.onAllNodesWithContentDescription("")[0].performClick()
        // The node with an empty description tapped just above is the first pager map; Carte marks
        // its full view.
        rule.waitFor { rule.shows("Carte") }
    }
}
