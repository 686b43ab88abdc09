/*
 * Draws a temperature as a rounded pill whose fill colour comes from a table of roughly 3-degree
 * bands and whose text colour changes at the cold and hot ends. TemperatureHeader takes a nullable
 * Double and rounds it only to pick the colours, while Temperature takes an Int and is drawn in a
 * smaller pill. Both keep their own local copies of the two colour helpers, which turn hex strings
 * into Compose colours through fromHex.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixsadex.villes.ui.screens.forecast.dpToSp
import kotlin.math.roundToInt

/**
 * Parsing goes through android.graphics.Color.parseColor, so an unrecognised string throws
 * IllegalArgumentException; every call in this file passes a fixed #rrggbb literal.
 */
fun Color.Companion.fromHex(color:String): Color {
    return Color(android.graphics.Color.parseColor(color))
}

/**
 * The text shows the raw Double while the colours use its rounded value, e.g. 21.6 prints "21.6°C"
 * but is coloured as 22.
 */
@Composable
fun TemperatureHeader(temp:Double?) {
    // Three ranges with inclusive bounds: up to -6, -5 through 27, and above 27; the two outer
    // ranges return the same colour.
    fun resolveTempTextColor(temp: Int): Color{
        if (temp <= -6){
            return Color.fromHex("#ffffff")
        }else if(temp <=27) {
            return Color.fromHex("#000000")
        }else{
            return Color.fromHex("#ffffff")
        }
    }

    // Upper bounds are checked in ascending order and the first that holds wins, so each branch
    // covers the values above the previous bound, e.g. 22 fails <= 21 and lands in the <= 24 band.
    // Most bands hold three integers, but -8..-5 holds four and -1..0 holds two; anything below
    // -39 shares the first band and anything above 48 falls to the final else.
    fun resolveTempBgColor(temp: Int): Color {
        return if (temp <= -39){
            return Color.fromHex("#ff77ed")
        }else if(temp <= -36){
            return Color.fromHex("#df45da")
        }else if(temp <= -33){
            return Color.fromHex("#c647d1")
        }else if(temp <= -30){
            return Color.fromHex("#a344c6")
        }else if(temp <= -27){
            return Color.fromHex("#7740ba")
        }else if(temp <= -24){
            return Color.fromHex("#5c44c2")
        }else if(temp <= -21){
            return Color.fromHex("#4444c2")
        }else if(temp <= -18){
            return Color.fromHex("#5162de")
        }else if(temp <= -15){
            return Color.fromHex("#507de1")
        }else if(temp <= -12){
            return Color.fromHex("#5190de")
        }else if(temp <= -9){
            return Color.fromHex("#54a4ff")
        }else if(temp <= -5){
            return Color.fromHex("#77c9fd")
        }else if(temp <= -2){
            return Color.fromHex("#94e4fe")
        }else if(temp <= 0){
            return Color.fromHex("#aafffe")
        }else if(temp <= 3){
            return Color.fromHex("#aaffaa")
        }else if(temp <= 6){
            return Color.fromHex("#c3ff5d")
        }else if(temp <= 9){
            return Color.fromHex("#defc4e")
        }else if(temp <= 12){
            return Color.fromHex("#fff83b")
        }else if(temp <= 15){
            return Color.fromHex("#ffdc36")
        }else if(temp <= 18){
            return Color.fromHex("#ffcd30")
        }else if(temp <= 21){
            return Color.fromHex("#ffb230")
        }else if(temp <= 24){
            return Color.fromHex("#ff9b25")
        }else if(temp <= 27){
            return Color.fromHex("#ff781e")
        }else if(temp <= 30){
            return Color.fromHex("#ff5c0c")
        }else if(temp <= 33){
            return Color.fromHex("#ff2110")
        }else if(temp <= 36){
            return Color.fromHex("#da0f0f")
        }else if(temp <= 39){
            return Color.fromHex("#b30d0d")
        }else if(temp <= 42){
            return Color.fromHex("#8b0a0a")
        }else if(temp <= 45){
            return Color.fromHex("#610f0f")
        }else if(temp <= 48){
            return Color.fromHex("#400b0b")
        }else{
            return Color.fromHex("#000000");
        }
    }

    // The fill is drawn at 70% opacity; RoundedCornerShape(50) is 50 percent of the shorter side,
    // which gives fully round ends on the 34 by 64 box.
    Box(
        modifier = Modifier
            .height(34.dp)
            .width(64.dp)
            .background(
                color = resolveTempBgColor(temp?.roundToInt()?: 0).copy(alpha = 0.7f),
                shape = RoundedCornerShape(50) // <-- Rounded shape
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A null temp prints "-°C" and, through the ?: 0 fallback, gets the same text and fill
        // colours as 0.
        Text(
            text = "${temp ?: "-"}°C",
            modifier = Modifier,
            color = resolveTempTextColor(temp?.roundToInt()?: 0),
            fontSize = dpToSp(17.dp),
            lineHeight = dpToSp(17.dp),
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Same colour rules as TemperatureHeader but for a whole-number temp, which is both printed and
 * used directly for the colours, in a smaller 26 by 56 pill.
 */
@Composable
fun Temperature(temp:Int) {
    fun resolveTempTextColor(temp: Int): Color{
        if (temp <= -6){
            return Color.fromHex("#ffffff")
        }else if(temp <=27) {
            return Color.fromHex("#000000")
        }else{
            return Color.fromHex("#ffffff")
        }
    }

    // Identical band table to the one in TemperatureHeader; a change to either must be copied to
    // the other for the two pills to match.
    fun resolveTempBgColor(temp: Int): Color {
        return if (temp <= -39){
            return Color.fromHex("#ff77ed")
        }else if(temp <= -36){
            return Color.fromHex("#df45da")
        }else if(temp <= -33){
            return Color.fromHex("#c647d1")
        }else if(temp <= -30){
            return Color.fromHex("#a344c6")
        }else if(temp <= -27){
            return Color.fromHex("#7740ba")
        }else if(temp <= -24){
            return Color.fromHex("#5c44c2")
        }else if(temp <= -21){
            return Color.fromHex("#4444c2")
        }else if(temp <= -18){
            return Color.fromHex("#5162de")
        }else if(temp <= -15){
            return Color.fromHex("#507de1")
        }else if(temp <= -12){
            return Color.fromHex("#5190de")
        }else if(temp <= -9){
            return Color.fromHex("#54a4ff")
        }else if(temp <= -5){
            return Color.fromHex("#77c9fd")
        }else if(temp <= -2){
            return Color.fromHex("#94e4fe")
        }else if(temp <= 0){
            return Color.fromHex("#aafffe")
        }else if(temp <= 3){
            return Color.fromHex("#aaffaa")
        }else if(temp <= 6){
            return Color.fromHex("#c3ff5d")
        }else if(temp <= 9){
            return Color.fromHex("#defc4e")
        }else if(temp <= 12){
            return Color.fromHex("#fff83b")
        }else if(temp <= 15){
            return Color.fromHex("#ffdc36")
        }else if(temp <= 18){
            return Color.fromHex("#ffcd30")
        }else if(temp <= 21){
            return Color.fromHex("#ffb230")
        }else if(temp <= 24){
            return Color.fromHex("#ff9b25")
        }else if(temp <= 27){
            return Color.fromHex("#ff781e")
        }else if(temp <= 30){
            return Color.fromHex("#ff5c0c")
        }else if(temp <= 33){
            return Color.fromHex("#ff2110")
        }else if(temp <= 36){
            return Color.fromHex("#da0f0f")
        }else if(temp <= 39){
            return Color.fromHex("#b30d0d")
        }else if(temp <= 42){
            return Color.fromHex("#8b0a0a")
        }else if(temp <= 45){
            return Color.fromHex("#610f0f")
        }else if(temp <= 48){
            return Color.fromHex("#400b0b")
        }else{
            return Color.fromHex("#000000");
        }
    }

    Box(
        modifier = Modifier
            .height(26.dp)
            .width(56.dp)
            .background(
                color = resolveTempBgColor(temp).copy(alpha = 0.7f),
                shape = RoundedCornerShape(50) // <-- Rounded shape
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "${temp.toString()}°C",
            modifier = Modifier,
            color = resolveTempTextColor(temp),
            fontSize = dpToSp(17.dp),
            lineHeight = dpToSp(17.dp),
            textAlign = TextAlign.Center,
        )
    }
}
