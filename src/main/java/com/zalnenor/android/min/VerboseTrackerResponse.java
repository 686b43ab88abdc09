/*
 * Event recording one tracker's HTTP exchange: request URI, original URL, tracker class, response
 * headers, status code and payload bytes, on top of the tag-level fields of TagEventBase.
 * addErrorReporter writes these into a NativeEventBuilder under the event name
 * "verbose_vast_tracker_response". getMeasurements contributes nothing.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;
import com.google.protobuf.ByteString;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

public final class VerboseTrackerResponse extends TagEventBase {
    public final HeaderMap headers;
    public final URI trackerUri;
    public final String originalUrl;
    public final String trackerClass;
    public final byte[] payload;
    public final int statusCode;

    public VerboseTrackerResponse(String slotId, String placementKey, Tags$GetNativeTagResponse response, AdTagSource tagInfo, HeaderMap headers, URI uri, String originalUrl, String trackerClass, byte[] payload, int statusCode) {
        super(slotId, placementKey, response, tagInfo, null, 0, 0);
        this.headers = headers;
        this.trackerUri = uri;
        this.originalUrl = originalUrl;
        this.trackerClass = trackerClass;
        this.payload = payload;
        this.statusCode = statusCode;
    }

    @Override
    public final void addErrorReporter(NativeEventBuilder nativeEventBuilder) {
        super.addErrorReporter(nativeEventBuilder);
        nativeEventBuilder.setEventName("verbose_vast_tracker_response");
        nativeEventBuilder.setTrackerKlass(this.trackerClass);
        // trackerUri must be non-null, since its toString is called here.
        nativeEventBuilder.setUrl(this.trackerUri.toString());
        // originalUrl fills the original-URL field and trackerClass the tracker class field.
        nativeEventBuilder.setOriginalUrl(this.originalUrl);
        // Headers pass through HeaderEncoder before being added to the builder as a map.
        nativeEventBuilder.putAllHttpHeaders(HeaderEncoder.encode(this.headers));
        nativeEventBuilder.setHttpStatusCode(this.statusCode);
        // ByteString.copyFrom copies the array, so later changes to payload do not reach the built
        // event.
        nativeEventBuilder.setPayloadBytes(ByteString.copyFrom(this.payload));
    }

    @Override
    public final Collection getMeasurements() {
        return Collections.emptyList();
    }
}
