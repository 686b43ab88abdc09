/*
 * Sends only changes. doInBackground returns null when utils.c.b matches d against b.a();
 * otherwise it stores d through b.a(d) and returns d as a string. onPostExecute sends a non-empty
 * result as setNativeViewHierarchy to the publisher of each session in c.c's a whose g_2 is in c_3
 * and whose d is at most e, then runs the superclass step.
 */
package com.iab.omid.library.yoc.walking.async;

import android.text.TextUtils;

import com.iab.omid.library.yoc.internal.h;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Publishes the walked hierarchy through the JavaScript interface when it differs from the last stored one.
 */
public class f extends a_2 {
    public f(com.iab.omid.library.yoc.walking.b treeWalker, HashSet rootViews, JSONObject rootObject, long startTimeMs) {
        super(treeWalker, rootViews, rootObject, startTimeMs);
    }

    @Override
    public String doInBackground(Object... params) {
        // Nothing to publish when the hierarchy matches the stored one
        if (com.iab.omid.library.yoc.utils.c.b(d, b.a())) {
            return null;
        }

        // Storing before returning makes the next run compare against this hierarchy, so an
        // unchanged repeat yields null.
        b.a(d);
        return d.toString();
    }

    @Override
    public void onPostExecute(String serializedHierarchy) {
        if (!TextUtils.isEmpty(serializedHierarchy)) {
            com.iab.omid.library.yoc.internal.c instance = com.iab.omid.library.yoc.internal.c.c;
            if (instance != null) {
                for (Iterator iterator = Collections.unmodifiableCollection(instance.a).iterator(); iterator.hasNext();) {
                    com.iab.omid.library.yoc.adsession.a_2 adSession = (com.iab.omid.library.yoc.adsession.a_2) iterator.next();
                    if (c_3.contains(adSession.g_2)) {
                        AdSessionStatePublisher publisher = adSession.d;
                        if (e >= publisher.d) {
                            // Unlike e, there is no state 3 check, so a publisher that e marked 3
                            // is reset to 2 and sent the hierarchy again.
                            publisher.c_3 = 2;
                            h.a.a(publisher.c(), "setNativeViewHierarchy", serializedHierarchy, publisher.a);
                        }
                    }
                }
            }
        }

        super.onPostExecute(serializedHierarchy);
    }
}
