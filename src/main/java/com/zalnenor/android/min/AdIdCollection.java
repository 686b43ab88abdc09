/*
 * Wraps a collection of AdIdEntry items as a TrackingParam and joins them into one string under a
 * fixed id type.
 */
package com.zalnenor.android.min;

import java.util.Collection;
import java.util.Iterator;

public final class AdIdCollection
  implements TrackingParam
{
  public final Collection ids;
  
  public AdIdCollection(Collection ids)
  {
    this.ids = ids;
  }
  
  public final String getIdsString()
  {
    // An empty collection yields null rather than an empty string.
    if (this.ids.isEmpty()) {
      return null;
    }
    StringBuilder builder = new StringBuilder();
    Iterator iterator = this.ids.iterator();
    // Each entry becomes a "key value" pair, and pairs are joined by commas with no trailing
    // comma, so (a,1),(b,2) gives "a 1,b 2".
    while (iterator.hasNext())
    {
      AdIdEntry entry = (AdIdEntry)iterator.next();
      builder.append(entry.key + " " + entry.value);
      if (iterator.hasNext()) {
        builder.append(",");
      }
    }
    return builder.toString();
  }
  
  public final String getIdType()
  {
    return "UNIVERSALADID";
  }
}
