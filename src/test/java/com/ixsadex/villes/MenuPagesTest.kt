/*
 * Drives MainActivity's menu through the Compose rule inherited from ScreenTest. Each test opens
 * the menu, taps an entry through entry(), then either waits for text the test API server supplies
 * or inspects what the entry produced. Pages that wrap web content are checked through the one
 * WebView found by walking the activity's view tree. Entries that leave the app are checked
 * through the intents Robolectric records as started, which started() takes one at a time in
 * order. Where an entry's content depends on the current city, city() must run first.
 */
package com.ixsadex.villes

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import coil.Coil
import coil.EventListener
import coil.request.ImageRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The menu's entries and the pages they open, against the API stand-in (stubs/server). */
class MenuPagesTest : ScreenTest() {
    /**
     * Polls for up to 10 s, and waitUntil throws if the text never appears, so every call also
     * acts as an assertion.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.shows(text) }

    /**
     * Switches the city on the shared view model rather than through the UI. It then waits for the
     * forecast title so later steps see that city's data; name must match the title the server's
     * data yields for slug.
     */
    private fun city(slug: String, name: String) {
        model.updateCurrentCity(slug)
        waitFor("Météo - $name")
    }

    /** Taps a menu entry (the bottom bar has an "Actualités" too: only the menu scrolls). */
    private fun entry(label: String) {
        // The bottom bar also shows "Actualités", so the match is limited to nodes inside a
        // scrollable ancestor, which only the menu has. Scrolling first brings low entries into
        // view before the tap, and waitForIdle lets the opened page settle before the caller
        // asserts.
        rule.onNode(hasText(label) and hasAnyAncestor(hasScrollAction())).performScrollTo().performClick()
        rule.waitForIdle()
    }

    private fun openMenu() = rule.onNodeWithText("Menu").performClick()

    private fun back() {
        // The back press goes through the activity's dispatcher on the UI thread, so the app's own
        // back handling closes the page. theSitePageEntriesOpenTheirPages relies on it to return
        // to the menu.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /**
     * Depth-first search. A WebView is returned as itself without looking inside it, a ViewGroup
     * contributes whatever its children yield, and any other view contributes nothing.
     */
    private fun View.webViews(): List<WebView> =
        if (this is WebView) listOf(this)
        else (0 until ((this as? ViewGroup)?.childCount ?: 0)).flatMap { (this as ViewGroup).getChildAt(it).webViews() }

    /**
     * single() fails when the screen holds no WebView or more than one, so a page left behind by
     * an earlier step would break the check.
     */
    private fun webView() = rule.activity.window.decorView.webViews().single()

    /**
     * Each call removes the next recorded intent from Robolectric's queue, so successive calls see
     * intents in the order the app started them.
     */
    private fun started(): Intent = shadowOf(rule.activity.application).nextStartedActivity

    /**
     * Built from the running package name, so it follows the test build's package.
     */
    private val playListing get() = "https://play.google.com/store/apps/details?id=${rule.activity.packageName}"

    @Test
    fun theNewsEntryListsTheArticlesAndOneOpensInFull() {
        openMenu()
        entry("Actualités")
        waitFor("Tempête sur les côtes atlantiques")
        rule.onNodeWithText("Premier épisode neigeux en montagne").assertIsDisplayed()
        rule.onNodeWithText("Tempête sur les côtes atlantiques").performClick()
        // The tapped headline stays on screen in both the list and the detail, so the wait also
        // requires the other headline to vanish and newsDetail to be set.
        rule.waitUntil(10_000) { !rule.shows("Premier épisode neigeux en montagne") && model.newsState.value.newsDetail != null }
        rule.onNodeWithText("Tempête sur les côtes atlantiques").assertIsDisplayed()
        // the article's own HTML, which only news/{slug} carries
        val page = shadowOf(webView()).lastLoadDataWithBaseURL
        assertEquals("https://www.news-portal.example/actualites/tempete-cotes-atlantiques", page.baseUrl)
        assertEquals("<p>Le passage d'une dépression creuse a provoqué des rafales de 100 à 110 km/h sur les côtes de Bretagne et de Vendée.</p>", page.data)
    }

    @Test
    fun aTappedPhotoOpensInFull() {
        // Records the data of every image request Coil starts. Listener callbacks may run off the
        // test thread, hence every access is synchronized.
        val requested = mutableListOf<Any>()
        val application = rule.activity.application as WeatherApplication
        // Replaces the process-wide loader with the app's own loader plus this listener, so
        // requests keep the app's configuration. The finally block puts the default back even when
        // an assertion fails.
        Coil.setImageLoader(application.newImageLoader().newBuilder().eventListener(object : EventListener {
            override fun onStart(request: ImageRequest) {
                synchronized(requested) { requested += request.data }
            }
        }).build())
        try {
            city("lyon", "Lyon")
            openMenu()
            entry("Vos photos")
            val images = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image)
            // Three image nodes means Lyon's gallery has loaded. The thumbnail requests are then
            // cleared so that only requests caused by the tap are counted.
            rule.waitUntil(10_000) { rule.onAllNodes(images).fetchSemanticsNodes().size == 3 }
            synchronized(requested) { requested.clear() }
            // Taps the second photo. The full view shows it alone, hence the wait for a single
            // image node.
            rule.onAllNodes(images)[1].performClick()
            rule.waitUntil(10_000) { rule.onAllNodes(images).fetchSemanticsNodes().size == 1 }
            // distinct() tolerates repeated requests for the same URL, but any other URL makes the
            // list differ and fails.
            synchronized(requested) { assertEquals(listOf("${api.server.baseUrl}/img/photo/lyon-2.svg"), requested.distinct()) }
        } finally {
            Coil.reset()
        }
    }

