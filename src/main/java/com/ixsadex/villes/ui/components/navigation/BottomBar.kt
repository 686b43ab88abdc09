/*
 * Draws the app's bottom navigation bar from a fixed list of BottomNavItem entries, in the listed
 * order. It observes the NavController's back stack so that the item whose route equals the
 * current destination's route shows as selected. Each tap hands the controller and the item's
 * route to navToRouteWithOptions.
 */
package com.ixsadex.villes.ui.components.navigation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ixsadex.villes.ui.navToRouteWithOptions

@Composable
fun BottomNav(navController: NavController) {

    // The order of this list sets the left-to-right order of the tabs, whatever order the items
    // are declared in.
    val items = listOf(
        BottomNavItem.Forecast,
        BottomNavItem.RealTime,
        BottomNavItem.National,
        BottomNavItem.News,
        BottomNavItem.Menu,
    )

    // Only the top corners are clipped to a 24 dp radius, and zero tonal elevation keeps the
    // container color free of an elevation tint.
    NavigationBar(
        modifier       = Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)),
        tonalElevation = 0.dp,
    ) {
        // Read as state, so the bar recomposes whenever the back stack changes; with no entry yet,
        // the route is null and no item is selected.
        val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
        // The colors are built for each item: a white icon and a primary-colored label when
        // selected.
        items.forEach { item ->
            NavigationBarItemDefaults.colors(
                selectedIconColor   = Color.White,
                selectedTextColor   = MaterialTheme.colorScheme.primary,
            ).let { colors ->
                NavigationBarItem(
                    icon     = {
                        Icon(
                            painter = if (item.icon != null) painterResource(item.icon!!)
                            else rememberVectorPainter(item.iconVector ?: Icons.Filled.Menu),
                            contentDescription = "item",
                            modifier           = Modifier.size(22.dp))
                    },
                    label    = {
                        Text(text = item.title, fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                    },
                    selected   = currentRoute == item.route,
                    onClick    = remember(navController, item) { { navToRouteWithOptions(navController, item.route) } },
                    colors     = colors,
                )
            }
        }
    }
}

@Preview
@Composable
fun BottomNavPreview() {
    // This controller has no navigation graph, so no tab is shown as selected.
    BottomNav(navController = rememberNavController())
}
