/*
 * Checks the first screen after launch: the welcome text, the day tab and the menu button. It then
 * checks the manual search with its recent cities, and the GPS search reached through the cities
 * button.
 */
package com.ixsadex.villes

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0)
    val app = AppRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()


    @Test
    fun startsToTheMainScreen() {
        rule.onNodeWithText("Météo Villes vous souhaite la bienvenue !").assertIsDisplayed()
        rule.onNodeWithText("Auj.").assertIsDisplayed()
        rule.onNodeWithText("Menu").assertIsDisplayed()
        // Opening manual search must show the recent-cities heading; the cities button then
        // switches to the GPS option.
        rule.onNodeWithText("📍 Rechercher une ville manuellement").performClick()
        rule.onNodeWithText("Mes dernières villes").assertIsDisplayed()
        rule.onNodeWithContentDescription("Villes").performClick()
        rule.onNodeWithText("🛰️ Rechercher la ville du GPS").assertIsDisplayed()
    }
}
