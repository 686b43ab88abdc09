/*
 * Shows a red pill with the gust value, or nothing at all when the value is null, zero or
 * negative.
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
fun Gust(gust: Int?) {

    // A null gust counts as 0, so missing data emits no Box and the slot takes no space.
    if ((gust ?: 0) > 0)
        // Uses the same draw-only 0.8 scale and pill shape as the temperature badge, but is 8 dp
        // wider to fit the longer label.
        Box(
            modifier = Modifier.scale(0.8f)
                .height(26.dp)
                .width(64.dp)
                .background(
                    color = Color.Red.copy(alpha = 0.7f),
                    shape = RoundedCornerShape(CornerSize(50))
                ),
            contentAlignment = Alignment.Center
        ) {
            // This branch runs only for gusts above zero, so the template never prints "null".
            Text(
                text = "Raf. $gust",
                color = Color.White,
                textAlign = TextAlign.Center,
                fontSize = 15.dp.dpToSp()
            )
        }
}
