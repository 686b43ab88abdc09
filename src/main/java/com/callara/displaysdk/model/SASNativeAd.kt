package com.callara.displaysdk.model

import com.callara.displaysdk.exception.SASInvalidAdException

/**
 * Class representing a native ad.
 *
 * getters:
 * @property title Ad title.
 * @property body Ad body text.
 * @property callToAction CTA text.
 * @property advertiser Advertiser name text.
 * @property rating Rating value in Double format. Usually the value is set between 0 and 5.
 * This value is set to null if there is no rating.
 * @property iconImageUrl URL used to get the Ad icon picture.
 * @property iconImageWidth Width of the icon picture.
 * @property iconImageHeight Height of the icon picture.
 * @property coverImageUrl URL used to get the Ad cover/main picture.
 * @property coverImageWidth Width of the cover/main picture.
 * @property coverImageHeight Height of the cover/main picture.
 */
data class SASNativeAd(
        val title: String?,
        val body: String?,
        val callToAction: String?,
        val advertiser: String?,
        val rating: Double?,
        val iconImageUrl: String?,
        val iconImageWidth: Int?,
        val iconImageHeight: Int?,
        val coverImageUrl: String?,
        val coverImageWidth: Int?,
        val coverImageHeight: Int?
) {
    companion object {
        /**
         * Create a native ad object from an Ad parameter.
         * If the Ad Format Type is different from "NATIVE_AD" then it will throw a SASInvalidAdException.
         */
        @Throws(SASInvalidAdException::class)
        fun createNativeAd(ad: SASAd): SASNativeAd {
            // Only NATIVE_AD passes. Any other format throws before any native field is read.
            if (ad.formatType != SASAdFormatType.NATIVE_AD) {
                throw SASInvalidAdException("${SASAdFormatType.NATIVE_AD} format is expected but ${ad.formatType} ad format was received")
            }
            // Fields are copied unchanged, so nulls stay null and the rating range is not checked.
            return SASNativeAd(
                    ad.nativeAdTitle,
                    ad.nativeAdBody,
                    ad.nativeAdCallToAction,
                    ad.nativeAdAdvertiser,
                    ad.nativeAdRating,
                    ad.nativeAdIconImageUrl,
                    ad.nativeAdIconImageWidth,
                    ad.nativeAdIconImageHeight,
                    ad.nativeAdCoverImageUrl,
                    ad.nativeAdCoverImageWidth,
                    ad.nativeAdCoverImageHeight
            )
        }
    }

    /**
     * @suppress
     */
    fun getNativeAdAssets(): SASNativeAdAssets {
        // Arguments are positional, so their order must follow the SASNativeAdAssets constructor.
        return SASNativeAdAssets(
                this.title,
                this.body,
                this.callToAction,
                this.advertiser,
                this.rating,
                if (iconImageUrl != null) {
                    // An icon asset is built only when a URL exists. Its width and height are
                    // passed through and may still be null, and the first argument is always null
                    // here.
                    SASNativeAdAssets.ViewAsset(
                            null,
                            this.iconImageUrl,
                            this.iconImageWidth,
                            this.iconImageHeight
                    )
                } else {
                    // Without a URL the icon is dropped entirely, even if a width or height was
                    // set.
                    null
                },
                if (coverImageUrl != null) {
                    // The cover follows the icon's rule: this asset exists only when its URL is
                    // non-null.
                    SASNativeAdAssets.ViewAsset(
                            null,
                            this.coverImageUrl,
                            this.coverImageWidth,
                            this.coverImageHeight
                    )
                } else {
                    null
                }
        )
    }
}
