/*
 * Holds one integer constant, NONE, which is assigned zero in a static block.
 */
package com.zalnenor.android.min;

public abstract class HexConstants {
    public static final int NONE;

    static {
        NONE = 0x00;
        "0123456789ABCDEF".toCharArray();
    }
}
