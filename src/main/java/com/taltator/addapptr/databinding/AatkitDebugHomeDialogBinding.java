/*
 * Binds the nineteen child views of R.layout.aatkit_debug_home_dialog to typed, non-null fields.
 * inflate builds the layout detached, adds it to the parent only when asked, and hands the root to
 * bind. bind looks each child up by id in field order. It either builds the binding with all of
 * them or throws a NullPointerException naming the first id it could not find, so a binding object
 * never holds a missing view.
 */
package com.taltator.addapptr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltator.addapptr.R;

/**
 * Instances come only from bind, by way of the private constructor, after every lookup has
 * returned a view.
 */
public final class AatkitDebugHomeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appLogoCenter;

  @NonNull
  public final ImageView appLogoLeft;

  @NonNull
  public final ImageView appLogoRight;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button consentButton;

  @NonNull
  public final ConstraintLayout containerForDebugLog;

  @NonNull
  public final ConstraintLayout containerForFilterRules;

  @NonNull
  public final TextView debugDialogMessage;

  @NonNull
  public final TextView headerCenter;

  @NonNull
  public final TextView headerLeft;

  @NonNull
  public final TextView headerRight;

  @NonNull
  public final ConstraintLayout logoCenter;

  @NonNull
  public final ConstraintLayout logoLeft;

  @NonNull
  public final ConstraintLayout logoRight;

  @NonNull
  public final Button placementButton;

  @NonNull
  public final Button shareToEmail;

  @NonNull
  public final Switch switchDebugLog;

  @NonNull
  public final Switch switchDeviceFilterRules;

  @NonNull
  public final Button thirdPartiesButton;

  /**
   * Stores the views as given; the non-null guarantee comes from bind checking each one first.
   */
  private AatkitDebugHomeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView appLogoCenter, @NonNull ImageView appLogoLeft,
      @NonNull ImageView appLogoRight, @NonNull Button closeButton, @NonNull Button consentButton,
      @NonNull ConstraintLayout containerForDebugLog,
      @NonNull ConstraintLayout containerForFilterRules, @NonNull TextView debugDialogMessage,
      @NonNull TextView headerCenter, @NonNull TextView headerLeft, @NonNull TextView headerRight,
      @NonNull ConstraintLayout logoCenter, @NonNull ConstraintLayout logoLeft,
      @NonNull ConstraintLayout logoRight, @NonNull Button placementButton,
      @NonNull Button shareToEmail, @NonNull Switch switchDebugLog,
      @NonNull Switch switchDeviceFilterRules, @NonNull Button thirdPartiesButton) {
    this.rootView = rootView;
    this.appLogoCenter = appLogoCenter;
    this.appLogoLeft = appLogoLeft;
    this.appLogoRight = appLogoRight;
    this.closeButton = closeButton;
    this.consentButton = consentButton;
    this.containerForDebugLog = containerForDebugLog;
    this.containerForFilterRules = containerForFilterRules;
    this.debugDialogMessage = debugDialogMessage;
    this.headerCenter = headerCenter;
    this.headerLeft = headerLeft;
    this.headerRight = headerRight;
    this.logoCenter = logoCenter;
    this.logoLeft = logoLeft;
    this.logoRight = logoRight;
    this.placementButton = placementButton;
    this.shareToEmail = shareToEmail;
    this.switchDebugLog = switchDebugLog;
    this.switchDeviceFilterRules = switchDeviceFilterRules;
    this.thirdPartiesButton = thirdPartiesButton;
  }

  /**
   * Returns the same root passed to bind, typed as LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is not attached and its layout params are not
   * generated from any parent.
   */
  @NonNull
  public static AatkitDebugHomeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Setting attachToParent to true needs a non-null parent, since parent.addView is called on it.
   */
  @NonNull
  public static AatkitDebugHomeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so the returned View is the layout root itself rather than the
    // parent; passing parent still lets the inflater build the root's layout params from it.
    View root = inflater.inflate(R.layout.aatkit_debug_home_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child throws only after the root has been added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static AatkitDebugHomeDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name
    int id;
    // Any break leaves this block with id holding the failed lookup, skipping the return and
    // reaching the exception below; only the return exits with a binding.
    missingId: {
      // Lookups run in field order, so when several views are missing, the first in this sequence
      // is the one reported.
      id = R.id.app_logo_center;
      // Returns null when no descendant of the root has this id; a view of the wrong class instead
      // fails with ClassCastException at this assignment.
      ImageView appLogoCenter = ViewBindings.findChildViewById(rootView, id);
      if (appLogoCenter == null) {
        break missingId;
      }

      id = R.id.app_logo_left;
      ImageView appLogoLeft = ViewBindings.findChildViewById(rootView, id);
      if (appLogoLeft == null) {
        break missingId;
      }

      id = R.id.app_logo_right;
      ImageView appLogoRight = ViewBindings.findChildViewById(rootView, id);
      if (appLogoRight == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.consent_button;
      Button consentButton = ViewBindings.findChildViewById(rootView, id);
      if (consentButton == null) {
        break missingId;
      }

      id = R.id.container_for_debug_log;
      ConstraintLayout containerForDebugLog = ViewBindings.findChildViewById(rootView, id);
      if (containerForDebugLog == null) {
        break missingId;
      }

      id = R.id.container_for_filter_rules;
      ConstraintLayout containerForFilterRules = ViewBindings.findChildViewById(rootView, id);
      if (containerForFilterRules == null) {
        break missingId;
      }

      id = R.id.debugDialogMessage;
      TextView debugDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (debugDialogMessage == null) {
        break missingId;
      }

      id = R.id.header_center;
      TextView headerCenter = ViewBindings.findChildViewById(rootView, id);
      if (headerCenter == null) {
        break missingId;
      }

      id = R.id.header_left;
      TextView headerLeft = ViewBindings.findChildViewById(rootView, id);
      if (headerLeft == null) {
        break missingId;
      }

      id = R.id.header_right;
      TextView headerRight = ViewBindings.findChildViewById(rootView, id);
      if (headerRight == null) {
        break missingId;
      }

      id = R.id.logo_center;
      ConstraintLayout logoCenter = ViewBindings.findChildViewById(rootView, id);
      if (logoCenter == null) {
        break missingId;
      }

      id = R.id.logo_left;
      ConstraintLayout logoLeft = ViewBindings.findChildViewById(rootView, id);
      if (logoLeft == null) {
        break missingId;
      }

      id = R.id.logo_right;
      ConstraintLayout logoRight = ViewBindings.findChildViewById(rootView, id);
      if (logoRight == null) {
        break missingId;
      }

      id = R.id.placement_button;
      Button placementButton = ViewBindings.findChildViewById(rootView, id);
      if (placementButton == null) {
        break missingId;
      }

      id = R.id.shareToEmail;
      Button shareToEmail = ViewBindings.findChildViewById(rootView, id);
      if (shareToEmail == null) {
        break missingId;
      }

      id = R.id.switch_debug_log;
      // Bound as android.widget.Switch, so the layout must declare this id with that class or a
      // subclass.
      Switch switchDebugLog = ViewBindings.findChildViewById(rootView, id);
      if (switchDebugLog == null) {
        break missingId;
      }

      id = R.id.switch_device_filter_rules;
      Switch switchDeviceFilterRules = ViewBindings.findChildViewById(rootView, id);
      if (switchDeviceFilterRules == null) {
        break missingId;
      }

      id = R.id.third_parties_button;
      Button thirdPartiesButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdPartiesButton == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded; the cast requires the layout's root to
      // be a LinearLayout.
      return new AatkitDebugHomeDialogBinding((LinearLayout) rootView, appLogoCenter, appLogoLeft,
          appLogoRight, closeButton, consentButton, containerForDebugLog, containerForFilterRules,
          debugDialogMessage, headerCenter, headerLeft, headerRight, logoCenter, logoLeft,
          logoRight, placementButton, shareToEmail, switchDebugLog, switchDeviceFilterRules,
          thirdPartiesButton);
    }
    // getResourceName gives the package:type/entry form of the id and throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown, not returned as null, so callers of bind and inflate never receive a partial
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
