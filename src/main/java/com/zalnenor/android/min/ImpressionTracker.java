/*
 * Impression-type tag event. It reports AdMedia.impression as its type, tags error reports with
 * the impression event name, and derives its measurement URLs from the ad data's impression
 * entries.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ImpressionTracker extends TagEventBase {
	public final AdData tagData;

	public ImpressionTracker(String appId,
							 String applicationId,
							 Tags$GetNativeTagResponse tag,
							 AdData tagData,
							 AdTagSource source,
							 MediaSource ad2,
							 int visibility,
							 int viewWidth) {
		super(appId, applicationId, tag, source, ad2, visibility, viewWidth);
		this.tagData = tagData;
	}

	/**
	 * Converts VastEventKey items to their ids and keeps the list order.
	 */
	public static List toUrlList(List keys) {
		return ServiceSelector.of(keys).map(key -> ((VastEventKey) key).getId()).items;
	}

	@Override
	public final AdMedia getEventType() {
		return AdMedia.impression;
	}

	// Override the error reporter to include this info.
	@Override
	public final void addErrorReporter(NativeEventBuilder errorBuilder) {
		// The base reporter fields are filled first, then the class is overwritten with the
		// impression event name.
		super.addErrorReporter(errorBuilder);
		errorBuilder.setKlass(ErrorUtils.vastEventName(AdMedia.impression));
	}

	@Override
	public final Collection getMeasurements() {
		// Looks up the impression keys in the click-out format map; if they are absent, the
		// fallback is an empty list.
		final List keys = (List) tagData.getClickoutFormats().get(AdMedia.impression);
		return (Collection) Utils.mapOr(keys, list -> toUrlList((List) list), Collections.emptyList());
	}

	@Override
	public final String toString() {
		return "X1: " + slotId;
	}
}
