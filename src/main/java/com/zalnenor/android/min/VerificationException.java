/*
 * Checked exception for a verification vendor failure, holding the vendor and a numeric code; the
 * message includes the vendor's name, so vendor must be non-null.
 */
package com.zalnenor.android.min;

public final class VerificationException extends Exception {
    public final VerificationVendor vendor;
    public final int          errorCode;

    public VerificationException(String message, VerificationVendor vendor, int errorCode, Throwable cause) {
        super("Verification Error: " + message + " (vendor: " + vendor.name + ")", cause);
        this.vendor = vendor;
        this.errorCode = errorCode;
    }
}
