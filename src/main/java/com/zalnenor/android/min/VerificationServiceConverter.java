/*
 * Maps the integers stored in a repeated verification-services field to enum constants: 0, 1 and 2
 * give the known services, and any other number, such as 7, gives UNRECOGNIZED instead of failing.
 */
package com.zalnenor.android.min;

import com.google.protobuf.Internal;

public final class VerificationServiceConverter implements Internal.ListAdapter.Converter {

    @Override
    public final Object convert(Object number) {
        int number2 = (Integer) number;

        switch (number2) {
            case 0:
                return VerificationService.VerificationServiceUnknown;
            case 1:
                return VerificationService.VerificationServiceMoat;
            case 2:
                return VerificationService.VerificationServiceOpenMeasurement;
        }
        return VerificationService.UNRECOGNIZED;
    }
}
