/*
 * The one-argument transformer ErrorUtils uses to read messages from error causes.
 */
package com.zalnenor.android.min;

public interface ErrorMessageFunction extends ResponseTransformer2 {}
