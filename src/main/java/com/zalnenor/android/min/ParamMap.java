/*
 * Raw HashMap subtype with no added behavior, giving parameter maps their own named type.
 */
package com.zalnenor.android.min;

import java.util.HashMap;

public final class ParamMap extends HashMap {

}
