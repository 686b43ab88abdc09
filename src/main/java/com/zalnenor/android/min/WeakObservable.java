/*
 * Holds a value through a weak reference inside an observable and hands listeners the referenced
 * object rather than the reference. Each listener is wrapped, and listenerMap keeps the wrapper
 * for each original consumer so that removeListener can unregister it. mapped derives a second
 * observable that is recomputed through a function whenever this one changes.
 */
package com.zalnenor.android.min;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class WeakObservable implements Observable {
    public final WeakReferenceComparator weakValue;
    public final HashMap listenerMap;

    public WeakObservable(Object obj) {
        this.weakValue = new WeakReferenceComparator(new WeakReference<>(obj));
        this.listenerMap = new HashMap();
    }

    @Override
    public final Object get() {
        return ReferenceUtils.dereference((WeakReference) this.weakValue.value.get());
    }

    @Override
    public final void removeListener(EventConsumer eventConsumer) {
        // The map gives up the wrapper that addListener registered for this same consumer.
        Utils.ifNonNull(obj -> this.weakValue.removeListener((EventConsumer) obj), (EventConsumer) this.listenerMap.remove(eventConsumer));
    }

    @Override
    public final void addListener(EventConsumer eventConsumer) {
        EventConsumer wrapper = (obj) -> {
            eventConsumer.accept(ReferenceUtils.dereference((WeakReference) obj));
        };
        // Adding the same consumer twice replaces its map entry, so removeListener then finds only
        // the later wrapper.
        this.listenerMap.put(eventConsumer, wrapper);
        this.weakValue.addListener(wrapper);
    }

    public final WeakObservable mapped(ErrorMessageFunction function) {
        // The derived value is also held only weakly, so it lasts only while something else
        // references it.
        WeakObservable result = new WeakObservable(function.apply(get()));
        addListener((obj) -> WeakObservable.propagate(result, function, obj));
        return result;
    }

    public static void propagate(WeakObservable weakObservable, ErrorMessageFunction function, Object obj) {
        Object apply = function.apply(obj);
        // A null result is stored as a null reference, not as a weak reference to null.
        weakObservable.weakValue.setValue(apply == null ? null : new WeakReference(apply));
    }
}
