/*
 * URL pair named "ERRORCODE" whose value is the integer's decimal text, so 405 becomes "405".
 */
package com.zalnenor.android.min;

public final class ErrorCodeParam extends UrlPair {
    public ErrorCodeParam(int i) {
        super("ERRORCODE", String.valueOf(i));
    }
}
