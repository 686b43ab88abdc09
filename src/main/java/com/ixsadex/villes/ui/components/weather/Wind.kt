/*
 * Draws a 40 dp circular wind badge: the fill colour comes from the speed band, and the wind icon
 * is rotated by an angle looked up from a compass direction string.
 */
package com.ixsadex.villes.ui.components.weather

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixsadex.villes.R

@Composable
fun Wind(speed: Int, direction: String) {

    // There are three bands: 0 to 10, and 11 to 29 because the ..< range excludes 30. Anything
    // else, including 30 and up and any negative speed, takes the last colour. The copy forces
    // full opacity.
    val bgColor =
        when (speed) {
            in 0..10 -> {
                Color(0xFF4FA31C)
            }
            in 11..<30 -> {
                Color(0xFFDA830F)
            }
            else -> {
                Color(0xFFDA0F0F)
            }
        }.copy(alpha = 1f)

    // The angles are in degrees, with S at 0 and each compass step moving 45. The match is exact
    // and case-sensitive, so an unknown string gets 0, the same as S.
    val windDirection =
        when (direction) {
            "N" -> {
                180
            }
            "NE" -> {
                -135
            }
            "E" -> {
                -90
            }
            "SE" -> {
                -45
            }
            "S" -> {
                0
            }
            "SW" -> {
                45
            }
            "W" -> {
                90
            }
            "NW" -> {
                135
            }
            else -> {
                0
            }
        }

    // Clipping comes before the background so that the fill is round.
    val modifier = Modifier
        .clip(CircleShape)
        .background(color = bgColor)
        .size(40.dp)
        .rotate(windDirection.toFloat())

    Image(
        painter = painterResource(R.drawable.ic_wind),
        contentDescription = "",
        modifier = modifier
    )
}
