/*
 * Error for an invalid argument value, carrying its name and value, with the invalid-argument
 * reason and error code 2.
 */
package com.zalnenor.android.min;

public final class InvalidArgumentError extends AdException {
    public InvalidArgumentError(String argumentName, String argumentValue) {
        super(argumentName, null, argumentValue, null, null, null, 900);
    }

    @Override
    public final ErrorReason getReason() {
        return ErrorReason.ErrorReasonInvalidArgument;
    }

    @Override
    public final int getErrorCode() {
        return 2;
    }
}
