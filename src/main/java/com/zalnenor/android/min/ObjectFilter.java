/*
 * Single-method predicate over untyped objects; VerificationMapper uses it to filter resource
 * lists.
 */
package com.zalnenor.android.min;

public interface ObjectFilter {
    boolean matches(Object obj);
}
