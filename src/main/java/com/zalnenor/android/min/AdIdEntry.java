package com.zalnenor.android.min;

public final class AdIdEntry
{
  public final String key;
  public final String value;
  
  /**
   * A null or empty key or value becomes "unknown", so equals and hashCode never meet null.
   */
  public AdIdEntry(String paramString1, String paramString2)
  {
    if ((paramString1 == null) || (paramString1.length() == 0)) {
      paramString1 = "unknown";
    }
    this.key = paramString1;
    if ((paramString2 == null) || (paramString2.length() == 0)) {
      paramString2 = "unknown";
    }
    this.value = paramString2;
  }
  
  public final boolean equals(Object paramObject)
  {
    if (this == paramObject) {
      return true;
    }
    if (paramObject != null)
    {
      Class localClass = paramObject.getClass();
      if (AdIdEntry.class == localClass)
      {
        AdIdEntry localAdIdEntry = (AdIdEntry)paramObject;
        if (!this.key.equals(localAdIdEntry.key)) {
          return false;
        }
        return this.value.equals(localAdIdEntry.value);
      }
    }
    return false;
  }
  
  public final int hashCode()
  {
    // Key hash times 31 plus value hash, matching the key-then-value comparison in equals.
    int i = this.key.hashCode();
    return this.value.hashCode() + i * 31;
  }
}
