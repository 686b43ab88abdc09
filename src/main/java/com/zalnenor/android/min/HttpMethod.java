/*
 * The two HTTP verbs a request can use; ConsentPostRequest passes POST.
 */
package com.zalnenor.android.min;

public enum HttpMethod {
    GET,
    POST;

    HttpMethod() {
    }
}
