package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;
import com.google.protobuf.ByteString;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

/**
 * Verbose report of one tracker HTTP response: URL, headers, status and raw body. It adds no
 * measurements.
 */
public final class VerboseTrackerResponse extends TagEventBase {
    public final HeaderMap trackerStore;
    public final URI trackerUri;
    public final String trackerId;
    public final String tagSource;
    public final byte[] payload;
    public final int statusCode;

    public VerboseTrackerResponse(String str, String str2, Tags$GetNativeTagResponse response, AdTagSource adTagSource, HeaderMap headerMap, URI uri, String str3, String str4, byte[] bArr, int i) {
        super(str, str2, response, adTagSource, null, 0, 0);
        this.trackerStore = headerMap;
        this.trackerUri = uri;
        this.trackerId = str3;
        this.tagSource = str4;
        this.payload = bArr;
        this.statusCode = i;
    }

    @Override
    public final void addErrorReporter(NativeEventBuilder nativeEventBuilder) {
        super.addErrorReporter(nativeEventBuilder);
        nativeEventBuilder.setEventName("verbose_vast_tracker_response");
        nativeEventBuilder.setTrackerKlass(this.tagSource);
        nativeEventBuilder.setUrl(this.trackerUri.toString());
        // trackerId fills the original-URL field and tagSource the tracker class field.
        nativeEventBuilder.setOriginalUrl(this.trackerId);
        nativeEventBuilder.putAllHttpHeaders(HeaderEncoder.encode(this.trackerStore));
        nativeEventBuilder.setHttpStatusCode(this.statusCode);
        // copyFrom copies the bytes into the event, so payload must be non-null.
        nativeEventBuilder.setPayloadBytes(ByteString.copyFrom(this.payload));
    }

    @Override
    public final Collection getMeasurements() {
        return Collections.emptyList();
    }
}
