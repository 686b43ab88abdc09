/*
 * Groups list items into a map from the classifier's key to a list of items, keeping list order
 * within each group.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public abstract class ListGrouper {
    public static <K, V> HashMap<K, Collection<V>> groupBy(ArrayList list, ErrorMessageFunction classifier) {
        // The map step is the identity, so the null check below only drops null items.
        ResponseTransformer2 mapFunction = (ErrorMessageFunction) item -> item;
        HashMap<K, Collection<V>> map = new HashMap<>();

        for (Object item : list) {
            Object result = mapFunction.apply(item);
            if (result == null) {
                continue;
            }

            // Items whose key is null are skipped, and each group's list is created when its first
            // item arrives.
            K key = (K) classifier.apply(item);

            if (key == null) {
                continue;
            }

            Collection<V> category = map.get(key);
            if (category == null) {
                category = new ArrayList<>();
                map.put(key, category);
            }

            category.add((V) result);
        }

        return map;
    }
}
