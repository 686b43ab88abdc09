/*
 * Rebuilds ad data with its tracker lists screened against the tag config's allow and deny lists.
 * createAdWrapper copies each per-event tracker list and drops the keys that filterVerdict
 * rejects. Every other field of the ad data passes through unchanged into a new NativeTagData.
 * Rejected keys are reported to the rejection sink as they are dropped.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public final class TagFilter implements ResponseTransformer {
  public final EventConsumer<VastEventKey> rejectionSink;

  public TagFilter(EventConsumer<VastEventKey> rejectionSink) {
    this.rejectionSink = rejectionSink;
  }

  public final VastEventKey filterVerdict(
      List<String> whitelist,
      List<String> blacklist,
      VastEventKey verdict) {
    // A key survives only if IdMatcher accepts its id against both the whitelist and the
    // blacklist; a rejected key goes to the sink, and null tells the caller to remove it.
    boolean ok =
        IdMatcher.<String>inList(verdict.id, whitelist)
            && IdMatcher.<String>notInList(verdict.id, blacklist);
    if (!ok) {
      rejectionSink.accept(verdict);
    }
    return (ok) ? verdict : null;
  }

  @Override
  public final NativeTagData apply(Tags$GetNativeTagResponse t, AdData o) {
    return createAdWrapper(t, o);
  }

  public final NativeTagData createAdWrapper(
      Tags$GetNativeTagResponse response,
      AdData data) {
    List<String> termVastTrackerWhitelist =
        response.getTag().getConfig().getVastTrackerWhitelistList();
    List<String> termVastTrackerBlacklist =
        response.getTag().getConfig().getVastTrackerBlacklistList();

    Mapper f =
        (ErrorMessageFunction<VastEventKey, VastEventKey>) (t) ->
            filterVerdict(termVastTrackerWhitelist, termVastTrackerBlacklist, t);

    HashMap<AdMedia, List<VastEventKey>> r = new HashMap();
    for (Map.Entry<?, ?> e : ((Map<?, ?>) data.getFailuresByMedia()).entrySet()) {
      // Working on a copy leaves the source ad data's lists untouched, and the ListIterator allows
      // entries to be removed or replaced in place while walking the list.
      ArrayList<VastEventKey> copy = new ArrayList((Collection) e.getValue());
      r.put((AdMedia) e.getKey(), copy);
      ListIterator<VastEventKey> it = copy.listIterator();
      while (it.hasNext()) {
        VastEventKey ee = (VastEventKey) f.apply(it.next());
        if (ee == null) {
          it.remove();
        } else {
          // Each kept key is replaced by a new VastEventKey built from its type, id and variant.
          it.set(new VastEventKey(ee.type, ee.id, ee.variant));
        }
      }
    }
    return new NativeTagData(
        r,
        data.getMediaFiles(),
        data.getCompanions(),
        data.getClickUrl(),
        data.getDelay(),
        data.getDuration(),
        data.getCreativeId(),
        data.getImpressionUrls(),
        data.getVastXml(),
        data.getIconIds());
  }
}