    @Test
    fun theObservationsEntryShowsTheCityObservations() {
        // Observations are per city, so Paris is set first; the place names checked below come
        // from the server's Paris data.
        city("paris", "Paris")
        openMenu()
        entry("Vos observations")
        waitFor("Paris 15e (75)")
        rule.onNodeWithText("Pluie fine et continue depuis 7h.").assertIsDisplayed()
        rule.onNodeWithText("Montmartre (75)").assertIsDisplayed()
    }

    @Test
    fun theSitePageEntriesOpenTheirPages() {
        openMenu()
        // For each label, the test opens the entry, checks that its title shows, compares the
        // WebView's URL and then goes back to the menu before the next label. The label is passed
        // as assertEquals' message so a failure names the entry.
        mapOf(
            "Tendance saisonnière" to "https://www.weather-site.example/tendance-saisonniere",
            "Chroniques" to "https://www.weather-site.example/chroniques",
            "Mentions légales" to "https://www.weather-site.example/mentions-legales",
            "Conditions" to "https://www.weather-site.example/conditions",
            "Contact" to "https://www.weather-site.example/contact",
        ).forEach { (label, url) ->
            entry(label)
            rule.onNodeWithText(label).assertIsDisplayed()
            assertEquals(label, url, shadowOf(webView()).lastLoadedUrl)
            back()
        }
    }

    @Test
    fun theAlmanachEntryShowsTheCityAlmanach() {
        // The almanac is per city too. The event title confirms Paris's data has arrived before
        // the date and text are checked.
        city("paris", "Paris")
        openMenu()
        entry("Almanach")
        waitFor("Le grand hiver 1879")
        rule.onNodeWithText("15/12/1879").assertIsDisplayed()
        rule.onNodeWithText("En décembre 1879, la Seine gèle entièrement et le thermomètre descend à -23,9 °C au parc Montsouris.").assertIsDisplayed()
    }

    @Test
    fun theAboutEntryOpensAbout() {
        openMenu()
        entry("A propos")
        // The about page is recognised by its credit line.
        rule.onNodeWithText("Alex Martin - 2023").assertIsDisplayed()
    }

    @Test
    fun rateAndShareOpenTheStoreListingAndTheShareSheet() {
        openMenu()
        entry("Noter l'application")
        // Rating starts ACTION_VIEW on the store listing directly, with no chooser.
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(playListing, it.dataString)
        }
        // Both the menu entry and the top bar button start an ACTION_CHOOSER. The loop below
        // checks the two recorded intents in turn.
        entry("Partager l'application")
        // the top bar's share button does the same
        rule.onNodeWithContentDescription("Partager").performClick()
        // Each chooser must wrap an ACTION_SEND of plain text whose text is the store listing URL.
        repeat(2) {
            val chooser = started()
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The untyped overload is deprecated from API 33 but works on every level.
            @Suppress("DEPRECATION")
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            assertEquals("text/plain", share.type)
            assertEquals(playListing, share.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun theBetaEntryOpensTheTestingPage() {
        openMenu()
        entry("Réglages")
        // The beta link sits low on the settings screen, so it is scrolled into view before the
        // tap.
        rule.onNodeWithText("Rejoindre la bêta").performScrollTo().performClick()
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://play.google.com/apps/testing/${rule.activity.packageName}", it.dataString)
        }
    }
}
