/*
 * Empty abstract base type that declares no members or behavior of its own.
 */
package com.zalnenor.android.min;

public abstract class AdComponent {
}
