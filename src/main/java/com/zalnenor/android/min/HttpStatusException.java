/*
 * Exception carrying an HTTP status both in statusCode and in its message, formatted with the
 * default locale: 404 with "not found" gives "HttpException: 404; not found". TagRequestTask
 * checks statusCode for 404 and 451.
 */
package com.zalnenor.android.min;

import java.io.IOException;
import java.util.Locale;

public final class HttpStatusException extends Exception {
    public final int statusCode;

    public HttpStatusException(int statusCode, String message, IOException cause) {
        super(String.format(Locale.getDefault(), "HttpException: %d; %s", Integer.valueOf(statusCode), message), cause);
        this.statusCode = statusCode;
    }
}
