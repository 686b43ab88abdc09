/*
 * Holds a replaceable AdTagSourceProvider and queues consumers that wait for a tag source until a
 * provider is set.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Iterator;

public final class ProviderHolder
  implements AdTagSourceProvider
{
  public AdTagSourceProvider provider = null;
  public final ArrayList pending = new ArrayList();
  
  public final void setProvider(AdTagSourceProvider provider)
  {
    this.provider = provider;
    // The tag source is fetched once, and the same instance goes to each queued consumer; each
    // consumer is removed after it runs, so one setProvider call reaches it at most once.
    AdTagSource tagSource = provider.getTagInfo();
    Iterator iterator = this.pending.iterator();
    while (iterator.hasNext())
    {
      EventConsumer consumer = (EventConsumer)iterator.next();
      consumer.accept(tagSource);
      iterator.remove();
    }
  }
  
  public final AdTagSource getTagInfo()
  {
    AdTagSourceProvider current = this.provider;
    if (current != null) {
      return current.getTagInfo();
    }
    // Without a provider, a new DefaultAdTagSource is returned on each call.
    return new DefaultAdTagSource();
  }
}
