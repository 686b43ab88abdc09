/*
 * Keeps elements in a list sorted by a key that keyFunction computes and comparator orders. It
 * publishes the element with the smallest key through an ObservableValue, which listeners and
 * get() read. Adding, removing and clearing through the set's own methods update that value.
 * Adding an element that is already present moves it to the place its current key gives.
 */
package com.zalnenor.android.min;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public final class ObservableSortedSet extends AbstractSet implements Observable {
    public final ErrorMessageFunction keyFunction;
    public final Comparator comparator;
    public final ArrayList items;
    public final ObservableValue holder;

    public ObservableSortedSet(ErrorMessageFunction keyFunc, Comparator comparator) {
        this.keyFunction = keyFunc;
        this.comparator = comparator;
        this.items = new ArrayList();
        this.holder = new ObservableValue((Object) null);
    }

    @Override
    public final Object get() {
        return this.holder.value.get();
    }

    @Override
    public final boolean add(Object element) {
        boolean added = this.insertSorted(element);
        if (added) {
            // Set on every add, since insertSorted reports true for any element, even one already
            // present.
            this.holder.setValue(!this.isEmpty() && !this.isEmpty() ? this.items.get(0) : null);
        }

        return added;
    }

    @Override
    public final boolean addAll(final Collection elements) {
        // AbstractSet.addAll calls add for each element, so the head is published after each one
        // and once more here.
        boolean added = super.addAll(elements);
        if (added) {
            this.holder.setValue(!this.isEmpty() && !this.isEmpty() ? this.items.get(0) : null);
        }

        return added;
    }

    public final boolean insertSorted(Object element) {
        Object key = this.keyFunction.apply(element);
        // Removing first means an element whose key changed can be re-added to move it, and no
        // element is held twice.
        this.items.remove(element);
        if (this.isEmpty()) {
            this.items.add(element);
            return true;
        } else {
            for (int index = 0; index < this.items.size(); ++index) {
                Object current = this.items.get(index);
                Object currentKey = this.keyFunction.apply(current);
                // The element goes before the first item whose key is equal or greater, so among
                // equal keys the newest comes first. Example: keys 1, 3, 5 with a new key 3 give
                // 1, 3 (new), 3, 5. A new key 6 reaches the last index and is appended.
                if (this.comparator.compare(key, currentKey) <= 0) {
                    this.items.add(index, element);
                    break;
                }

                if (index == this.items.size() - 1) {
                    this.items.add(element);
                    break;
                }
            }

            return true;
        }
    }

    @Override
    public final void clear() {
        super.clear();
        this.holder.setValue((Object) null);
    }

    @Override
    public final Iterator iterator() {
        return this.items.listIterator();
    }

    @Override
    public final boolean remove(Object element) {
        boolean removed = super.remove(element);
        if (removed) {
            this.holder.setValue(!this.isEmpty() && !this.isEmpty() ? this.items.get(0) : null);
        }

        return removed;
    }

    @Override
    public final int size() {
        return this.items.size();
    }

    @Override
    public final void addListener(EventConsumer consumer) {
        this.holder.addListener(consumer);
    }

    @Override
    public final void removeListener(EventConsumer consumer) {
        this.holder.removeListener(consumer);
    }
}
