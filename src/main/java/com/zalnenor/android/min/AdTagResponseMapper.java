/*
 * Converts a native tag response and its parsed AdData into a NativeTagData by copying the ad
 * fields across unchanged. For interstitial and standalone ads, the duration slot is instead
 * overwritten with a skip value derived from the tag's skippable config.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$TagConfig;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdTagResponseMapper implements ResponseTransformer {

    @Override
    public final Object apply(final Object response, final Object adTagObj) {
        Tags$GetNativeTagResponse tagResponse = (Tags$GetNativeTagResponse) response;
        AdData adTag = (AdData) adTagObj;

        Map clickOuts = adTag.getClickoutFormats();
        List icons = adTag.getIcons();
        List companions = adTag.getCompanions();
        String clickUrl = adTag.getClickUrl();
        long delay = adTag.getDelay();

        long duration = adTag.getDuration();
        String creativeId = adTag.getCreativeId();
        Collection impressionUrls = adTag.getImpressionUrls();
        String vastXml = adTag.getVastXml();
        Set iconIds = adTag.getIconIds();
        final AdType adType = tagResponse.getTag().getAdType();
        // For any other ad type the value passed on is the tag's plain duration.
        if (EnumMatcher.containsEnum(adType, new AdType[]{AdType.AdTypeInterstitial, AdType.AdTypeStandalone})) {
            duration = adTag.getDuration();
            Models$TagConfig config = tagResponse.getTag().getConfig();
            // 1: skippable after the configured offset, 2: always skippable
            int ordinal = config.getSkippableMode().ordinal();
            // Modes other than 1 and 2 leave duration at the tag's full duration.
            if (ordinal == 1) {
                try {
                    // A percentage offset is taken of the tag's duration.
                    duration = VastUtils.parseTimeOrPercent(config.getSkippableOffset(), adTag.getDuration());
                } catch (InvalidVastFormatException e) {
                    // An offset that cannot be parsed yields -1, the same value as mode 2.
                    duration = -1;
                }
            } else if (ordinal == 2) {
                duration = -1;
            }
        }

        // For interstitial and standalone ads the sixth argument therefore carries a skip value,
        // not a playback length.
        return new NativeTagData(clickOuts, icons, companions, clickUrl, delay, duration, creativeId,
                impressionUrls, vastXml, iconIds);
    }
}
