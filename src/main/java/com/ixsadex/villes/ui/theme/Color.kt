/*
 * Fixed ARGB colour constants kept in the theme package.
 */
package com.ixsadex.villes.ui.theme

import androidx.compose.ui.graphics.Color

val blue80 = Color(0xFF1E88E5)
val purpleGrey80 = Color(0xFFCCC2DC)
val pink80 = Color(0xFFEFB8C8)

val purpleGrey40 = Color(0xFF625B71)
val pink40 = Color(0xFF7D5260)
