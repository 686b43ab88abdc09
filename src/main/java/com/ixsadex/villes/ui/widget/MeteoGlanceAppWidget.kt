/*
 * Renders a home-screen Glance widget from its Preferences state: a city name, an optional weather
 * icon looked up by integer id in the receiver's bitmap map, and a temperature in °C, stacked in a
 * narrow centred column. Each shown element opens MainActivity on tap. provideGlance only hands
 * Content to provideContent, so what appears depends on the values stored in the widget state
 * under tempInst, city and id.
 */
package com.ixsadex.villes.ui.widget

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.clickable
import androidx.glance.action.actionStartActivity
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.width
import androidx.glance.text.Text
import com.ixsadex.villes.MainActivity
import org.koin.core.component.KoinComponent

class MeteoGlanceAppWidget : GlanceAppWidget(), KoinComponent {
    @Composable
    fun Content() {
        // Keys may be missing, and each lookup then gives null.
        val currentState = currentState<Preferences>()
        val temperature = currentState[stringPreferencesKey("tempInst")]
        val city = currentState[stringPreferencesKey("city")]
        val iconId = currentState[intPreferencesKey("id")]
        Box(
            modifier = GlanceModifier,
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = GlanceModifier.width(56.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // city.toString() turns a missing value into the text null instead of hiding the
                // line.
                Text(text = city.toString(), modifier = GlanceModifier.clickable(actionStartActivity<MainActivity>()))
                // The icon is drawn only when the map returns a bitmap for this id; otherwise the
                // column holds just the two texts.
                val icon = MeteoGlanceAppWidgetReceiver.pictosBmps[iconId]
                if (icon != null) {
                    Image(
                        provider = ImageProvider(icon),
                        contentDescription = "",
                        modifier = GlanceModifier.clickable(actionStartActivity<MainActivity>())
                    )
                }
                // A missing temperature renders as null°C; the label sits on the Material
                // background colour at 50% alpha.
                Text(
                    text = "${temperature}°C", modifier = GlanceModifier
                        .clickable(actionStartActivity<MainActivity>())
                        .background(MaterialTheme.colorScheme.background.copy(0.5f))
                )
            }
        }
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            Content()
        }
    }
}
