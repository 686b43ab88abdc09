/*
 * Shows a full-width dark blue card that promotes an ad-free subscription with a logo, two lines
 * of text and a subscribe button. Tapping the button starts a coroutine that hands the given
 * product details to the hosting activity's billing flow. The card keeps no state of its own, so
 * the caller must fetch the product before showing it.
 */
package com.ixsadex.villes.ui.components.cards

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.android.billingclient.api.ProductDetails
import com.ixsadex.villes.MainActivity
import com.ixsadex.villes.R

import kotlinx.coroutines.launch

@Composable
fun CardBlocZen(
    product: ProductDetails,
    scale: ContentScale = ContentScale.Crop,
) {
    val context = LocalContext.current
    // The cast requires this composable to run inside MainActivity; any other host context throws
    // a ClassCastException during composition.
    val activity = context as MainActivity
    // The scope is tied to this card's place in the composition, so coroutines it launched are
    // cancelled when the card leaves the screen.
    val scope = rememberCoroutineScope()

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors =  CardDefaults.cardColors(
            containerColor = Color(0xFF0A3871) // Fond bleu foncé
        ),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Image(
                painter = painterResource(R.drawable.zen_logo),
                contentDescription = "",
                modifier = Modifier.padding(16.dp)
            )

            Text(
                text = "Applications et sites sans publicité"
            )

            Text(
                text = "Inscrivez-vous à notre newsletter quotidienne"
            )

            TextButton(
                onClick = {
                    scope.launch {
                        // Each tap starts a new coroutine, so repeated taps can start the billing
                        // flow more than once.
                        activity.launchBillingFlow(product)
                    }

                },

                colors =  ButtonDefaults.textButtonColors(
                    contentColor = Color.White
                )
            ) {
                // The price shown is fixed text and is not read from the product's pricing
                // details.
                Text(
                    text = "S'abonner (1.99€ par mois)"
                )
            }
        }
    }
}
