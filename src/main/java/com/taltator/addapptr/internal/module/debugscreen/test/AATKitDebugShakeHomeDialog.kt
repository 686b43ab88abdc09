/*
 * Builds the full-screen home page of the shake debug screen as a bottom-sheet dialog, and lets
 * the user email a debug report from it. onCreate inflates the layout and restores the two
 * toggles. It then applies the optional configuration to the header, the logo and which controls
 * are visible. Finally it wires buttons that open the consent, placement and libraries dialogs,
 * each built from the same configuration and debug info. The filter-rules toggle is kept in shared
 * preferences. The debug-log toggle lives in the companion object, so every instance shares it,
 * and it drives the logger's user-set level. sendDebugInfoToEmail joins the base dialog's HTML
 * sections, saves placement snapshots to the media store and hands everything to an email app in
 * one intent.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.databinding.AatkitDebugHomeDialogBinding
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class AATKitDebugShakeHomeDialog(
        context: Context,
        configuration: AATKitDebugScreenConfiguration?,
        debugInfoObject: AATKitDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    /**
     * Filled in onCreate; reading binding before that throws, so views are only reachable from
     * onCreate onward.
     */
    private var _binding: AatkitDebugHomeDialogBinding? = null
    private val binding get() = _binding!!
    /**
     * The getter reads the stored value on every access and yields false when nothing is saved.
     * The setter writes through to shared preferences, so the switch state outlives this dialog.
     */
    private var filteredRulesPopupPresented: Boolean = false
        get() = SharedPreferencesHelper.read(
                SHARED_PREFERENCES_FILTER_RULES_POPUP_PRESENTED_KEY,
                false
        )
        set(value) {
            field = value
            SharedPreferencesHelper.write(
                    SHARED_PREFERENCES_FILTER_RULES_POPUP_PRESENTED_KEY,
                    value
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The null check keeps an existing binding if onCreate runs again on the same instance,
        // rather than inflating a second view tree.
        if (_binding == null) {
            _binding = AatkitDebugHomeDialogBinding.inflate(LayoutInflater.from(context))
        }

        // These run before the change listeners are attached below, so restoring the saved state
        // does not write it back.
        binding.switchDeviceFilterRules.isChecked = filteredRulesPopupPresented
        binding.switchDebugLog.isChecked = debugLogPopupPresented

        // Set the bottom sheet height, so it takes the entire screen.
        setOnShowListener {
            // Runs once the dialog is shown, when the Material bottom sheet container exists; if
            // it is not found, the sheet keeps its default size.
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let { bottomSheet ->
                bottomSheet.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                val behaviour = BottomSheetBehavior.from(bottomSheet)
                // A peek height equal to the display height opens the sheet at full height instead
                // of partly collapsed; on a 2400-pixel-tall display the peek is 2400 px.
                behaviour.peekHeight = bottomSheet.resources.displayMetrics.heightPixels
            }
        }

        // Only the chosen alignment's header gets the title and logo, and the other two logo
        // containers are hidden. A drawable wins over a resource id; with neither, the image view
        // keeps its layout default. A null configuration or alignment leaves all three as laid
        // out.
        when (configuration?.logoAlignment) {
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Center -> {
                binding.logoRight.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerCenter.text = configuration?.title
                if (configuration?.appLogoDrawable != null) {
                    binding.appLogoCenter.setImageDrawable(configuration?.appLogoDrawable)
                } else if (configuration?.appLogoFromResources != null) {
                    binding.appLogoCenter.setImageResource(configuration?.appLogoFromResources!!)
                }
            }
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Left -> {
                binding.logoRight.visibility = View.GONE
                binding.logoCenter.visibility = View.GONE
                binding.headerLeft.text = configuration?.title
                if (configuration?.appLogoDrawable != null) {
                    binding.appLogoLeft.setImageDrawable(configuration?.appLogoDrawable)
                } else if (configuration?.appLogoFromResources != null) {
                    binding.appLogoLeft.setImageResource(configuration?.appLogoFromResources!!)
                }
            }
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Right -> {
                binding.logoCenter.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerRight.text = configuration?.title
                if (configuration?.appLogoDrawable != null) {
                    binding.appLogoRight.setImageDrawable(configuration?.appLogoDrawable)
                } else if (configuration?.appLogoFromResources != null) {
                    binding.appLogoRight.setImageResource(configuration?.appLogoFromResources!!)
                }
            }
            null -> Unit
        }

        // Each check compares with false, so a null configuration keeps the view shown.
        if (configuration?.showConsent == false) {
            binding.consentButton.visibility = View.GONE
        }

        if (configuration?.showDeviceFilteredRulesToggle == false) {
            binding.containerForFilterRules.visibility = View.GONE
        }

        if (configuration?.showDebugLogsToggle == false) {
            binding.containerForDebugLog.visibility = View.GONE
        }

        if (configuration?.showCloseButton == false) {
            binding.closeButton.visibility = View.GONE
        }

        setHtmlText(binding.debugDialogMessage, createHomeHtmlInfoObject())
        // Each button opens a new sub-dialog over this one with the same configuration and debug
        // info; this dialog stays open underneath.
        binding.consentButton.setOnClickListener {
            AATKitDebugShakeConsentDialog(
                    context,
                    configuration,
                    debugInfoObject
            ).show()
        }
        binding.placementButton.setOnClickListener {
            AATKitDebugShakePlacementsDialog(
                    context,
                    configuration,
                    debugInfoObject
            ).show()
        }
        binding.thirdPartiesButton.setOnClickListener {
            AATKitDebugShakeLibrariesDialog(
                    context = context,
                    configuration = configuration,
                    debugInfoObject = debugInfoObject
            ).show()
        }
        binding.shareToEmail.setOnClickListener {
            sendDebugInfoToEmail()
        }
        binding.closeButton.setOnClickListener {
            this.dismiss()
        }

        // Every user change is persisted at once through the property setter.
        binding.switchDeviceFilterRules.setOnCheckedChangeListener { _, isChecked ->
            filteredRulesPopupPresented = isChecked
        }

        // Goes through the companion setter: checked sets the logger to VERBOSE, unchecked to
        // ASSERT.
        binding.switchDebugLog.setOnCheckedChangeListener { _, isChecked ->
            debugLogPopupPresented = isChecked
        }

        setContentView(binding.root)
    }

    /**
     * Assembles one share intent and launches it. A failure while attaching images, or a missing
     * email app, is logged at error level when loggable and reported with a short toast; neither
     * failure stops the rest.
     */
    private fun sendDebugInfoToEmail() {
        val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        sendIntent.setDataAndType(
                Uri.parse("mailto"),
                "text/html"
        )
        sendIntent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(configuration?.shareEmail)
        )
        // The subject joins the advertising id with the current time as day/month/year and 24-hour
        // clock, formatted in the US locale.
        sendIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                "AATKit Shake Debug, " +
                        debugInfoObject.advertisingId +
                        ", " +
                        SimpleDateFormat(
                                "dd/MM/yyyy HH:mm:ss",
                                Locale.US
                        ).format(Date())
        )

        val report = StringBuilder()
        // Sections run in a fixed order: general (built with the true flag), placement, consent
        // and libraries, separated by HTML line breaks.
        report.append("-- General Information --<br>")
                .append(createHomeHtmlInfoObject(true))
                .append("<br><br>-- Placement Information --<br>")
                .append(createPlacementsHtmlInfoObject())
                .append("<br>")
                .append("-- Consent Information --<br>")
                .append(createConsentHtmlInfoObject())
                .append("<br>")
                .append("-- Libraries Information --<br>")
                .append(createLibrariesHtmlInfoObject())


        val imageUris: MutableList<Uri> = mutableListOf()
        // An exception at any point in the loop skips the EXTRA_STREAM step entirely, so the email
        // then goes out with text only.
        try {
            // Every history entry of every placement is saved as an image through MediaStore, and
            // the returned location is collected as a URI.
            for (placementDebugInfo in debugInfoObject.placementDebugInfo) {
                placementDebugInfo.placementHistory?.let { placementHistory ->
                    for (history in placementHistory) {

                        // The image title joins network name, time, key and additional info with
                        // underscores and ends in .jpg.
                        val imagePath = MediaStore.Images.Media.insertImage(
                                context.contentResolver,
                                history.snapshotBitmap,
                                "${history.networkName}_${history.networkTime}_${history.networkKey}_${history.additionalInfo}.jpg",
                                null
                        )
                        imageUris.add(Uri.parse(imagePath))
                    }
                }
            }
            // Attachments are added only when at least one image was saved.
            if (imageUris.isNotEmpty()) {
                sendIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        imageUris as Serializable
                )
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(this, "Error adding images to email"),
                        e
                )
            }
            Toast.makeText(
                    context,
                    "Cannot attach creatives screenshots",
                    Toast.LENGTH_SHORT
            ).show()
        }
        // The body is an intro line followed by the report after conversion through the base
        // dialog's createHtmlFromTest.
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Please find all the shake debug information below: \n\n ${createHtmlFromTest(
                        report
                )}"
        )
        try {
            // Throws when no installed app can handle the intent; the catch below turns that into
            // a toast.
            context.startActivity(sendIntent)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(this, "Error sending email"),
                        e
                )
            }
            Toast.makeText(
                    context,
                    "Cannot find email client",
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    companion object {
        /**
         * Preference key under which the filter-rules toggle is stored.
         */
        const val SHARED_PREFERENCES_FILTER_RULES_POPUP_PRESENTED_KEY = "aatkit_filter_rules_popup_presented_"

        // Switching the debug log toggle changes the user-set log level.
        var debugLogPopupPresented: Boolean = false
            set(value) {
                field = value
                // The value is held only in memory and starts as false. true sets VERBOSE, so all
                // levels are logged; false sets ASSERT, the highest priority.
                if (value) {
                    Logger.setUserSetLogLevel(Log.VERBOSE)
                } else {
                    Logger.setUserSetLogLevel(Log.ASSERT)
                }
            }
    }
}
