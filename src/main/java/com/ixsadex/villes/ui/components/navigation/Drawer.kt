/*
 * Builds the side drawer used to pick a forecast city, driven by state collected from
 * ForecastViewModel. Typed text and device-location results both go through the model's search and
 * are shown as one list. Tapping a result either hands an expertised item to onDetails or makes it
 * the current city, then closes the drawer and clears the query. Below the list, recent cities
 * show cached weather and can be removed with a long press, and a fixed set of chips switches
 * straight to a built-in city. DrawerItem is a separate icon-and-title row for navigation entries.
 */
package com.ixsadex.villes.ui.components.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationSearching
import androidx.compose.material3.Card
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.Decoder
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.ixsadex.villes.MainActivity
import com.ixsadex.villes.data.model.SearchItem
import com.ixsadex.villes.ui.components.weather.Temperature
import com.ixsadex.villes.ui.components.weather.Umbrella
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun Drawer(drawerState: DrawerState, model: ForecastViewModel = koinViewModel(), onDetails: ((SearchItem?) -> Unit)? = null) {
    val context = LocalContext.current
    // Closing the drawer is a suspend call, so click handlers launch it in this composition-bound
    // scope.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .background(color = MaterialTheme.colorScheme.background)
            .padding(16.dp)
            .fillMaxHeight()
            .width(260.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Spacer(Modifier.fillMaxWidth().height(5.dp))
        // Each collected flow makes this Column recompose when the model emits. The same model
        // drives the loading bar, both result lists, and the recent-city list.
        val searchLoading by model.searchLoading.collectAsState()
        val searchItems by model.searchItems.collectAsState()
        val searchLocationItems by model.searchLocationItems.collectAsState()
        val drawerViewState by model.drawerState.collectAsState()
        Card(
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)), horizontalArrangement = Arrangement.spacedBy(0.dp), verticalAlignment = Alignment.CenterVertically) {
                // The field is fully controlled by the model: each keystroke calls search and the
                // shown value is read back from searchText, so clearing means calling search("").
                TextField(model.searchText, { model.search(it) }, modifier = Modifier
                    .weight(1f)
                    .height(52.dp)
                    .padding(horizontal = 0.dp), placeholder = DrawerComposables.rechercherText,
                    leadingIcon = DrawerComposables.searchIcon, trailingIcon = {
                    if (model.searchText.isNotEmpty()) {
                        Icon(Icons.Default.Clear, "clear text", tint = Color.DarkGray, modifier = Modifier.clickable(onClick = {
                            model.search("")
                        }))
                    }
                }, colors = TextFieldDefaults.colors())
                // The button toggles on whether location results exist. With results, it clears
                // them; without, it asks the activity for the device location and passes what
                // comes back into the same search call used for typed text.
                if (searchLocationItems.isNotEmpty()) {
                    IconButton(onClick = { model.clearSearchLocation() }, content = {
                        Icon(
                            Icons.Default.Close,
                            "Stop search location",
                            tint = Color.DarkGray
                        )
                    })
                } else {
                    IconButton(onClick = { (context as MainActivity).requestLocation {
                            location -> model.search(location)
                    } }, content = {
                        Icon(
                            Icons.Default.LocationSearching,
                            "Lance recherche par emplacement",
                            tint = Color.DarkGray
                        )
                    })
                }
            }
            if (searchLoading)
                LinearProgressIndicator(modifier = Modifier
                                        .fillMaxWidth()
                                        .height(2.dp))
            (searchItems + searchLocationItems).forEach { searchItem ->
                SearchItem(searchItem, {
                    // An item with a non-null expertized field goes to the details callback. Any
                    // other item becomes the current city, keyed by its slug. In both cases the
                    // drawer then closes and the query is emptied, which also hides this list.
                    if (searchItem.expertized != null) onDetails?.invoke(searchItem)
                    else model.updateCurrentCity(searchItem.slug, searchItem)
                    scope.launch { drawerState.close() }
                    model.search("")
                })
            }
        }
        Card(
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Mes dernières villes", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
            // A long press removes the entry by slug. A tap selects it by slug alone, with no
            // SearchItem passed, and unlike search results it does not reset the query.
            drawerViewState.searchedCity.forEach { data ->
                RecentItem(data, model, onLongClick = { model.removeRecent(data.slug) }, onClick = {
                    model.updateCurrentCity(data.slug)
                    scope.launch { drawerState.close() }
                })
            }
        }
        Card(
            modifier = Modifier.fillMaxWidth()
        ) {
            val spacing = 8.dp
            Text("Villes expertisées", modifier = Modifier.padding(horizontal = 16.dp, vertical = spacing), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
            FlowRow(modifier = Modifier.padding(horizontal = spacing), horizontalArrangement = Arrangement.spacedBy(spacing)) {
                cities.forEach { city ->
                    AssistChip({
                        // Selecting a chip passes a SearchItem built only from the chip's label
                        // and slug, with the other fields left empty or zero. The slug is the
                        // lowercased label, e.g. "Chambery" gives "chambery".
                        model.updateCurrentCity(city.slug, SearchItem(null, "", 0.0, 0.0, city.label, city.slug, ""))
                        scope.launch { drawerState.close() }
                    }, label = {
                        Text(city.label)
                    })
                }
            }
        }
        Spacer(Modifier.weight(1f))
    }
}

