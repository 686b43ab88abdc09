/*
 * Shows a full-height bottom-sheet dialog that lists placements and opens a detail dialog for the
 * one tapped. onCreate inflates the view binding once and puts the configured title and logo into
 * one of three header slots. It then wires a vertical RecyclerView to an AATKitDebugShakeAdapter
 * filled from createPlacementsList, and only at the end sets the content view. A tap comes back
 * from the adapter through superAppCallback. Here the position is looked up in the adapter's items
 * and, for a TextViewModel, its placement is passed to AATKitDebugShakePlacementInfoDialog with
 * the same configuration and debug info.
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
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.databinding.AatkitDebugShakeDialogWithRecyclerViewBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.AATKitDebugShakeAdapter
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel

class AATKitDebugShakePlacementsDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo,
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    private var _binding: AatkitDebugShakeDialogWithRecyclerViewBinding? = null
    /**
     * Throws a NullPointerException while _binding is still null, so it may only be read once
     * onCreate has assigned it.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses an existing binding if onCreate runs again, instead of inflating a second view
        // tree.
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogWithRecyclerViewBinding.inflate(LayoutInflater.from(context))
        }

        // Runs when the dialog is shown, after the Material bottom-sheet container exists. Setting
        // the height to match the parent and the peek height to the full screen height makes the
        // sheet open fully expanded. If no such container is found, the let block is skipped.
        setOnShowListener {
            val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                it.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                it.let { view ->
                    val behavior = BottomSheetBehavior.from(view)
                    behavior.peekHeight = it.resources.displayMetrics.heightPixels
                }
            }
        }

        // Each alignment hides the other two logo containers and fills the header and logo of the
        // one left. A drawable wins over a resource id. A null alignment, including a null
        // configuration, leaves all three containers visible and unset.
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

            null -> {}
        }

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager

        binding.recyclerView.adapter = AATKitDebugShakeAdapter().apply {
            // Receives the adapter position of a tapped row. Non-text rows are ignored.
            superAppCallback = { position ->
                if (position != RecyclerView.NO_POSITION) {
                    val item = items[position]
                    if (item is TextViewModel) {
                        AATKitDebugShakePlacementInfoDialog(
                            context,
                            configuration,
                            debugInfoObject,
                            item.placement
                        ).show()
                    }
                }
            }
            // The list comes from the base dialog and replaces the adapter's empty initial list.
            setItemList(createPlacementsList())
        }

        // Called last, so the binding is fully set up when it becomes the dialog's content.
        setContentView(binding.root)
    }
}
