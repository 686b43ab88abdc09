/*
 * Read-only observable that mirrors another Observable. bindSource copies the source's current
 * value and forwards its later changes, while outside setValue calls have no effect.
 */
package com.zalnenor.android.min;

public abstract class ObservableSource extends ObservableValue {
	public Observable source;
	public EventConsumer sourceListener;

	public ObservableSource(Object value) {
		super(value);
	}

	public final void bindSource(Observable value) {
		// Detaches from the previous source first so that its changes stop arriving.
		if (this.source != null) {
			this.source.removeListener(sourceListener);
		}
		if (value != null) {
			this.source = value;
			// Set current value.
			super.setValue(value.get());
			value.addListener(sourceListener = newValue -> super.setValue(newValue));
		}
	}

	@Override
	public final void setValue(Object newValue) {
	}
}
