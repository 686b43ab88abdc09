/*
 * Mutable builder holding an id, a StaticResource and optional request fields; addKeyword,
 * addTracker and setTag return this for chaining.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;

public final class RequestBuilder
{
  public final String id;
  public final StaticResource source;
  public String title;
  /**
   * The size and time fields start at these constant defaults, and priority at 1, until they are
   * assigned directly.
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
  
  public RequestBuilder(String id, StaticResource source)
  {
    this.id = id;
    this.source = source;
  }
  
  public final RequestBuilder addKeyword(String keyword)
  {
    // Keywords and trackers keep their insertion order and any duplicates.
    this.keywords.add(keyword);
    return this;
  }
  
  public final RequestBuilder addTracker(String tracker)
  {
    this.trackers.add(tracker);
    return this;
  }
  
  public final RequestBuilder setTag(String tag)
  {
    this.tag = tag;
    return this;
  }
}
