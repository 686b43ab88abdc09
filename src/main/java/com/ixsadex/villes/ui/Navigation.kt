/*
 * Navigates to a route on whichever graph the controller holds. Nothing is popped if that graph
 * has no start route; only single-top then applies. saveState keeps the state of popped
 * destinations, but this call sets no restoreState.
 */
package com.ixsadex.villes.ui

import androidx.navigation.NavController

fun navToRouteWithOptions(navController: NavController, route: String) {
    navController.navigate(route) {
        // Pop up to the start destination of the graph to
        // avoid building up a large stack of destinations
        // on the back stack as users select items
        navController.graph.startDestinationRoute?.let { route ->
            popUpTo(route) {
                saveState = true
            }
        }
        // Avoid multiple copies of the same destination when
        // reselecting the same item
        launchSingleTop = true
    }
}
