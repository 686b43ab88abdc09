/*
 * Declares an empty final class with no members.
 */
package com.zalnenor.android.min;

public final class EmptyHolder {
}
