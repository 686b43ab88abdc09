/*
 * Holds one value in an AtomicReference and notifies registered listeners with the new value
 * whenever a set changes it. Setting an equal value, or null over null, notifies no one.
 */
package com.zalnenor.android.min;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ObservableValue implements Observable {
	public final AtomicReference value;
	public final CopyOnWriteArrayList listeners;

	public ObservableValue(Object initial) {
		this.value = new AtomicReference<>(initial);
		this.listeners = new CopyOnWriteArrayList();
	}

	public boolean valuesEqual(Object a, Object b) {
		// A null old value matches only a null new value; otherwise the old value's equals
		// decides.
		if(b == null) {
			return (a == null);
		}

		return b.equals(a);
	}

	@Override
	public Object get() {
		return value.get();
	}

	public void setValue(Object newValue) {
		// getAndSet stores the new value and returns the old one in one step. For example, setting
		// "a" twice in a row notifies once.
		boolean equals = valuesEqual(newValue, value.getAndSet(newValue));
		if(!equals) {
			synchronized(listeners) {
				for (Object l : listeners) {
					((EventConsumer) l).accept(newValue);
				}
			}
		}
	}

	@Override
	public final void addListener(EventConsumer listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public final void removeListener(EventConsumer listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}
}
