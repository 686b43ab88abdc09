/*
 * Loads a weather pictogram as an SVG through Coil into a 56 dp square. The Entry overload only
 * forwards its pictoFile string.
 */
package com.ixsadex.villes.ui.components.weather

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.decode.Decoder
import coil.decode.SvgDecoder
import coil.request.ImageRequest

import com.ixsadex.villes.data.model.Entry

@Composable
fun Picto(entry: Entry) {
    Picto(entry.pictoFile)
}

@Composable
fun Picto(pictoFile: String) {
    val context = LocalContext.current

    // The factory is remembered, so recompositions reuse it. It always builds an SvgDecoder,
    // whatever the type of the fetched source.
    val factory = remember {
        Decoder.Factory { result, options, _ ->
            SvgDecoder(
                source = result.source,
                options = options
            )
        }
    }
    // The request is rebuilt on each recomposition and crossfades in once the image arrives.
    val request = ImageRequest.Builder(context)
        .data(pictoFile)
        .decoderFactory(factory)
        .crossfade(true)
        .build()

    // Crop scales the image to fill the square and trims any overflow.
    AsyncImage(
        model = request,
        contentDescription = "",
        modifier = Modifier.size(56.dp),
        contentScale = ContentScale.Crop
    )
}
