package com.zalnenor.android.min;

import java.util.Collection;
import java.util.Iterator;

public final class AdIdCollection
  implements TrackingParam
{
  public final Collection ids;
  
  public AdIdCollection(Collection paramCollection)
  {
    this.ids = paramCollection;
  }
  
  public final String getIdsString()
  {
    // An empty collection yields null, not an empty string.
    if (this.ids.isEmpty()) {
      return null;
    }
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = this.ids.iterator();
    while (localIterator.hasNext())
    {
      AdIdEntry localAdIdEntry = (AdIdEntry)localIterator.next();
      // Each entry renders as key, space, value, joined by commas with no trailing comma, e.g. "a
      // 1,b 2".
      localStringBuilder.append(localAdIdEntry.key + " " + localAdIdEntry.value);
      if (localIterator.hasNext()) {
        localStringBuilder.append(",");
      }
    }
    return localStringBuilder.toString();
  }
  
  public final String getIdType()
  {
    return "UNIVERSALADID";
  }
}
