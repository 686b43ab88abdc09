/*
 * Loads and shows a Google Mobile Ads rewarded ad on top of the RewardedVideoAd base class.
 * loadInternal sets global MobileAds state (mute and the child-directed tag), builds an AdRequest
 * from consent and targeting data, and starts an asynchronous load. The load callback stores the
 * RewardedAd and attaches server-side verification options, full-screen callbacks and a paid-event
 * listener before reporting success. showInternal then displays the stored ad, and unloadInternal
 * detaches its callback and drops it. The rewardedAd field is the state these steps share.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
import com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.TargetingInformation

class AdMobRewardedVideo : RewardedVideoAd() {

    /**
     * Set only by the load callback and cleared by unloadInternal, so showInternal and
     * getAdditionalInfo see null until a load has succeeded.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Returns true as soon as the request is sent, and the real outcome arrives later through the
     * load callback. The placement is the second colon-separated field when there is one, so
     * "app:placement" yields "placement", while a bare "placement" is used whole.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        val parts = adId.split(":").toTypedArray()
        val placementId = if (parts.size >= 2) parts[1] else parts[0]

        MobileAds.initialize(this.activity)

        MobileAds.setAppMuted(isMuteVideoAds())

        val currentRequestConfiguration = MobileAds.getRequestConfiguration()

        val tagForChildDirected = if (ChildNetworkStopList.isChildDirected) {
            TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
        } else {
            TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
        }

        // Building from the current configuration keeps the other global settings and changes only
        // the child-directed tag.
        val requestConfiguration = currentRequestConfiguration.toBuilder()
            .setTagForChildDirectedTreatment(tagForChildDirected)
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        // The application context is used for loading, while showing later uses the activity.
        RewardedAd.load(
            activity.applicationContext,
            placementId,
            getAdRequest(targetingInformation),
            createRewardedAdLoadCallback()
        )

        return true
    }

    /**
     * Starts from a builder with a fixed request agent, then adds consent extras, keywords and
     * content URLs when present.
     */
    private fun getAdRequest(targetingInformation: TargetingInformation?): AdRequest {
        val builder = AdRequest.Builder()
            .setRequestAgent("gravite")

        // The extras are added only when consent is required, the consent string is not version 2,
        // and this network's consent is WITHHELD; otherwise the request carries no such extras.
        if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 && ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD) {
            // request non-personalized ads and restricted data processing
            val extras = Bundle()
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        targetingInformation?.let { targetingInformation ->
            // user data
            targetingInformation.userTargeting?.let { userTargeting ->
                userTargeting.keywords?.let { keywords ->
                    for (keyword in keywords) {
                        builder.addKeyword(keyword)
                    }
                }
            }

            // keywords
            targetingInformation.keywordTargetingMap?.let { keywordMap ->
                for (list in keywordMap.values) {
                    for (keyword in list) {
                        builder.addKeyword(keyword)
                    }
                }
            }

            // content urls
            if (targetingInformation.multiContentTargetingUrls != null) {
                builder.setNeighboringContentUrls(targetingInformation.multiContentTargetingUrls!!)
            } else {
                val contentTargetingUrl = targetingInformation.contentTargetingUrl
                if (contentTargetingUrl != null) {
                    builder.setContentUrl(contentTargetingUrl)
                }
            }
        }

        return builder.build()
    }

    override fun unloadInternal() {
        // Clearing the callback first stops later full-screen events of the old ad from reaching
        // this instance's listener.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
    }

    private fun createRewardedAdLoadCallback(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            override fun onAdLoaded(loadedAd: RewardedAd) {
                super.onAdLoaded(loadedAd)
                // The ad is stored before the listener is notified, so a show that the
                // notification triggers can find it.
                rewardedAd = loadedAd

                // Set SSV options right after ad was loaded
                info?.let { info ->
                    val optionsBuilder = ServerSideVerificationOptions.Builder()
                    info.customString?.let { customString ->
                        optionsBuilder.setCustomData(customString)
                    }
                    optionsBuilder.setUserId(info.userId)
                    rewardedAd?.setServerSideVerificationOptions(optionsBuilder.build())
                }

                rewardedAd?.fullScreenContentCallback = createFullScreenContentCallback()

                notifyListenerThatAdWasLoaded()

                rewardedAd?.setOnPaidEventListener { adValue ->
                    val cpm = adValue.valueMicros.toDouble() / 1000.0 // valueMicros is in normal value multiplied by 1e6
                    val currencyCode = adValue.currencyCode
                    val precisionType = GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                    notifyListenerNetworkImpression(AATKitNetworkImpression(cpm, currencyCode, precisionType))
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    override fun showInternal(): Boolean {
        // Returns false without showing when no ad is loaded, and a fresh reward listener is
        // created for each show.
        if (rewardedAd != null) {
            rewardedAd?.show(activity, createOnUserEarnedRewardListener())
            return true
        }
        return false
    }

    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener {
        return OnUserEarnedRewardListener { rewardItem: RewardItem ->
            val rewardType = rewardItem.type
            // The numeric amount is passed as text, so an amount of 10 becomes "10".
            val rewardCount = rewardItem.amount.toString() + ""
            notifyListenerThatUserEarnedIncentive(AATKitReward(rewardType, rewardCount))
        }
    }

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                // Pause is reported before shown.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Show failures are reported through the failed-to-load notification.
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    override fun getAdditionalInfo(): String {
        // Yields "responseId:null" when there is no loaded ad or it has no response info.
        var responseId: String? = null
        val responseInfo = rewardedAd?.responseInfo
        if (responseInfo != null) {
            responseId = responseInfo.responseId
        }
        return "responseId:$responseId"
    }
}
