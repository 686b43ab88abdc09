/*
 * Shows the third-party libraries page of the shake debug screen as a bottom-sheet dialog.
 * onCreate inflates the shared shake dialog layout once and applies the header title and logo for
 * the configured alignment. It then fills the message view with the base dialog's libraries HTML
 * and expands the sheet before setting the content. The home page's third-party button opens it,
 * and it holds no state beyond its binding.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.databinding.AatkitDebugShakeDialogBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo

internal class AATKitDebugShakeLibrariesDialog(
        context: Context,
        configuration: AATKitDebugScreenConfiguration?,
        debugInfoObject: AATKitDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    private var _binding: AatkitDebugShakeDialogBinding? = null
    /**
     * Reading binding before onCreate inflates the layout throws.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An existing binding is kept if onCreate runs again, so the views are inflated only once
        // per instance.
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogBinding.inflate(LayoutInflater.from(context))
        }

        // Follows the same rules as the home page: only the chosen header gets the title and logo,
        // a drawable is preferred over a resource id, and a null configuration leaves the layout
        // untouched.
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

        setHtmlText(
                binding.debugDialogMessage,
                createLibrariesHtmlInfoObject()
        )

        // The expanded state makes the sheet open fully rather than at its peek height; unlike the
        // home page, the sheet's height is not forced to fill the screen.
        behavior.state = STATE_EXPANDED
        setContentView(binding.root)
    }
}
