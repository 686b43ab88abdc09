/*
 * Picks which static image of a VAST icon to show and displays it in a dismissible dialog.
 * showAdDialog asks chooseBestPlacement for a resource, resolves its URL through the macro
 * resolver and shows it in a ScaledImageView. Selection prefers the largest image that fits the
 * default display, with fitsScreen as the filter and compareArea as the sort order.
 */
package com.zalnenor.android.min;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Comparator;
import java.util.List;

public abstract class NativeAdHelper {
    public static void showAdDialog(final Context ctx,
               final Marker2 iconData,
               final UrlMacroResolver urlMacroResolver) {

        final Callback placement = chooseBestPlacement(ctx, iconData);
        if (placement == null) {
            return;
        }
        // A URL that fails to parse ends the call quietly with no dialog shown.
        try {
            final URI uri = urlMacroResolver.buildUri(((StaticResource)placement).resourceUrl, 4);
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setCancelable(true);
            builder.setView(new ScaledImageView(builder.getContext(), uri));
            builder.show();
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Returns null when the icon has no static resources or no WindowManager is available; a
     * single resource is returned without checking the screen.
     */
    public static Callback chooseBestPlacement(final Context ctx, final Marker2 iconData) {
        final List staticResources = ((IconData) iconData).staticResources;
        if (staticResources.isEmpty()) {
            return null;
        }
        if (staticResources.size() == 1) {
            return (Callback) staticResources.get(0);
        }
        final WindowManager winMngr = ContextCompat.getSystemService(ctx, WindowManager.class);
        if (winMngr == null) {
            return null;
        }
        final Display display = winMngr.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // largest resource that fits on the screen
        final Callback res = (Callback) ServiceSelector.from(staticResources)
            .filter((Condition) resource -> NativeAdHelper.fitsScreen(size, (Callback) resource))
            .sorted(new Comparator[]{(Comparator<Callback>) NativeAdHelper::compareArea})
            .first();
        // If the selection gives null, the first resource is used regardless of its size.
        if (res != null) {
            return res;
        }
        return (Callback) staticResources.get(0);
    }

    /**
     * Edges equal to the display size still count as fitting; the size comes from Display.getSize
     * in pixels.
     */
    public static boolean fitsScreen(final Point size, final Callback resource) {
        return ((StaticResource)resource).width <= size.x && ((StaticResource)resource).height <= size.y;
    }

    /**
     * Sorts by area, largest first: a at 300x250 (75000) and b at 320x480 (153600) give 78600,
     * which is positive, so b comes first.
     */
    public static int compareArea(final Callback a, final Callback b) {
        return ((StaticResource)b).width * ((StaticResource)b).height - ((StaticResource)a).width * ((StaticResource)a).height;
    }
}
