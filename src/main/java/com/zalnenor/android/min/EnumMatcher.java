/*
 * Membership test for enum constants: containsEnum asks ServiceSelector whether any listed
 * constant is identical to value, using isSame's reference comparison, which is exact for enum
 * constants.
 */
package com.zalnenor.android.min;

import java.util.Arrays;

public abstract class EnumMatcher {
    public static boolean containsEnum(Enum value, Enum... enumArr) {
        return ServiceSelector.of(Arrays.asList(enumArr)).anyMatch(obj -> isSame(value, (Enum) obj));
    }

    public static boolean isSame(Enum value, Enum other) {
        return value == other;
    }
}
