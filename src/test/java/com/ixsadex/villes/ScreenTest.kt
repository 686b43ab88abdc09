/*
 * Gives the screen tests one fixed rule order. App state is reset first, then the test API server
 * starts, and only then does the Compose rule launch MainActivity against it.
 */
package com.ixsadex.villes

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.robolectric.RobolectricTestRunner

/** The screen tests' set-up: the app's state put back after each test, the API stand-in, then MainActivity and its view model. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    @get:Rule(order = 0)
    val app = AppRule()

    @get:Rule(order = 1)
    val api = ApiServerRule()

    @get:Rule(order = 2)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Lazy, so Koin is asked for the activity-scoped ForecastViewModel only once the activity
     * exists.
     */
    protected val model by lazy { rule.activity.viewModel<ForecastViewModel>().value }
}
