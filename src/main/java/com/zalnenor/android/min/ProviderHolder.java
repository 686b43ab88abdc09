package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Iterator;

public final class ProviderHolder
  implements AdTagSourceProvider
{
  public AdTagSourceProvider provider = null;
  public final ArrayList pending = new ArrayList();
  
  /**
   * Each consumer queued in pending receives the new provider's source once, in insertion order,
   * and is then removed.
   */
  public final void setProvider(AdTagSourceProvider paramAdTagSourceProvider)
  {
    this.provider = paramAdTagSourceProvider;
    AdTagSource localAdTagSource = paramAdTagSourceProvider.getTagInfo();
    Iterator localIterator = this.pending.iterator();
    while (localIterator.hasNext())
    {
      EventConsumer localEventConsumer = (EventConsumer)localIterator.next();
      localEventConsumer.accept(localAdTagSource);
      localIterator.remove();
    }
  }
  
  public final AdTagSource getTagInfo()
  {
    // Until a provider is set, every call returns a new DefaultAdTagSource.
    AdTagSourceProvider localAdTagSourceProvider = this.provider;
    if (localAdTagSourceProvider != null) {
      return localAdTagSourceProvider.getTagInfo();
    }
    return new DefaultAdTagSource();
  }
}