/**
 * slug is derived once at construction and is what the model receives as the city key.
 */
class City(val label: String) {
    val slug = label.lowercase()
}

/**
 * Lazily built on first access and then reused. The 19 entries keep this order as chips.
 */
val cities by lazy {
    listOf(City("Paris"), City("Lyon"), City("Lille"), City("Annecy"),
        City("Biarritz"), City("Bordeaux"), City("Bruxelles"), City("Chambery"),
        City("Chamrousse"), City("Geneve"), City("Grenoble"), City("Londres"),
        City("Marseille"), City("Montpellier"), City("Metz"), City("Nantes"),
        City("Nice"), City("Rouen"), City("Toulouse"))
}

@Preview
@Composable
fun DrawerPreview() {
    // Uses the default koinViewModel argument, so the preview only renders if that dependency can
    // be resolved.
    Drawer(rememberDrawerState(DrawerValue.Closed))
}

@Composable
fun DrawerItem(item: NavDrawerItem, selected: Boolean, onItemClick: (item: NavDrawerItem) -> Unit) {
    // Only the selected entry gets the primary colour; the others show whatever is behind them.
    val background = if (selected) MaterialTheme.colorScheme.primary else Color.Transparent
    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable { onItemClick(item) }
        .height(45.dp)
        .background(background)
        .padding(start = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(item.icon), item.title,
            modifier = Modifier
                .height(35.dp)
                .width(35.dp),
            contentScale = ContentScale.Fit)
        Spacer(Modifier.width(7.dp))
        Text(item.title, color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp)
    }
}

@Composable
@Preview
fun DrawerItemPreview() {
    DrawerItem(NavDrawerItem.Home, false, {})
}

@Composable
private fun SearchItem(searchItem: SearchItem, onClick: () -> Unit) {
    val background = Color.Transparent
    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable { onClick() }
        .height(45.dp)
        .background(background)
        .padding(start = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        Spacer(Modifier.width(7.dp))
        // A trailing asterisk marks items whose expertized field is set, e.g. "Lyon*". These are
        // the items routed to onDetails on tap.
        Text(searchItem.name + if (searchItem.expertized != null) "*" else "", color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp)
    }
}

@Composable
private fun RecentItem(searchItem: SearchItem, model: ForecastViewModel = koinViewModel(), onLongClick: (() -> Unit)? = null, onClick: () -> Unit) {
    // The row collects the model's drawer state itself, so its weather part updates when favesData
    // changes even if the parent list does not.
    val drawerViewState by model.drawerState.collectAsState()
    // favesData is looked up by the item's slug. With no entry the row shows only the city name,
    // without icon, temperature or rain.
    val data = drawerViewState.favesData.get(searchItem.slug)
    Row(modifier = Modifier
        .fillMaxWidth()
        .combinedClickable(onLongClick = { onLongClick?.invoke() }, onClick = { onClick() })
        .height(56.dp)
        .background(Color.Transparent)
        .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(searchItem.name, color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp)
        Spacer(Modifier.weight(1F))
        if (data != null) {
            val context = LocalContext.current
            // The request is rebuilt on every recomposition. The decoder factory is remembered, so
            // the same instance is reused, and it decodes every fetched image as SVG whatever its
            // type.
            val imageRequest = ImageRequest.Builder(context)
                .data(data.pictoUrl)
                .decoderFactory(remember { Decoder.Factory { result, options, _ -> SvgDecoder(result.source, options) } })
                .crossfade(true)
                .build()
            AsyncImage(
                modifier = Modifier
                    .size(40.dp),
                model = imageRequest,
                contentDescription = "",
                contentScale = ContentScale.Fit,
            )
            // Temperature and rain values are passed straight to the shared weather components, to
            // the right of the icon.
            Temperature(data.temp)
            Umbrella(data.rain)
        }
    }
}
