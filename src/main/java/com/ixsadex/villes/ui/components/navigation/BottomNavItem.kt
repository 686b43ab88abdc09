/*
 * Defines each bottom-bar tab as a fixed object holding its route, label and optional icon, which
 * BottomNav reads.
 */
package com.ixsadex.villes.ui.components.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.ui.graphics.vector.ImageVector
import com.ixsadex.villes.R

/**
 * Set icon for a drawable resource id or iconVector for a vector; if both are given, BottomNav
 * uses icon.
 */
sealed class BottomNavItem(var route: String, var title: String, var icon: Int? = null, var iconVector: ImageVector? = null) {
    data object Forecast : BottomNavItem("forecast", "Auj.", R.drawable.ic_menu_home)
    /**
     * No icon of either kind, so BottomNav draws the default Menu icon.
     */
    data object Menu : BottomNavItem("menu", "Menu", )
    data object National : BottomNavItem("bulletin", "France", R.drawable.ic_menu_bulletin)
    data object News : BottomNavItem("news", "Actualités", iconVector = Icons.Default.Newspaper)
    data object RealTime : BottomNavItem("realtime", "Temps réel", R.drawable.ic_menu_station)



}
