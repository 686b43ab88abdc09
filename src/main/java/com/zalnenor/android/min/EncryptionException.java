/*
 * Checked exception for a failed encryption; it keeps the cause but always reports the fixed
 * message "unable to encrypt message", whatever the cause says.
 */
package com.zalnenor.android.min;

public final class EncryptionException extends Exception {
    public EncryptionException(Throwable cause) {
        super(cause);
    }

    @Override
    public final String getMessage() {
        return "unable to encrypt message";
    }
}
