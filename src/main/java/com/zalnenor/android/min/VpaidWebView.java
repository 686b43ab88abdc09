/*
 * WebView that plays a VPAID creative through a JavaScript bridge page. The constructor loads the
 * bridge URL at once. The bridge's first asset update marks it ready and setAd stores the ad, so
 * the player starts only after both have happened, in either order. Once started, asset updates
 * from JavaScript either finish the ad, report an error, or, in a ready state, produce a
 * VpaidPlayer that is handed to loadedListener. release clears the bridge listeners and pending
 * handler work before destroying the view.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class VpaidWebView extends BaseAdWebView {
	public final int code;
	public final AudioModeController resourceLoader;
	public final MacroSource tagInfo;
	public final Handler handler;
	public final Runnable onFinish;
	public final EventConsumer muteListener;
	public final String vastTag;
	public JsBridge bridge;
	public boolean ready = false;
	public MediaSource ad2;

	public VpaidWebView(Context context, AdRequestContext config, EventConsumer eventListener,
				 MacroSource tagInfo, String vastTag, Runnable onFinish, AudioModeController resourceLoader,
				 EventConsumer muteListener) {
		super(context, config, eventListener);
		code = 77;
		this.tagInfo = tagInfo;
		this.vastTag = vastTag;
		this.onFinish = onFinish;
		this.resourceLoader = resourceLoader;
		this.muteListener = muteListener;
		// Bridge callbacks are posted to this main-looper handler, so the listeners run on the
		// main thread.
		handler = new Handler(Looper.getMainLooper());

		loadBridge();
	}

	@Override
	public final void setAd(MediaSource ad2) {
		this.ad2 = ad2;

		initPlayer();
	}

	public final void initPlayer() {
		// If either condition is missing, this call does nothing; the other trigger calls it again
		// later.
		if (ready && ad2 != null) {
			setWebViewClient(new VpaidAdWebViewClient(this));
			final JsBridge jsToNativeBridge = bridge;
			if (bridge == null) {
				if (errorListener != null) {
					errorListener.accept(new SdkInternalError("no jsToNative bridge", null, (String) tagInfo.get(), vastTag));
				}
				return;
			}
			final NativeToJsBridge nativeToJsBridge = new NativeToJsBridge(this);
			jsToNativeBridge.errorListener = errorListener;
			// Replaces the readiness listener with one that routes every later asset update into
			// handleReadyAsset.
			jsToNativeBridge.assetListener = assetState -> this.handleReadyAsset(jsToNativeBridge, nativeToJsBridge, (VpaidAssetState) assetState);

			String vpaidTimeout = config.getTagResponse().getTag().getVpaidTimeout();
			String adUri = ((ImmutableAsset) ad2).uri.toString();
			String configString = config.tagConfig.getConfigString();
			// A null config string is replaced with empty text before it is passed on.
			if (configString == null) {
				configString = "";
			}

			nativeToJsBridge.evaluateBase64(vpaidTimeout, adUri, configString);
		}
	}

	public final void loadBridge() {
		bridge = new JsBridge(handler);
		// The bridge is exposed to page JavaScript under the name FAVpaidApi.
		addJavascriptInterface(bridge, "FAVpaidApi");

		setWebViewClient(new VpaidBridgeWebViewClient(this));

		final String vpaidBridgeUrl = config.getTagResponse().getVpaidBridgeUrl();
		// Without a bridge URL nothing is loaded, so onBridgeReady is never reached and ready
		// stays false.
		if (vpaidBridgeUrl == null) {
			if (errorListener != null) {
				errorListener.accept(new SdkInternalError("no VPAID Bridge set for VPAID tag", null, (String) tagInfo.get(), vastTag));
			}
			return;
		}
		bridge.assetListener = (Object ad) -> VpaidWebView.this.onBridgeReady((VpaidAssetState) ad);
		loadUrl(vpaidBridgeUrl);
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The error is only reported; the view stays attached.
		if (!isHardwareAccelerated()) {
			if (errorListener != null) {
				errorListener.accept(new VpaidError("VPAID cannot play without hardware acceleration", (String) tagInfo.get(),
						vastTag, config.getTagResponse()));
			}
		}
	}

	@Override
	public final void release() {
		if (bridge != null) {
			bridge.assetListener = null;
			bridge.eventListener = null;
			bridge.errorListener = null;
		}

		// Queued bridge deliveries are discarded before destroy, so none of them run against a
		// destroyed view.
		handler.removeCallbacksAndMessages(null);

		destroy();
	}

	public final void onBridgeReady(VpaidAssetState assetState) {
		// Clearing the listener makes only the first asset update count as readiness; later
		// updates are ignored until initPlayer installs its own listener.
		bridge.assetListener = null;
		ready = true;
		initPlayer();
	}

	public final void handleReadyAsset(JsBridge jsBridge, NativeToJsBridge nativeToJsBridge, VpaidAssetState assetState) {
		EventConsumer eventConsumer = this.eventListener;

		boolean produced = false;
		// Because && binds tighter than ||, the ad counts as finished when complete is set or when
		// a positive duration has been reached. For example, duration 30 with progress 30 is
		// finished, while with duration 0 only complete can finish it.
		if (assetState.duration > 0 && assetState.progress >= assetState.duration || assetState.complete) {
			if (TextUtils.isEmpty(assetState.error)) {
				eventConsumer.accept(assetState.skipped);
				produced = true;
			}
		}

		boolean errorProduced = false;
		EventConsumer errorConsumer = msg -> {
			if (errorListener != null) {
				errorListener.accept(new VpaidError((String) msg, (String) tagInfo.get(), vastTag, config.getTagResponse()));
			}
		};

		if (assetState.duration > 0 && assetState.progress >= assetState.duration || assetState.complete) {
			if (!TextUtils.isEmpty(assetState.error)) {
				errorConsumer.accept(assetState.error);
				errorProduced = true;
			}
		}

		// Each update in the ready state that is neither finished nor failed builds a new
		// VpaidPlayer.
		if (!produced && !errorProduced && "ready".equals(assetState.playbackState)) {
			VpaidPlayer vpaidPlayer = new VpaidPlayer(getContext(), jsBridge, nativeToJsBridge, config, code, tagInfo,
					vastTag, errorListener, eventListener, clickOutListener, onFinish, resourceLoader, muteListener,
					eventKey -> dispatchAdEvent((String) eventKey), assetState);
			if (loadedListener != null) {
				loadedListener.accept(vpaidPlayer);
			}
		}
	}

	public final void dispatchAdEvent(String eventKey) {
		if (vastEventListener == null) {
			return;
		}

		// Only these four VPAID names map to tracking events; any other key is ignored.
		switch (eventKey) {
			case "AdUserAcceptInvitation":
				vastEventListener.accept(AdMedia.acceptInvitation);
				break;
			case "AdUserMinimize":
				vastEventListener.accept(AdMedia.collapse);
				break;
			case "AdUserClose":
				vastEventListener.accept(AdMedia.close);
				break;
			case "AdInteraction":
				vastEventListener.accept(AdMedia.otherAdInteraction);
				break;
		}
	}

}
