/*
 * Compares two weak references by the objects they point to rather than by the reference objects
 * themselves, for the observable value it extends.
 */
package com.zalnenor.android.min;

import java.lang.ref.WeakReference;

public final class WeakReferenceComparator extends ObservableValue {
    public WeakReferenceComparator(WeakReference weakReference) {
        super(weakReference);
    }

    @Override
    public final boolean valuesEqual(Object first, Object second) {
        WeakReference firstReference = (WeakReference) first;
        WeakReference secondReference = (WeakReference) second;
        if (firstReference == secondReference) {
            return true;
        }
        if (firstReference == null || secondReference == null) {
            return false;
        }
        Object firstValue = firstReference.get();
        Object secondValue = secondReference.get();
        // Referents that are identical or equal count as equal, and two cleared references both
        // yield null, so they count as equal too.
        if (firstValue == secondValue || (firstValue != null && firstValue.equals(secondValue))) {
            return true;
        }
        return false;
    }
}
