package com.ixsadex.villes.ui.components.navigation

import com.ixsadex.villes.R

/**
 * Defines the types of navigation items displayed in the drawer and their associated routes,
 * icons, and titles.
 *
 * This sealed class enables modeling navigation options in a type-safe way using distinct
 * subclasses. Each subclass corresponds to a drawer item, such as the Map view or a specific city.
 *
 * @property route The navigation route of the item.
 * @property icon The drawable resource ID representing the item's icon.
 * @property title The display title shown in the drawer menu.
 *
 * **Subclasses:**
 * - [Home]: Map view
 * - [Paris]: Navigate to the Paris city screen
 * - [Lyon]: Navigate to the Lyon city screen
 * - [Gets]: Navigate to the Les Gets city screen
 * - [Doiz]: Navigate to the Doizieux city screen
 */
sealed class NavDrawerItem(var route: String, var icon: Int, var title: String) {

    /**
     * Map screen
     * ➔ Route: "map"
     */
    data object Home : NavDrawerItem(
        route = "map",
        icon = R.drawable.ic_launcher_foreground,
        title = "Map"
    )

    /**
     * Navigate to the Paris city screen
     * ➔ Route: "city-paris"
     */
    data object Paris : NavDrawerItem(
        route = "city-paris",
        icon = R.drawable.ic_launcher_foreground,
        title = "Paris"
    )

    /**
     * Navigate to the Lyon city screen
     * ➔ Route: "city-lyon"
     */
    data object Lyon : NavDrawerItem(
        route = "city-lyon",
        icon = R.drawable.ic_launcher_foreground,
        title = "Lyon"
    )

    /**
     * Navigate to the Les Gets city screen
     * ➔ Route: "city-les-gets-74260"
     */
    data object Gets : NavDrawerItem(
        route = "city-les-gets-74260",
        icon = R.drawable.ic_launcher_foreground,
        title = "Les Gets"
    )

    /**
     * Navigate to the Doizieux city screen
     * ➔ Route: "city-doizieux-42740"
     */
    data object Doiz : NavDrawerItem(
        route = "city-doizieux-42740",
        icon = R.drawable.ic_launcher_foreground,
        title = "Doizieux"
    )
}
