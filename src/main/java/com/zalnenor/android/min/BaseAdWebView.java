/*
 * Base WebView for ad creatives. The constructor reads header overrides from the request's tag
 * config to pick a user agent and an origin, turns on JavaScript and DOM storage, and builds a
 * size calculator from the device display. Subclasses supply setAd and release, and callers
 * register click-out, VAST event, loaded and error listeners through the setters. onMeasure checks
 * the current ad's sizing flags and either measures like a normal WebView or pins the view to a
 * computed size and scales it to fill the space offered.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseAdWebView extends WebView {
	public MediaSource ad;

	public final AdRequestContext config;

	public Runnable clickOutListener;
	public EventConsumer vastEventListener;
	public EventConsumer loadedListener;
	public EventConsumer errorListener;
	public final EventConsumer eventListener;

	public final String origin;

	public final int[] measuredSize = new int[2];
	public ViewSizeSpec sizeCalculator;

	public BaseAdWebView(final Context context, AdRequestContext config, EventConsumer eventListener) {
		super(context);
		this.config = config;
		this.eventListener = eventListener;

		sizeCalculator = new ViewSizeSpec(1920, 1080, true, true, Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);

		// The entries are copied into one list so that both lookups below run over the same set of
		// header overrides.
		ArrayList entries = new ArrayList<>(config.getTagResponse().getTag().getConfig().getHeaderOverridesMap().entrySet());

		// Header names match case-insensitively, the first match wins, and no match yields null.
		final String userAgentString = (String) ServiceSelector.of(entries)
				.filter(entry -> ((String) ((Map.Entry) entry).getKey()).equalsIgnoreCase("user-agent"))
				.map(entry -> ((Map.Entry) entry).getValue()).firstOrNull();

		origin = (String) ServiceSelector.of(entries)
				.filter(entry -> ((String) ((Map.Entry) entry).getKey()).equalsIgnoreCase("origin"))
				.map(entry -> ((Map.Entry) entry).getValue()).firstOrNull();

		getSettings().setJavaScriptEnabled(true);
		getSettings().setSupportZoom(false);
		getSettings().setDomStorageEnabled(true);

		getSettings().setPluginState(WebSettings.PluginState.ON);
		setWebChromeClient(new WebChromeClient());

		// Without a user-agent override the WebView keeps its default agent string.
		if (userAgentString != null) {
			getSettings().setUserAgentString(userAgentString);
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final MediaSource ad = this.ad;
		if (ad == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		final ImmutableAsset ad1 = (ImmutableAsset) ad;

		// Responsive ads, and scalable ads that may stretch, take whatever size the parent offers.
		if (ad1.responsive || (ad1.scalable && !ad1.maintainAspectRatio)) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			sizeCalculator.measure(widthMeasureSpec, heightMeasureSpec, measuredSize);

			int width = measuredSize[0];
			int height = measuredSize[1];
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			// Only when the computed size is smaller than the offered space on both axes is the
			// view pinned to that size and scaled up. For example, a computed 960x540 in a
			// 1920x1080 space gives EXACTLY 960x540 and a scale of 2.0 on each axis.
			if (width < widthSize && height < heightSize) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

				final float scaleX = (float) widthSize / width;
				final float scaleY = (float) heightSize / height;
				setScaleX(scaleX);
				setScaleY(scaleY);
			}

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setOnClickOutListener(Runnable listener) {
		clickOutListener = listener;
	}

	public void setOnVastEventListener(EventConsumer listener) {
		vastEventListener = listener;
	}

	public void setOnLoadedListener(EventConsumer listener) {
		this.loadedListener = listener;
	}

	public void setOnErrorListener(EventConsumer listener) {
		this.errorListener = listener;
	}

	public abstract void setAd(MediaSource ad);

	public abstract void release();
}
