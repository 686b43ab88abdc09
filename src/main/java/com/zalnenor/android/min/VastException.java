/*
 * Base for VAST errors. Subclasses give a numeric error code, and getMessage combines the class
 * name, the message, any cause and that code.
 */
package com.zalnenor.android.min;

import java.util.HashSet;

abstract public class VastException extends Exception {
    public VastException(String msg) {
        super(msg, null);
    }

    public VastException(String msg, Throwable thr) {
        super(msg, thr);
    }

    /**
     * Example: a subclass with code 300 and no cause produces its simple class name, ": ", the
     * message, then a line "VAST ERROR CODE: 300".
     */
    @Override
    public final String getMessage() {
        final StringBuilder ret = new StringBuilder();
        ret.append(getClass().getSimpleName());
        ret.append(": ");
        ret.append(super.getMessage());
        if (getCause() != null) {
            ret.append("\ncaused by: ");
            ret.append(getCause().toString());
        }
        ret.append("\nVAST ERROR CODE: ");
        ret.append(getErrorCode());
        return ret.toString();
    }

    public abstract int getErrorCode();

    public String description;
    /**
     * Mutable set created empty for each exception; this class neither reads nor fills it.
     */
    public final HashSet trackingEvents = new HashSet<>();
}
