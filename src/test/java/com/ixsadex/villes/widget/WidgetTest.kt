/*
 * Exercises the Glance home-screen widget under Robolectric. A widget is bound through the shadow
 * AppWidgetManager, the receiver gets the update broadcast, and the drawn remote views are
 * inspected as a plain view tree. The city each widget shows is the SearchItem JSON stored under
 * widget-<id>. The configuration activity writes that key, while the app's refresh and the
 * periodic worker redraw from it. WorkManager gets a synchronous executor before each test, so
 * enqueued work runs as soon as its test driver releases it.
 */
package com.ixsadex.villes.widget

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.ixsadex.villes.ApiServerRule
import com.ixsadex.villes.AppRule
import com.ixsadex.villes.ConfigureWidgetActivity
import com.ixsadex.villes.MainActivity
import com.ixsadex.villes.R
import com.ixsadex.villes.data.jsonSerializer
import com.ixsadex.villes.data.model.SearchItem
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import com.ixsadex.villes.ui.widget.MeteoGlanceAppWidgetReceiver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    @get:Rule(order = 0)
    val app = AppRule()

    @get:Rule(order = 1)
    val api = ApiServerRule()

    // The widget's screens are started by the widget host, not from MainActivity.
    @get:Rule(order = 2)
    val rule = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val receiver get() = ComponentName(context, MeteoGlanceAppWidgetReceiver::class.java)
    /**
     * Slugs name cities the test server answers for; the temperatures expected below come from its
     * data.
     */
    private val paris = SearchItem(latitude = 48.8566, longitude = 2.3522, city = "Paris", slug = "paris")
    private val lyon = SearchItem(latitude = 45.764, longitude = 4.8357, city = "Lyon", slug = "lyon")
    private val geneve = SearchItem(latitude = 46.2044, longitude = 6.1432, city = "Genève", slug = "geneve")
    private val lesGets = SearchItem(latitude = 46.15, longitude = 6.67, city = "Les Gets", slug = "les-gets-74260")

    @Before
    fun setUp() {
        // Runs before any broadcast, since the receiver's enable handling enqueues work on
        // WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /** A widget the host has placed: bound to the receiver, which then gets APPWIDGET_UPDATE for it. */
    private fun placeWidget(id: Int) {
        // The 110 minimum width and height give Glance a size to lay the widget out for.
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, AppWidgetProviderInfo().apply {
            provider = receiver
            minWidth = 110; minHeight = 110
        })
        // Binding alone draws nothing; the update broadcast sent explicitly to the receiver makes
        // it draw this id.
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    }

    /**
     * Blocks until the edit is written, so the receiver reads the new values.
     */
    private fun store(edit: (MutablePreferences) -> Unit) = runBlocking { context.getDataStore().edit { edit(it) } }

    /**
     * Uses the app's own serializer, so stored entries decode as the app expects.
     */
    private fun json(item: SearchItem) = jsonSerializer.encodeToString(item)

    /**
     * Flattens a view and all its descendants, parents first. A null view gives an empty list, so
     * checks can run before the widget is drawn.
     */
    private fun views(v: View?): List<View> =
        listOfNotNull(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Glance draws on the main looper with delays: the fake clock is advanced, the other threads get real time. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Unlike the shared waitFor, this returns as soon as done() holds once, allows 20 s and
        // fails naming what was awaited.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * The view Robolectric built from the last remote views set for the id, or null before any.
     */
    private fun widgetView(id: Int): View? = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)

    private fun widgetTexts(id: Int) = views(widgetView(id)).filterIsInstance<TextView>().map { it.text.toString() }

    /** Glance sets the click on a box around the element. */
    private fun clickable(v: View): View = if (v.hasOnClickListeners()) v else clickable(v.parent as View)

    @Test
    fun configureThenShow() {
        placeWidget(7)
        // Two recent cities are stored, of which only Paris should be offered.
        store { it[stringSetPreferencesKey("searched_city")] = setOf(json(paris), json(lesGets)) }
        // The host opens the activity the provider xml names, with the new widget's id.
        val configure = context.resources.getXml(R.xml.meteo_widget_info).run {
            // Advances the parser to the appwidget-provider tag, then reads its android:configure
            // attribute, the activity class the host would launch.
            while (name != "appwidget-provider") next()
            getAttributeValue("http://schemas.android.com/apk/res/android", "configure")
        }
        val hostIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(context.packageName)
        // The configure activity must be the only one in the package answering
        // ACTION_APPWIDGET_CONFIGURE.
        assertEquals(configure, context.packageManager.queryIntentActivities(hostIntent, 0).single().activityInfo.name)
        val scenario = ActivityScenario.launchActivityForResult<ConfigureWidgetActivity>(
            hostIntent.setClassName(context, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        )
        lateinit var activity: Activity
        // The activity is kept so the test can poll isFinishing, since the scenario's result is
        // only available after the activity finishes.
        scenario.onActivity { activity = it }
        rule.onNodeWithText("Configuration du widget").assertIsDisplayed()
        rule.onNodeWithText("Choisissez parmi vos villes expertisées récentes:").assertIsDisplayed()
        // Les Gets has an automatic forecast only, which the widget cannot show.
        waitFor("the recent cities") { rule.onAllNodesWithText("Paris").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Les Gets").assertDoesNotExist()
        rule.onNodeWithText("Paris").performClick()
        waitFor("the activity to finish") { activity.isFinishing }
        // The host needs RESULT_OK together with the same widget id back. Defaulting to 0 makes a
        // missing extra fail against 7.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertEquals(7, scenario.result.resultData.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // The choice is stored as SearchItem JSON under widget-7.
        val stored = runBlocking { context.getDataStore().data.first()[stringPreferencesKey("widget-7")] }
        assertEquals(paris, jsonSerializer.decodeFromString<SearchItem>(stored!!))
        waitFor("the widget to show Paris") { widgetTexts(7).containsAll(listOf("Paris", "8.4°C")) }
        // The picto is drawn from the bitmap the receiver loaded.
        assertTrue(views(widgetView(7)).any { (it as? ImageView)?.drawable is BitmapDrawable })
        // A tap on the widget opens the app.
        clickable(views(widgetView(7)).first { it is TextView && it.text.toString() == "Paris" }).performClick()
        // Idles the looper so the click's pending intent starts the activity before the started
        // intents are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(context as Application).nextStartedActivity.component?.className)
    }

    @Test
    fun closingTheConfigurationCancelsTheWidget() {
        // Launched directly with widget id 6. Closing must still return that id, with
        // RESULT_CANCELED.
        val scenario = ActivityScenario.launchActivityForResult<ConfigureWidgetActivity>(
            Intent(context, ConfigureWidgetActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 6)
        )
        rule.onNodeWithContentDescription("Fermer").performClick()
        assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
        assertEquals(6, scenario.result.resultData.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun redrawsWhenTheAppRefreshes() {
        placeWidget(8)
        store {
            // Both the app's selected city and widget 8's city are Lyon, so the app's refresh
            // reaches this widget.
            it[stringPreferencesKey("selected_city")] = "lyon"
            it[stringPreferencesKey("widget-8")] = json(lyon)
        }
        // The app's forecast refresh for its city broadcasts UPDATE_ACTION to the widget.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("the widget to show Lyon") { widgetTexts(8).containsAll(listOf("Lyon", "2.4°C")) }
        }
        // the broadcast names the refreshed city
        val update = shadowOf(context as Application).broadcastIntents.last { it.action == "UPDATE_ACTION" }
        assertEquals("lyon", update.getStringExtra("city"))
    }

    @Test
    fun enabledWidgetIsRefreshedByTheWorker() {
        placeWidget(9)
        store {
            it[stringSetPreferencesKey("searched_city")] = setOf(json(geneve))
            it[stringPreferencesKey("widget-9")] = json(geneve)
        }
        val workManager = WorkManager.getInstance(context)
        // single() fails if the enable broadcast enqueued no refresh-widget work or more than one.
        fun refreshWork() = workManager.getWorkInfosForUniqueWork("refresh-widget").get().single()
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(receiver))
        // Idles the looper so the receiver handles the enable broadcast before the work is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        val work = refreshWork()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // Marking the constraints and the period delay as met makes the synchronous executor run
        // the worker now.
        WorkManagerTestInitHelper.getTestDriver(context)!!.run {
            setAllConstraintsMet(work.id)
            setPeriodDelayMet(work.id)
        }
        waitFor("the worker's refresh to reach the widget") { widgetTexts(9).containsAll(listOf("Genève", "0.4°C")) }
        // Disabling the receiver must cancel the unique refresh work.
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(receiver))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WorkInfo.State.CANCELLED, refreshWork().state)
    }
}
