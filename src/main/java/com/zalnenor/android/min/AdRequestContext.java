/*
 * Immutable bundle of one ad request's index, tag response, tag configuration and tag source, read
 * by renderers such as ImageAdPresenter.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public class AdRequestContext
{
  public final int adIndex;
  public final AdTagSource provider;
  public final AdData tagConfig;
  public final Tags$GetNativeTagResponse tagResponse;
  
  public AdRequestContext(int adIndex, Tags$GetNativeTagResponse tagResponse, AdData tagConfig, AdTagSource provider)
  {
    this.adIndex = adIndex;
    this.tagResponse = tagResponse;
    this.tagConfig = tagConfig;
    this.provider = provider;
  }
  
  public Tags$GetNativeTagResponse getTagResponse()
  {
    return this.tagResponse;
  }
}
