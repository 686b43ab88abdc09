package com.zalnenor.android.min;

import java.util.ArrayList;

public final class RequestBuilder
{
  public final String id;
  public final StaticResource source;
  public String title;
  /**
   * Fields keep these defaults until a caller assigns them; the three lists start empty.
   */
  public int minWidth = -5000;
  public int minHeight = -5000;
  public long startTime = -1L;
  public long endTime = -1L;
  public int priority = 1;
  public final ArrayList trackers = new ArrayList();
  public final ArrayList keywords = new ArrayList();
  public String tag;
  public final ArrayList extras = new ArrayList();
  
  public RequestBuilder(String paramString, StaticResource paramStaticResource)
  {
    this.id = paramString;
    this.source = paramStaticResource;
  }
  
  /**
   * The adders and setTag return this for chaining; duplicates and null are appended as given.
   */
  public final RequestBuilder addKeyword(String paramString)
  {
    this.keywords.add(paramString);
    return this;
  }
  
  public final RequestBuilder addTracker(String paramString)
  {
    this.trackers.add(paramString);
    return this;
  }
  
  public final RequestBuilder setTag(String paramString)
  {
    this.tag = paramString;
    return this;
  }
}
