/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.zalnenor.android.min;

public interface AdMarker {}
