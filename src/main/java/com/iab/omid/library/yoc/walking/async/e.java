/*
 * Turns d into a string in doInBackground. onPostExecute sends it as setNativeViewHierarchy
 * through h.a to the publisher of each ad session in c.c's collection a whose g_2 is in c_3, then
 * runs the superclass step, even when c.c is null.
 */
package com.iab.omid.library.yoc.walking.async;

import com.iab.omid.library.yoc.internal.h;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Serializes the walked hierarchy and publishes it to the matching ad sessions through the JavaScript interface.
 */
public class e extends a_2 {
    public e(com.iab.omid.library.yoc.walking.b treeWalker, HashSet rootViews, JSONObject rootObject, long startTimeMs) {
        super(treeWalker, rootViews, rootObject, startTimeMs);
    }

    @Override
    public String doInBackground(Object... params) {
        return d.toString();
    }

    @Override
    public void onPostExecute(String serializedHierarchy) {
        com.iab.omid.library.yoc.internal.c instance = com.iab.omid.library.yoc.internal.c.c;
        if (instance != null) {
            // The view is read-only, so the loop cannot alter instance.a.
            for (Iterator iterator = Collections.unmodifiableCollection(instance.a).iterator(); iterator.hasNext();) {
                com.iab.omid.library.yoc.adsession.a_2 adSession = (com.iab.omid.library.yoc.adsession.a_2) iterator.next();
                if (c_3.contains(adSession.g_2)) {
                    AdSessionStatePublisher publisher = adSession.d;
                    // Publishers already in state 3 are skipped
                    if (e >= publisher.d && publisher.c_3 != 3) {
                        // Set before the send, so any later run of this task finds 3 and skips
                        // this publisher.
                        publisher.c_3 = 3;
                        h.a.a(publisher.c(), "setNativeViewHierarchy", serializedHierarchy, publisher.a);
                    }
                }
            }
        }

        super.onPostExecute(serializedHierarchy);
    }
}
