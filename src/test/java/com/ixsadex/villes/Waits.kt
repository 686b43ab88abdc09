/*
 * Polling helpers shared by the screen tests, driving both Compose and Robolectric's main looper.
 */
package com.ixsadex.villes

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Runs the screen and the main looper (and its clock) until [done] has held a few turns in a row; at most 10 s. */
fun ComposeTestRule.waitFor(done: () -> Boolean) {
    // held counts consecutive true checks and any false resets it, so the condition must hold over
    // five turns in a row.
    var held = 0
    repeat(400) {
        held = if (done()) held + 1 else 0
        if (held == 5) return
        waitForIdle()
        // Advances the looper's fake clock by 50 ms per turn so delayed posts run, while the short
        // real sleep lets other threads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** Whether some node of the screen has this text. */
fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
