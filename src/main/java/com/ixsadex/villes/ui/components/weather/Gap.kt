/*
 * Draws a rounded temperature badge whose background band and text colour come from the two
 * lookups below. A null temperature is coloured as 0 (white with black text) and is labelled
 * "-°C".
 */
package com.ixsadex.villes.ui.components.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ixsadex.villes.ui.screens.forecast.dpToSp

@Composable
fun Gap(temperature: Int?) {

    // The scale comes before the size, so the 56x26 dp pill is drawn at 80% but still takes its
    // full size in layout.
    Box(
        modifier = Modifier.scale(0.8f)
            .height(26.dp)
            .width(56.dp)
            .background(
                color = resolveTempBgColor(temperature ?: 0).copy(alpha = 0.7f),
                shape = RoundedCornerShape(CornerSize(50))
            ),
        contentAlignment = Alignment.Center
    ) {
        // Negative values already carry their own minus sign, so only values above zero get "+".
        val sign = if ((temperature ?: 0) > 0) "+" else ""
        Text(
            text = "$sign${temperature ?: "-"}°C",
            color = resolveTempTextColor(temperature ?: 0),
            textAlign = TextAlign.Center,
            fontSize = 17.dp.dpToSp(),
            lineHeight = 17.dp.dpToSp()
        )
    }

}

/**
 * Black text covers -1 to 7 inclusive, e.g. 3 gives black on pink and 10 gives white on red.
 */
private fun resolveTempTextColor(temperature: Int): Color {
    return if (temperature in -1..7) Color.fromHex("#000000") else Color.fromHex("#ffffff")
}

/**
 * The branches are checked from the top, so each bound is exclusive: -5 is dark blue, -3 sky blue,
 * 0 white, 4 pink, and 5 or above red.
 */
private fun resolveTempBgColor(temperature: Int): Color {
    return when {
        // bleu foncé
        temperature < -4 -> Color.fromHex("#0000FF")
        // bleu ciel
        temperature < -1 -> Color.fromHex("#3399FF")
        // blanc
        temperature < 2 -> Color.fromHex("#FFFFFF")
        // rose
        temperature < 5 -> Color.fromHex("#FF6666")
        // rouge
        else -> Color.fromHex("#FF0000")
    }
}
