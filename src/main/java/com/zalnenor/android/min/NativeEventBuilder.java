/*
 * Builds a Models$NativeEvent protobuf message field by field. Every setter first calls
 * copyOnWrite and then writes one field of the wrapped instance, so a message already produced by
 * build() is not changed by later calls. Some setters return the builder for chaining while others
 * return nothing, so a chain must end at a void setter.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$NativeEvent;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public final class NativeEventBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {

    /**
     * Every field holds its default value until a setter writes it.
     */
    public NativeEventBuilder() {
        super(Models$NativeEvent.DEFAULT_INSTANCE);
    }

    public final NativeEventBuilder setAdType(AdType adType) {
        // copyOnWrite must come before each write; without it, the field change could reach a
        // message already returned by build().
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setAdType(adType);
        return this;
    }

    public final NativeEventBuilder setConsentIabGpp(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setConsentIabGpp(value);
        return this;
    }

    public final NativeEventBuilder setConsentIabtcf(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setConsentIabtcf(value);
        return this;
    }

    /**
     * Returns nothing, unlike the chainable setters above, so it has to be called as its own
     * statement.
     */
    public final void setCustomLabel(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setCustomLabel(value);
    }

    public final void setCustomRevenueCurrency(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setCustomRevenueCurrency(value);
    }

    /**
     * Sets the error text only; the reason and the causes are written separately by setErrorReason
     * and addAllErrorCauses.
     */
    public final void setErrorMessage(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setErrorMessage(value);
    }

    public final NativeEventBuilder setKlass(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setKlass(value);
        return this;
    }

    public final void setMediaFileType(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setMediaFileType(value);
    }

    public final void setOriginalUrl(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setOriginalUrl(value);
    }

    /**
     * setPayload and setPayloadBytes write the same field, and the later call wins.
     */
    public final void setPayload(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setPayload(value);
    }

    public final NativeEventBuilder setPlacementGroupId(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setPlacementGroupId(value);
        return this;
    }

    public final NativeEventBuilder setPlacementId(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setPlacementId(value);
        return this;
    }

    public final void setRewiredKlass(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setRewiredKlass(value);
    }

    public final void setSessionId(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setSessionId(value);
    }

    public final NativeEventBuilder setTagId(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setTagId(value);
        return this;
    }

    public final NativeEventBuilder setTagRequestId(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setTagRequestId(value);
        return this;
    }

    public final void setTrackerKlass(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setTrackerKlass(value);
    }

    public final void setUrl(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setUrl(value);
    }

    /**
     * Stores the long as given; no clock is read here, so the caller supplies the time.
     */
    public final void setClientCreatedAt(long value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setClientCreatedAt(value);
    }

    /**
     * Returns the builder; the duration is stored as the given int with no unit conversion.
     */
    public final NativeEventBuilder setCreativeDuration(int value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setCreativeDuration(value);
        return this;
    }

    /**
     * The amount is an int; its currency is a separate field written by setCustomRevenueCurrency.
     */
    public final void setCustomRevenue(int value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setCustomRevenue(value);
    }

    public final void setHttpStatusCode(int value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setHttpStatusCode(value);
    }

    public final void setOffset(int value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setOffset(value);
    }

    public final NativeEventBuilder setClientRequestCycleId(String value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setClientRequestCycleId(value);
        return this;
    }

    /**
     * Returns the builder, but setGeolocationLongitude does not, so a chain that sets both must
     * end with the longitude call.
     */
    public final NativeEventBuilder setGeolocationLatitude(double value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setGeolocationLatitude(value);
        return this;
    }

    public final void setGeolocationLongitude(double value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setGeolocationLongitude(value);
    }

    public final void setConnectivity(int value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setConnectivity(value);
    }

    public final void setVisible(boolean value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setVisible(value);
    }

    public final void addAllErrorCauses(ArrayList value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).addAllErrorCauses(value);
    }

    public final void setErrorReason(ErrorReason value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setErrorReason(value);
    }

    /**
     * Returns the builder, so it can sit in the same chain as setGeolocationLatitude.
     */
    public final NativeEventBuilder setGeolocationAccuracy(double value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setGeolocationAccuracy(value);
        return this;
    }

    /**
     * Writes straight into the instance's mutable header map: keys already present take the new
     * value, and other existing entries stay.
     */
    public final void putAllHttpHeaders(HashMap value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).getMutableHttpHeadersMap().putAll(value);
    }

    public final void setPayloadBytes(ByteString value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setPayloadBytes(value);
    }

    public final void setReportingShouldSample(boolean value) {
        this.copyOnWrite();
        ((Models$NativeEvent) this.instance).setReportingShouldSample(value);
    }
}
