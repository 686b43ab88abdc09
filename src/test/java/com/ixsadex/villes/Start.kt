/*
 * Starts the app as the launcher would, against the test API server, waits for the UI to settle
 * and writes the root composable to a PNG. GraphicsMode NATIVE makes Robolectric render real
 * pixels, which captureToImage needs. The output path comes from the villes.screenshot system
 * property, or target/screens/start.png by default.
 */
package com.ixsadex.villes

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: Android (here Robolectric) starts WeatherApplication, then
 * MainActivity from the launcher, and the screen it shows is written to a PNG. The API stand-in
 * (stubs/server) runs meanwhile on a free port, and the app's API points at it.
 * Not part of the test run (surefire excludes it); `-Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule(order = 0)
    val server = ApiServerRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitForIdle()
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
        // absoluteFile resolves a relative path against the working directory, so parentFile is
        // never null and the printed path is complete.
        val out = File(System.getProperty("villes.screenshot", "target/screens/start.png")).absoluteFile
        out.parentFile.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.path}")
    }
}
