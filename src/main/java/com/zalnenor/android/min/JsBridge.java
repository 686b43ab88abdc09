/*
 * Receives JSON strings from page JavaScript through two JavascriptInterface methods. It parses
 * them into VPAID asset state or event objects and posts their delivery to the listeners on the
 * given handler.
 */
package com.zalnenor.android.min;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {
	public final Handler handler;
	public EventConsumer assetListener;
	public EventConsumer eventListener;
	public EventConsumer errorListener;

	public JsBridge(final Handler handler) {
		this.handler = handler;
	}

	@SuppressWarnings("WeakerAccess")
	@JavascriptInterface
	public void onAssetUpdate(String asset) {
		VpaidAssetState assetState;
		try {
			JSONObject json = new JSONObject(asset);
			assetState = new VpaidAssetState(json);
		} catch (JSONException | IllegalArgumentException e) {
			// Parse failures for asset updates go to errorListener, which is read only when the
			// posted task runs.
			handler.post(() -> {
				if (errorListener != null) {
					errorListener.accept(e);
				}
			});
			return;
		}

		// Listeners are read inside the posted task, so a listener cleared before the task runs
		// receives nothing.
		handler.post(() -> {
			if (assetListener != null) {
				assetListener.accept(assetState);
			}
		});
	}

	@SuppressWarnings("WeakerAccess")
	@JavascriptInterface
	public void onEvent(String event) {
		VpaidEvent vpaidEvent;
		try {
			JSONObject json = new JSONObject(event);
			vpaidEvent = new VpaidEvent(json);
		} catch (JSONException | IllegalArgumentException e) {
			e.getMessage();
			return;
		}

		handler.post(() -> {
			if (eventListener != null) {
				eventListener.accept(vpaidEvent);
			}
		});
	}
}
