/*
 * Lists entries built from one placement's debug info in a bottom sheet that fills the screen.
 * onCreate inflates the view binding once and registers a show listener that stretches the sheet
 * to the display height. It then puts the configuration's title and logo into whichever of three
 * header slots the logo alignment selects. Finally it builds a vertical RecyclerView whose items
 * come from createPlacementFromPlacementDebugInfo applied to the placement passed to the
 * constructor, and sets the content view last.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment
import com.taltator.addapptr.databinding.AatkitDebugShakeDialogWithRecyclerViewBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.AATKitDebugShakeAdapter
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel

class AATKitDebugShakePlacementCreativeHistoryDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo,
    private val placementDebugInfo: PlacementDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    /**
     * Holds the inflated layout. It stays null until onCreate, and the null check there stops a
     * repeated onCreate from inflating a second copy.
     */
    private var _binding: AatkitDebugShakeDialogWithRecyclerViewBinding? = null
    /**
     * Non-null access to _binding; reading it before onCreate has inflated the layout throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogWithRecyclerViewBinding.inflate(LayoutInflater.from(context))
        }

        // The resizing waits until show time so it runs after setContentView at the end of
        // onCreate has filled the sheet container.
        setOnShowListener {
            val bottomSheetDialog = this

            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            // If no view with the sheet container id is found, nothing is resized and the sheet
            // keeps its default size.
            bottomSheet?.let {
                it.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                val behavior = BottomSheetBehavior.from(it)
                // The peek height equals the full display height, so even the collapsed state
                // spans the screen; for example, a 2400 px tall display gets a 2400 px peek.
                behavior.peekHeight = it.resources.displayMetrics.heightPixels
            }
        }

        // Only the slot for the chosen alignment stays visible and the other two are hidden. A
        // null configuration or alignment leaves all three slots as inflated, with no title or
        // logo set.
        when (configuration?.logoAlignment) {
            AATKitShakeScreenLogoAlignment.Right -> {
                binding.logoCenter.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerRight.text = configuration?.title

                // The drawable takes precedence, and the resource id is used only when
                // appLogoDrawable is null. If both are null, the logo view keeps its layout
                // default.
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

        // The list is vertical and not reversed.
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = linearLayoutManager
        // The adapter gets its items once, here; nothing in this dialog changes the list
        // afterwards.
        binding.recyclerView.adapter = AATKitDebugShakeAdapter()
            .apply {
                setSuperAppCallback { position ->
                    if (position != RecyclerView.NO_POSITION) {
                        val item = items[position]
                        if (item is TextViewModel) {

                        }
                    }
                }
                // populate list
                setItemList(createPlacementFromPlacementDebugInfo(placementDebugInfo))
            }

        setContentView(binding.root)
    }

}
