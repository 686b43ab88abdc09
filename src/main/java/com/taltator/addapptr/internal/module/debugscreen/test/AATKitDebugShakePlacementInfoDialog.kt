/*
 * Shows one placement's settings and state as labelled text fields in a bottom sheet that fills
 * the screen, and can open the list dialog for the same placement. onCreate inflates the binding
 * once, applies the same show-time sheet resizing, and fills the header slot chosen by the
 * configuration's logo alignment. It then copies each PlacementDebugInfo field into its text view.
 * The history button passes this dialog's context, configuration, debug info and placement on to
 * AATKitDebugShakePlacementCreativeHistoryDialog, so the second dialog renders the same header.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment
import com.taltator.addapptr.databinding.AatkitDebugShakePlacementInfoBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

class AATKitDebugShakePlacementInfoDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo,
    private val placementDebugInfo: PlacementDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    /**
     * Null until the first onCreate; the check in onCreate keeps the first inflated layout.
     */
    private var _binding: AatkitDebugShakePlacementInfoBinding? = null
    /**
     * Throws if it is read before onCreate has run.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (_binding == null) {
            _binding = AatkitDebugShakePlacementInfoBinding.inflate(LayoutInflater.from(context))
        }

        // The sheet is resized when the dialog is shown, after setContentView below has run.
        setOnShowListener {
            val bottomSheetDialog = this

            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                it.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                val behavior = BottomSheetBehavior.from(it)
                // A MATCH_PARENT height plus a peek equal to the display height in pixels makes
                // the sheet's collapsed state cover the whole screen.
                behavior.peekHeight = it.resources.displayMetrics.heightPixels
            }
        }

        // Exactly one header slot survives per alignment. With no configuration or alignment, no
        // slot is hidden and no title or logo is applied.
        when (configuration?.logoAlignment) {
            AATKitShakeScreenLogoAlignment.Right -> {
                binding.logoCenter.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerRight.text = configuration?.title

                // The resource id is a fallback that is consulted only when no drawable is
                // configured.
                configuration?.appLogoDrawable?.let { drawable ->
                    binding.appLogoRight.setImageDrawable(drawable)
                } ?: configuration?.appLogoFromResources?.let { id ->
                    binding.appLogoRight.setImageResource(id)
                }
            }
            AATKitShakeScreenLogoAlignment.Left -> {
                binding.logoRight.visibility = View.GONE
                binding.logoCenter.visibility = View.GONE
                binding.headerLeft.text = configuration?.title

                configuration?.appLogoDrawable?.let { drawable ->
                    binding.appLogoLeft.setImageDrawable(drawable)
                } ?: configuration?.appLogoFromResources?.let { id ->
                    binding.appLogoLeft.setImageResource(id)
                }
            }
            AATKitShakeScreenLogoAlignment.Center -> {
                binding.logoRight.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerCenter.text = configuration?.title

                configuration?.appLogoDrawable?.let { drawable ->
                    binding.appLogoCenter.setImageDrawable(drawable)
                } ?: configuration?.appLogoFromResources?.let { id ->
                    binding.appLogoCenter.setImageResource(id)
                }
            }
            null -> {}
        }

        // DISPLAY PLACEMENT INFO
        binding.placementNameText.text = placementDebugInfo.placementName
        binding.placementTypeText.text = placementDebugInfo.placementType
        // A zero interval hides the label, the value and the divider together, so no empty row is
        // left. Any other value, negative included, is shown as its decimal string; for example,
        // 30000 becomes "30000".
        if (placementDebugInfo.bannerAutoReloadInterval != 0L) {
            binding.placementIntervalText.text = placementDebugInfo.bannerAutoReloadInterval.toString()
        } else {
            binding.placementInterval.visibility = View.GONE
            binding.placementIntervalText.visibility = View.GONE
            binding.placementIntervalDivider.visibility = View.GONE
        }
        // Boolean fields appear as the literal text true or false.
        binding.placementAdqualityText.text = placementDebugInfo.isAdQualityActive.toString()
        binding.placementLoadedAdsText.text = placementDebugInfo.loadedAdsNetworkName
        // The network names are made selectable so they can be copied from the screen.
        binding.placementLoadedAdsText.setTextIsSelectable(true)
        binding.placementIsLoadingNewAdText.text = placementDebugInfo.isLoadingNewAd.toString()
        binding.placementLastShownAdText.text = placementDebugInfo.lastShownAdNetworkName
        binding.placementLastShownAdText.setTextIsSelectable(true)

        val placementHistory = placementDebugInfo.placementHistory
        // A null or empty history hides the button, so the list dialog is only opened for a
        // placement with at least one history entry.
        if (!placementHistory.isNullOrEmpty()) {
            // Each click builds and shows a new dialog; this dialog keeps no reference to it.
            binding.buttonCreativesHostory.setOnClickListener {
                AATKitDebugShakePlacementCreativeHistoryDialog(
                    context,
                    configuration,
                    debugInfoObject,
                    placementDebugInfo
                ).show()
            }
        } else {
            binding.buttonCreativesHostory.visibility = View.GONE
        }

        // The content view is set only after every field above has been filled.
        setContentView(binding.root)
    }

}
