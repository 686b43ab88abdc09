/*
 * Draws a small rounded badge that shows a pollution index as "n/6" and tints it by that index. A
 * null index becomes 0 for both colour lookups. It therefore gets the fallback background and the
 * index-0 text colour, while the label reads "-/6".
 */
package com.ixsadex.villes.ui.components.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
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
fun Pollute(index: Int?) {
    // Only index 0, which is what null turns into, gets the first colour. Every real index uses
    // the second colour, even one outside 1..5.
    fun resolvePollutionTextColor(index: Int): Color {
        return when (index) {
            0 -> Color.fromHex("#ffffff")
            else -> Color.fromHex("#000000")
        }
    }

    // Background colour per pollution index; anything outside 1..5 falls back to purple
    fun resolvePollutionBgColor(index: Int): Color {
        return when (index) {
            1 -> Color.fromHex("#50F0E6")
            2 -> Color.fromHex("#50CCAA")
            3 -> Color.fromHex("#F0E641")
            4 -> Color.fromHex("#FF5050")
            5 -> Color.fromHex("#960032")
            else -> Color.fromHex("#872181")
        }
    }

    // The scale shrinks the drawn badge to 80%, but layout still reserves the full 56 by 26 dp.
    // The tint is drawn at 70% alpha.
    Box(
        modifier = Modifier
            .scale(0.8f)
            .height(26.dp)
            .width(56.dp)
            .background(resolvePollutionBgColor(index ?: 0).copy(alpha = 0.7f), RoundedCornerShape(50)),
        contentAlignment = Alignment.Center
    ) {
        // Example: index 3 renders "3/6" in the second text colour on the third background.
        Text(
            text = "${index ?: "-"}/6",
            modifier = Modifier,
            color = resolvePollutionTextColor(index ?: 0),
            fontSize = 17.dp.dpToSp(),
            textAlign = TextAlign.Center,
            lineHeight = 17.dp.dpToSp()
        )
    }
}
