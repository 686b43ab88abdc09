/*
 * Builds two nested navigation graphs that share one ForecastViewModel. The outer graph holds
 * full-screen pages reached by route. Its main route hosts a scaffold whose bottom bar drives an
 * inner graph of tabs. Screens inside the inner graph still receive the outer controller, so they
 * can open full-screen pages over the tabs. MainScreen also calls the model on every resume. When
 * the drawer reports a place, it asks whether to open the expert forecast before it sets the
 * current city.
 */
package com.ixsadex.villes.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.data.model.SearchItem
import com.ixsadex.villes.ui.components.navigation.BottomNav
import com.ixsadex.villes.ui.components.navigation.Drawer
import com.ixsadex.villes.ui.components.navigation.TopBar
import com.ixsadex.villes.ui.screens.AboutScreen
import com.ixsadex.villes.ui.screens.AlmanachScreen
import com.ixsadex.villes.ui.screens.BulletinScreen
import com.ixsadex.villes.ui.screens.EmptyScreen
import com.ixsadex.villes.ui.screens.LoginScreen
import com.ixsadex.villes.ui.screens.MapDetailScreen
import com.ixsadex.villes.ui.screens.MenuScreen
import com.ixsadex.villes.ui.screens.NewsDetailScreen
import com.ixsadex.villes.ui.screens.NewsScreen
import com.ixsadex.villes.ui.screens.ObservationsScreen
import com.ixsadex.villes.ui.screens.PhotoDetailScreen
import com.ixsadex.villes.ui.screens.PhotosScreen
import com.ixsadex.villes.ui.screens.RealtimeScreen
import com.ixsadex.villes.ui.screens.SITE_PAGES
import com.ixsadex.villes.ui.screens.SettingsScreen
import com.ixsadex.villes.ui.screens.WebPageScreen
import com.ixsadex.villes.ui.screens.forecast.ForecastScreen
import com.ixsadex.villes.ui.screens.forecast.ForecastTabScreen
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import kotlinx.coroutines.launch

/**
 * The app's navigation: full-screen pages on the main controller, the bottom-bar tabs on the sub
 * controller inside [MainScreen].
 */
@Composable
fun MeteoNavController(model: ForecastViewModel) {
    val navController = rememberNavController()
    // The outer graph starts at main. Every route in it replaces the whole screen, bars and tabs
    // included.
    NavHost(navController, startDestination = "main") {
        composable("main") { MainScreen(navController, model) }
        composable("table") { ForecastTabScreen(model, navController) }
        composable("photos") { PhotosScreen(navController, model) }
        composable("observations") { ObservationsScreen(navController, model) }
        composable("settings") { SettingsScreen(navController) }
        composable("about") { AboutScreen(navController) }
        composable("login") { LoginScreen(navController, model) }
        // Navigation decodes the path argument that BulletinScreen encoded.
        composable("detailMap/{url}") { MapDetailScreen(navController, it.arguments?.getString("url") ?: "") }
        composable("news") { NewsScreen(navController, model, back = true) }
        // The slug arrives as a path segment. A missing argument gives an empty slug rather than a
        // crash.
        composable("news-detail/{slug}") { NewsDetailScreen(navController, model, it.arguments?.getString("slug") ?: "") }
        // index is declared as IntType so that getInt can read it. A missing argument falls back
        // to index 0, the first photo.
        composable("detailPics/{index}", listOf(navArgument("index") { type = NavType.IntType })) {
            PhotoDetailScreen(navController, model, it.arguments?.getInt("index") ?: 0)
        }
        composable("almanach") { AlmanachScreen(navController, model) }
        // Each site page adds its own route. page.first and page.second are passed to
        // WebPageScreen as they stand.
        SITE_PAGES.forEach { (route, page) -> composable(route) { WebPageScreen(navController, page.first, page.second) } }
    }
}

/**
 * Drawer, top bar, bottom bar and the tabs; the welcome screen while no city is chosen.
 */
@Composable
fun MainScreen(navController: NavHostController, model: ForecastViewModel) {
    // Inner controller for the tab graph, shared by the bottom bar, ForecastScreen and the tab
    // NavHost.
    val subNavController = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // The place awaiting the expertise question. A non-null value shows the dialog, and every
    // button or dismissal sets it back to null.
    var expertiseItem by remember { mutableStateOf<SearchItem?>(null) }

    // Back in the foreground, the stored city may have changed (e.g. from the widget).
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so the observer is registered again if the owner changes. A newly added
    // observer is also sent ON_RESUME when the owner is already resumed, so checkOnResume runs
    // once at first composition too.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.checkOnResume()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect's last value is its disposal result, built from the same owner and observer
        // that were registered.
        MeteoNavControllerMainScreenNavigationDisposable(lifecycleOwner, observer)
    }

    // The confirm button passes item.expertized with !!, so an item set here must have a non-null
    // expertized. Confirm stores a copy whose slug is the expert slug and whose expertized is
    // null. Dismiss keeps the place as it was found.
    expertiseItem?.let { item ->
        AlertDialog(
            onDismissRequest = { expertiseItem = null },
            title = ComposableSingletonsMeteoNavControllerKt.expertiseAvailableText,
            text = { Text(item.name) },
            confirmButton = {
                TextButton(onClick = {
                    expertiseItem = null
                    model.updateCurrentCity(item.expertized!!, item.copy(slug = item.expertized, expertized = null))
                }) { Text("Voir l'expertise") }
            },
            dismissButton = {
                TextButton(onClick = {
                    expertiseItem = null
                    model.updateCurrentCity(item.slug, item)
                }, content = ComposableSingletonsMeteoNavControllerKt.noThanksButtonText)
            },
        )
    }

    // The drawer's onDetails callback sets expertiseItem, which opens the dialog above.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { Drawer(drawerState, model, onDetails = { expertiseItem = it }) },
    ) {
        // The top bar's callback is launched on the composition scope because the callback itself
        // cannot suspend. The bottom bar navigates only the inner controller.
        Scaffold(
            topBar = { TopBar(navController, model) { scope.launch { MeteoNavControllerMainScreenDrawerToggle(drawerState)(this) } } },
            bottomBar = { BottomNav(subNavController) },
        ) { padding ->
            Box(Modifier.padding(padding)) {
                // Tab graph. forecast is its start route, so it is the tab shown first.
                NavHost(subNavController, startDestination = "forecast") {
                    composable("forecast") {
                        // Read on each recomposition. Without a stored city code the forecast tab
                        // shows the empty screen, whose callback runs the drawer action on the
                        // same scope.
                        if (LocalGlobalState.current.currentCityCode == null) {
                            EmptyScreen(navController, model) { scope.launch { MeteoNavControllerMainScreenDrawerOpen(drawerState)(this) } }
                        } else {
                            ForecastScreen(navController, subNavController, model)
                        }
                    }
                    composable("realtime") { RealtimeScreen(model) }
                    composable("bulletin") { BulletinScreen(navController, model) }
                    // Here NewsScreen is called without back, unlike the outer news route, which
                    // passes back = true.
                    composable("news") { NewsScreen(navController, model) }
                    composable("menu") { MenuScreen(navController, model) }
                }
            }
        }
    }
}
