/*
 * Runs MainActivity under Robolectric with the local API server and a ProcessLifecycleOwner for
 * each test. It then changes the app's DataStore preferences and the activity lifecycle to check
 * when ads turn on, when consent is set up, when the app-open and fullscreen placements show, and
 * how banner and native ads move through the app. Rules run in their order numbers: the state
 * reset is outermost, then the server URL, then the lifecycle owner, and the activity last. Most
 * tests first call launch, so that onCreate's own count of 1 is in place before they overwrite it.
 */
package com.ixsadex.villes

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.ixsadex.villes.data.model.ForecastExpert
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.NativeAdPlacement
import com.taltator.addapptr.ad.NativeAdData
import com.taltator.addapptr.consent.CMPGoogle
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Ads and consent: the app's own ad logic against the ad SDK stand-in (stubs/ads). AATKit is
 * process-wide, so the tests look at the placements of the current Application only.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @get:Rule(order = 0)
    val appRule = AppRule()

    @get:Rule(order = 1)
    val api = ApiServerRule()

    /**
     * On a device androidx.startup's ProcessLifecycleInitializer attaches ProcessLifecycleOwner to the
     * Application before any activity starts. Under Robolectric androidx.startup runs once a process (and
     * starts WorkManager and the rest with it), so each test attaches the owner to its own Application.
     */
    @get:Rule(order = 2)
    val processLifecycle = object : ExternalResource() {
        override fun before() {
            // The init method is not public, so reflection reaches it by name; the null receiver
            // means it is called as a static method on this test's Application.
            ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process", Context::class.java)
                .invoke(null, ApplicationProvider.getApplicationContext())
        }
    }

    /**
     * This rule has the highest order, so the activity starts only after the server URL is set and
     * the lifecycle owner is attached.
     */
    @get:Rule(order = 3)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value, so each read follows the activity the rule holds at
     * that moment.
     */
    private val app get() = rule.activity.application as WeatherApplication
    /**
     * Lazy, so the view model is resolved from Koin only after the activity exists; viewModel
     * returns a Lazy, and value resolves it.
     */
    private val model by lazy { rule.activity.viewModel<ForecastViewModel>().value }
    /**
     * Subscription flags the app reads; setting either one to true turns ads off, as the first
     * test checks.
     */
    private val isSub = booleanPreferencesKey("IS_SUB")
    private val isSubApi = booleanPreferencesKey("IS_SUB_API")

    /**
     * Blocks the test thread until the edit is written, so the next wait sees the new value.
     */
    private fun store(edit: suspend (MutablePreferences) -> Unit) = runBlocking { app.getDataStore().edit(edit) }

    /** Waits for onCreate to count this launch (the first), then stores [n] as if [n] - 1 launches came before. */
    private fun launch(n: Int) {
        // Without this wait, onCreate's count could be written after the test's value and change
        // it.
        rule.waitFor { runBlocking { app.getDataStore().data.first()[app.LAUNCH_COUNT] } == 1 }
        store { it[app.LAUNCH_COUNT] = n }
    }

    /** Ads on means adsEnabled and both placements auto-reloading; off means neither. */
    private fun waitForAds(on: Boolean) =
        rule.waitFor { app.adsEnabled == on && app.appOpenPlacement!!.isAutoReloading == on && app.fullscreenPlacement!!.isAutoReloading == on }

    private fun pickParis() {
        rule.onNodeWithContentDescription("Villes").performClick()
        rule.onNodeWithText("Paris").performClick()
        rule.waitFor { !model.viewState.value.loading && rule.shows("Ste Alice") }
    }

    @Test
    fun adsAreOnFromTheThirdLaunchUnlessSubscribed() {
        // Trace: a count of 1 leaves ads off and 3 turns them on. Each subscription flag set to
        // true turns them off, and setting it back to false turns them on again. A count of 2
        // turns them off, so the threshold is the third launch.
        launch(1)
        waitForAds(false)
        store { it[app.LAUNCH_COUNT] = 3 }
        waitForAds(true)
        store { it[isSub] = true }
        waitForAds(false)
        store { it[isSub] = false }
        waitForAds(true)
        store { it[isSubApi] = true }
        waitForAds(false)
        store { it[isSubApi] = false }
        waitForAds(true)
        store { it[app.LAUNCH_COUNT] = 2 }
        waitForAds(false)
    }

    @Test
    fun fromTheSecondLaunchTheResumeSetsUpTheConsentWhichShowsTheCmpWhenNeeded() {
        launch(1)
        assertNull(app.managedConsent)
        store { it[app.LAUNCH_COUNT] = 2 }
        rule.waitFor { app.managedConsent != null }
        val consent = app.managedConsent as ManagedConsent
        assertTrue(consent.cmp is CMPGoogle)
        // The same consent object must be the one handed to AATKit's runtime configuration.
        assertSame(consent, AATKit.runtimeConfiguration!!.consent)
        assertSame(rule.activity, AATKit.resumedActivity)
        // Calling the callback directly, as the ad kit would, must make the app show the consent
        // UI exactly once.
        consent.CMPNeedsUI()
        assertEquals(1, consent.shownCount)
    }

    @Test
    fun theForegroundShowsTheAppOpenAdAndPlacementsReloadOnlyWhileResumed() {
        val scenario = rule.activityRule.scenario
        val appOpen = app.appOpenPlacement!!
        launch(1)
        waitForAds(false)
        val shown = appOpen.showCount
        // to the background and back; ProcessLifecycleOwner reports the pause 700 ms after the activity's
        scenario.moveToState(Lifecycle.State.CREATED)
        // Idling for one second passes that delay, so the return counts as coming to the
        // foreground; with ads still off, no app-open ad shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals(shown, appOpen.showCount)
        store { it[app.LAUNCH_COUNT] = 3 }
        waitForAds(true)
        // Going to the background stops both placements reloading at once.
        scenario.moveToState(Lifecycle.State.CREATED)
        assertEquals(listOf(false, false), listOf(appOpen.isAutoReloading, app.fullscreenPlacement!!.isAutoReloading))
        // a preference change while in the background starts nothing
        store { it[app.LAUNCH_COUNT] = 4 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(false, false), listOf(appOpen.isAutoReloading, app.fullscreenPlacement!!.isAutoReloading))
        scenario.moveToState(Lifecycle.State.RESUMED)
        // Back in the foreground with ads on, the app-open ad shows once and reloading resumes.
        assertEquals(shown + 1, appOpen.showCount)
        waitForAds(true)
    }

    @Test
    fun aDayVoirPlusAndActShowTheFullscreenAdWhenAdsAreOn() {
        val fullscreen = app.fullscreenPlacement!!
        launch(1)
        waitForAds(false)
        pickParis()
        val days = (model.viewState.value.forecast as ForecastExpert).forecasts
        // A day in the strip is found by its click action together with both of its date texts.
        fun pickDay(i: Int) = rule.onNode(hasClickAction() and hasText(days[i].dateDay) and hasText(days[i].dateWeekday)).performClick()
        val shown = fullscreen.showCount
        pickDay(2)
        rule.waitFor { rule.shows("St Gatien") }
        assertEquals(shown, fullscreen.showCount)
        // as from the third launch (a DataStore change would reload the forecast)
        app.enabledAds()
        pickDay(3)
        rule.waitFor { rule.shows("St Urbain") }
        // Each of the three actions (a day, voir plus and act.) adds exactly one fullscreen show.
        assertEquals(shown + 1, fullscreen.showCount)
        rule.onNodeWithText("voir plus").performClick()
        assertEquals(shown + 2, fullscreen.showCount)
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitFor { rule.shows("act.") }
        rule.onNodeWithText("act.").performClick()
        assertEquals(shown + 3, fullscreen.showCount)
    }

    @Test
    fun theTableReloadsOneBannerForItsCityWhileItIsShown() {
        pickParis()
        // The list is read live on each wait, and counting from before ignores banners already in
        // it.
        val banners = AATKit.stickyBannerPlacements
        val before = banners.size
        rule.onNodeWithText("voir plus").performClick()
        rule.waitFor { banners.size == before + 1 && banners.last().isAutoReloading }
        model.updateCurrentCity("lyon")
        // A new city adds a new banner rather than reusing the old one, and the old one stops
        // reloading.
        rule.waitFor { banners.size == before + 2 && banners.last().isAutoReloading }
        assertFalse(banners[before].isAutoReloading)
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitFor { !banners.last().isAutoReloading }
    }

    @Test
    fun aNativeAdFromThePlacementReachesTheViewModel() {
        pickParis()
        // the app keeps its native placement to itself; the stand-in hands the ad in through it
        val placement = WeatherApplication::class.java.getDeclaredField("nativeAdPlacement")
            .apply { isAccessible = true }.get(app) as NativeAdPlacement
        val ad = NativeAdData("Pub", null)
        // receiveAd hands the ad to the placement that the app keeps in its private field, read
        // just above by reflection.
        placement.receiveAd(ad)
        // The ad is in nativeAdState as soon as receiveAd returns, with no wait.
        assertEquals(ad, app.nativeAdState.value)
        // the expert view hands the ad to the view model when it resumes
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        // Dropping to STARTED and back to RESUMED runs a fresh resume for the expert view to hand
        // the ad on.
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitFor { model.viewState.value.nativeAd == ad }
    }
}
