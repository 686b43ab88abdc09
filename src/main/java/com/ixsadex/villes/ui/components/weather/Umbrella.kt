/*
 * Shows a tinted umbrella icon in a white circle, picking one of three drawables from the rain
 * forecast value.
 */
package com.ixsadex.villes.ui.components.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixsadex.villes.R

@Composable
fun Umbrella(rainForecast: Int) {
    // Zero gets 16 dp of start padding; every other value, including negatives and values above
    // 30, gets 8 dp.
    val start = if (rainForecast == 0){
        16.dp
    }else if(rainForecast in 0..30){
        8.dp
    }else{
        8.dp
    }

    // The clip and white fill cover the 40 dp circle, then the icon and its padding are turned 30
    // degrees inside it.
    Image(
        modifier = Modifier
            .clip(CircleShape)
            .background(Color.White)
            .size(40.dp)
            .rotate(30f)
            .padding(top = 4.dp, start  = start, bottom = 8.dp, end  = 8.dp),
        painter = if (rainForecast == 0){
            // 0 is caught first, so the 0..30 branch only sees 1 to 30; anything else uses
            // ic_para_1.
            painterResource(id = R.drawable.ic_para_3)
        }else if(rainForecast in 0..30){
            painterResource(id = R.drawable.ic_para_2)
        }else{
            painterResource( id = R.drawable.ic_para_1)
        },
        contentDescription = "",
        colorFilter = ColorFilter. tint(Color(0xFF888AF5)
            .copy(alpha = 1f)),
    )
}
