/*
 * Binds the update-app popup layout and holds the root ConstraintLayout plus eight child views.
 * inflate builds the view tree from update_app_popup and hands it to bind, which checks nine IDs
 * in order. bind throws, naming the first ID that is missing. Unlike the terms popup binding, this
 * class does not implement ViewBinding, so callers read rootView directly instead of calling
 * getRoot. The appLogo view must be present but is only checked, not stored.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvedex.vpn.pro.R;

import androidx.viewbinding.ViewBindings;

public final class UpdateAppPopupBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView cantUpdateTxt;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ConstraintLayout topBackgroundView;

  @NonNull
  public final TextView updateBtnTxt;

  @NonNull
  public final TextView updateDescriptionTxt;

  @NonNull
  public final TextView updateTitleTxt;

  public UpdateAppPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cantUpdateTxt, @NonNull CardView cardView, @NonNull ImageView iconView,
      @NonNull TextView messageText, @NonNull ConstraintLayout topBackgroundView,
      @NonNull TextView updateBtnTxt, @NonNull TextView updateDescriptionTxt,
      @NonNull TextView updateTitleTxt) {
    this.rootView = rootView;
    this.cantUpdateTxt = cantUpdateTxt;
    this.cardView = cardView;
    this.iconView = iconView;
    this.messageText = messageText;
    this.topBackgroundView = topBackgroundView;
    this.updateBtnTxt = updateBtnTxt;
    this.updateDescriptionTxt = updateDescriptionTxt;
    this.updateTitleTxt = updateTitleTxt;
  }

  @NonNull
  public static UpdateAppPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateAppPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.update_app_popup, parent, false);
    // With attachToParent true, a null parent fails here with a NullPointerException. The parent
    // was already used for layout params during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateAppPopupBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the error.
    int id;
    // The first failing lookup breaks out with id set to that view's ID. For example, if cardView
    // is absent, id equals R.id.cardView and the lookups after it never run.
    missingId: {
      // appLogo must exist for bind to succeed, though the found view is dropped after this check.
      id = R.id.appLogo;
      ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.appLogo);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.cant_update_txt;
      TextView cantUpdateTxt = ViewBindings.findChildViewById(rootView, R.id.cant_update_txt);
      if (cantUpdateTxt == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, R.id.cardView);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, R.id.icon_view);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, R.id.message_text);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.top_background_view;
      ConstraintLayout topBackgroundView = ViewBindings.findChildViewById(rootView, R.id.top_background_view);
      if (topBackgroundView == null) {
        break missingId;
      }

      id = R.id.updateBtnTxt;
      TextView updateBtnTxt = ViewBindings.findChildViewById(rootView, R.id.updateBtnTxt);
      if (updateBtnTxt == null) {
        break missingId;
      }

      id = R.id.update_description_txt;
      TextView updateDescriptionTxt = ViewBindings.findChildViewById(rootView, R.id.update_description_txt);
      if (updateDescriptionTxt == null) {
        break missingId;
      }

      id = R.id.update_title_txt;
      TextView updateTitleTxt = ViewBindings.findChildViewById(rootView, R.id.update_title_txt);
      if (updateTitleTxt == null) {
        break missingId;
      }

      // The argument order must match the constructor, and appLogo is left out. rootView is cast
      // to ConstraintLayout, which throws ClassCastException for any other root type.
      return new UpdateAppPopupBinding((ConstraintLayout) rootView, cantUpdateTxt, cardView,
          iconView, messageText, topBackgroundView, updateBtnTxt, updateDescriptionTxt,
          updateTitleTxt);
    }
    // Reached only after a break; the message carries the resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
