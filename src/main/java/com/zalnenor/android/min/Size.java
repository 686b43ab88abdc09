/*
 * Holds a width and height fixed at construction; both are public fields, so either can be read
 * directly.
 */
package com.zalnenor.android.min;

/**
 * Immutable width and height pair; only the width has a getter.
 */
public final class Size {
    public final int width;
    public final int height;
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
    public final int getWidth() {
        return width;
    }
}
