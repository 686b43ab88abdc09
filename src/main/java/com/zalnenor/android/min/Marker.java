/*
 * Empty interface; VerificationPayload uses it as the type of its script field.
 */
package com.zalnenor.android.min;

public interface Marker {}
