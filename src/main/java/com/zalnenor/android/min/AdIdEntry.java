/*
 * Immutable key/value pair whose null or empty parts become "unknown", compared by value.
 */
package com.zalnenor.android.min;

public final class AdIdEntry
{
  public final String key;
  public final String value;
  
  public AdIdEntry(String key, String value)
  {
    // Normalising here keeps both fields non-null, which equals and hashCode rely on.
    if ((key == null) || (key.length() == 0)) {
      key = "unknown";
    }
    this.key = key;
    if ((value == null) || (value.length() == 0)) {
      value = "unknown";
    }
    this.value = value;
  }
  
  public final boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj != null)
    {
      Class objClass = obj.getClass();
      if (AdIdEntry.class == objClass)
      {
        AdIdEntry other = (AdIdEntry)obj;
        if (!this.key.equals(other.key)) {
          return false;
        }
        return this.value.equals(other.value);
      }
    }
    return false;
  }
  
  public final int hashCode()
  {
    int keyHash = this.key.hashCode();
    // The result is the value hash plus 31 times the key hash: key "a" (97) and value "b" (98)
    // give 98 + 3007 = 3105.
    return this.value.hashCode() + keyHash * 31;
  }
}
