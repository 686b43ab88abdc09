/*
 * Wraps a ParamMap of header names to value lists. Names are lower-cased when stored and when
 * looked up, so reads ignore case. Equality and hash are those of the entries.
 */
package com.zalnenor.android.min;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HeaderMap {
  public final ParamMap entries = new ParamMap();

  public HeaderMap(final Map entriesMap) {
    for (final Map.Entry stringListEntry : (Set<Map.Entry>) entriesMap.entrySet()) {
      // Entries with a null key are dropped, since lower-casing them would throw.
      if (stringListEntry.getKey() != null) {
        // Header names are stored lower-case
        entries.put(((String) stringListEntry.getKey()).toLowerCase(), (List) stringListEntry.getValue());
      }
    }
  }

  public HeaderMap() {
  }

  public String getFirstValue(String key) {
    // Both an absent name and an empty list yield null. For a repeated header, only the first
    // value is returned.
    List values = (List) entries.get(key.toLowerCase());
    return values != null && !values.isEmpty()
        ? (String) values.get(0)
        : null;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if ((o != null) && (HeaderMap.class == o.getClass())) {
      return this.entries.equals(((HeaderMap) o).entries);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return this.entries.hashCode();
  }
}
