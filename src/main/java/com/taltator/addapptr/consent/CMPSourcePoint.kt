/*
 * Connects the Sourcepoint SDK's GDPR campaign to the CMPImplementation contract. Construction
 * checks that the SDK classes resolve, reports success, then loads the message through a lazily
 * built SpConsentLib that uses the lazy config and the inner LocalClient. LocalClient stores the
 * view the SDK delivers in cmpUI. It shows the view at once if a show was requested, and otherwise
 * tells the delegate that UI is needed so that showIfNeeded can show the stored view later. The
 * tryingToShowCMP flag decides whether errors count as show or load failures. GDPR grants are
 * reduced to a ManagedConsentState.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import android.view.View
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.internal.CMPImplementation
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.creation.delegate.spConsentLibLazy
import com.sourcepoint.cmplibrary.data.network.util.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import org.json.JSONObject

@Suppress("unused")
internal class CMPSourcePoint(
    activity: Activity, accountId: Int, propertyId: Int, propertyName: String, private val pmId: String
) : CMPImplementation() {
    companion object {
        private const val MORE_PARTNERS_STRING_KEY = "IABTCF_AddtlConsent"
    }
    private var cmpUI: View? = null
    /**
     * Set when a display is requested and cleared when the UI finishes. It routes onUIReady and
     * onError.
     */
    private var tryingToShowCMP = false
    private var delegate: CMPDelegate? = null

    /**
     * Configuration for the Source Point SDK
     */
    private val cmpConfig: SpConfig by lazy {
        config {
            setAccountId(accountId)
            setPropertyId(propertyId)
            setPropertyName(propertyName)
            setMessLanguage(MessageLanguage.ENGLISH)
            +CampaignType.GDPR
        }
    }

    /**
     * Created on first use, in init's loadMessage. The inner lazy is forced at once with .value,
     * and the activity passed to the constructor is captured here.
     */
    private val spConsentLib: SpConsentLib by lazy {
        spConsentLibLazy {
            setActivity(activity)
            setSpClient(LocalClient())
            setSpConfig(cmpConfig)
        }.value
    }

    init {
        val requiredClasses = arrayOf(
            "com.sourcepoint.cmplibrary.SpClient",
            "com.sourcepoint.cmplibrary.NativeMessageController",
            "com.sourcepoint.cmplibrary.model.exposed.SpConfig"
        )
        if (checkRequiredClasses(*requiredClasses)) {
            onSuccessfulInitialization()
            // Success is reported before loading, so load callbacks arrive after
            // onSuccessfulInitialization.
            spConsentLib.loadMessage()
        }
    }

    override fun showIfNeeded(activity: Activity) {
        // Does nothing while no view has been delivered, and in that case no failure is reported.
        cmpUI?.let {
            tryingToShowCMP = true
            spConsentLib.showView(it)
        }
    }

    override fun editConsent(activity: Activity) {
        // The flag is set first so that the privacy manager view is shown as soon as onUIReady
        // delivers it, and so that errors are reported as show failures.
        tryingToShowCMP = true
        spConsentLib.loadPrivacyManager(pmId, PMTab.DEFAULT, CampaignType.GDPR)
    }

    override fun setDelegate(delegate: CMPDelegate) {
        this.delegate = delegate
    }

    override fun reload(activity: Activity) {
    }

    inner class LocalClient : SpClient {
        override fun onUIFinished(view: View) {
            // Clearing both fields means the next onUIReady is treated as a fresh load rather than
            // a pending show.
            tryingToShowCMP = false
            cmpUI = null
            spConsentLib.removeView(view)
        }

        override fun onUIReady(view: View) {
            cmpUI = view
            if (tryingToShowCMP) {
                spConsentLib.showView(view)
            } else {
                delegate?.CMPNeedsUI()
            }
        }

        override fun onError(error: Throwable) {
            if (tryingToShowCMP) {
                delegate?.onCMPFailedToShow(error.toString())
            } else {
                delegate?.onCMPFailedToLoad(error.toString())
            }
        }

        override fun onConsentReady(consent: SPConsents) {
            consent.gdpr?.consent?.grants?.let { grants ->
                val accepted = grants.filterValues { it.granted }
                val rejected = grants.filterValues { !it.granted }

                // For example, grants with one granted and one denied give CUSTOM, all granted
                // gives OBTAINED, all denied gives WITHHELD, and an empty map gives UNKNOWN. A
                // missing gdpr, consent or grants value also ends in UNKNOWN through the elvis
                // branch.
                val consentState = when {
                    accepted.isNotEmpty() && rejected.isNotEmpty() ->
                        ManagedConsent.ManagedConsentState.CUSTOM
                    accepted.isNotEmpty() -> ManagedConsent.ManagedConsentState.OBTAINED
                    rejected.isNotEmpty() -> ManagedConsent.ManagedConsentState.WITHHELD
                    else -> ManagedConsent.ManagedConsentState.UNKNOWN
                }
                delegate?.onConsentUpdated(consentState)
            } ?: delegate?.onConsentUpdated(ManagedConsent.ManagedConsentState.UNKNOWN)
        }

        override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
            // Every action is reported as a shown CMP, and the action is passed back to the SDK
            // unchanged.
            delegate?.didShowCMP()
            return consentAction
        }

        @Suppress("EmptyFunctionBlock")
        @Deprecated("onMessageReady callback will be removed in favor of onUIReady. Currently this callback is disabled.")
        override fun onMessageReady(message: JSONObject) {
        }

        /**
         * Native messages get no handling; the view path through onUIReady is the one this client
         * acts on.
         */
        @Suppress("EmptyFunctionBlock")
        override fun onNativeMessageReady(
            message: MessageStructure, messageController: NativeMessageController
        ) {
        }

        @Suppress("EmptyFunctionBlock")
        override fun onSpFinished(sPConsents: SPConsents) {
        }

        @Suppress("EmptyFunctionBlock")
        override fun onNoIntentActivitiesFound(url: String) {
        }
    }
}
