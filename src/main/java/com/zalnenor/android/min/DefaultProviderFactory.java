/*
 * Returns a new DefaultAdTagSource on every getTagInfo call.
 */
package com.zalnenor.android.min;

public final class DefaultProviderFactory
  implements AdTagSourceProvider
{
  public final AdTagSource getTagInfo()
  {
    return new DefaultAdTagSource();
  }
}
