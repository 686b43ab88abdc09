/*
 * Subtype of ValueProvider that types the macro value sources passed into verification sessions.
 */
package com.zalnenor.android.min;

public interface MacroSource extends ValueProvider {}
