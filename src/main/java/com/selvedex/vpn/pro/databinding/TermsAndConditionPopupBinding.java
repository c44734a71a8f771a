/*
 * Inflates or wraps the terms-and-conditions popup layout and exposes the root plus four child
 * views as final fields. Both inflate overloads end in bind, which looks up eight child IDs in a
 * fixed order. It stops at the first ID that is absent and throws with that ID's resource name. An
 * instance is built only when all eight are present. The lookups for talDescriptionTxt, tvVersion,
 * wnsPlatformContainer and update_title_txt act only as presence checks, since those views are not
 * kept.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvedex.vpn.pro.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TermsAndConditionPopupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconView;

  /**
   * Holds the TextView with ID title_text, as bind shows.
   */
  @NonNull
  public final TextView privacyPolicyText;

  /**
   * Holds the ConstraintLayout with ID top_background_view.
   */
  @NonNull
  public final ConstraintLayout agreeButton;

  /**
   * Holds the TextView with ID update_description_txt.
   */
  @NonNull
  public final TextView termsOfServiceText;

  public TermsAndConditionPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconView, @NonNull TextView privacyPolicyText,
      @NonNull ConstraintLayout agreeButton, @NonNull TextView termsOfServiceText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.privacyPolicyText = privacyPolicyText;
    this.agreeButton = agreeButton;
    this.termsOfServiceText = termsOfServiceText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TermsAndConditionPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TermsAndConditionPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params from it without
    // attaching. Attaching happens separately, so bind always receives the layout root itself. If
    // attachToParent is true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.terms_and_condition_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TermsAndConditionPopupBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the error.
    int id;
    // Any break skips the constructor and falls through to the throw, with id still holding the ID
    // whose lookup failed.
    missingId: {
      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, R.id.icon_view);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.talDescriptionTxt;
      TextView talDescriptionTxt = ViewBindings.findChildViewById(rootView, R.id.talDescriptionTxt);
      if (talDescriptionTxt == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView privacyPolicyText = ViewBindings.findChildViewById(rootView, R.id.title_text);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.top_background_view;
      ConstraintLayout agreeButton = ViewBindings.findChildViewById(rootView, R.id.top_background_view);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, R.id.tvVersion);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.update_description_txt;
      TextView termsOfServiceText = ViewBindings.findChildViewById(rootView, R.id.update_description_txt);
      if (termsOfServiceText == null) {
        break missingId;
      }

      id = R.id.wnsPlatformContainer;
      LinearLayout wnsPlatformContainer = ViewBindings.findChildViewById(rootView, R.id.wnsPlatformContainer);
      if (wnsPlatformContainer == null) {
        break missingId;
      }

      id = R.id.update_title_txt;
      TextView wnsPlatformTxt = ViewBindings.findChildViewById(rootView, R.id.update_title_txt);
      if (wnsPlatformTxt == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new TermsAndConditionPopupBinding((ConstraintLayout) rootView, iconView,
          privacyPolicyText, agreeButton, termsOfServiceText);
    }
    // getResourceName turns the int ID into its full resource name, so a missing icon_view is
    // reported by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
