/*
 * Binds the update_package_popup_new layout and keeps the root, the icon and the
 * top_background_view container as fields. bind checks the same five IDs, in the same order, as
 * UpdatePackagePopupBinding. Only three views are stored; the two text views and the watermark
 * must be present but are only verified. A missing view ends bind with a NullPointerException
 * naming its resource.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvedex.vpn.pro.R;

import androidx.viewbinding.ViewBindings;

public final class UpdatePackagePopupNewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconView;

  /**
   * Holds the ConstraintLayout with ID top_background_view.
   */
  @NonNull
  public final ConstraintLayout popupContainer;

  /**
   * Takes views already found by bind; calling it directly skips the presence checks.
   */
  public UpdatePackagePopupNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconView, @NonNull ConstraintLayout popupContainer) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.popupContainer = popupContainer;
  }

  @NonNull
  public static UpdatePackagePopupNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdatePackagePopupNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching is done separately below when
    // requested.
    View root = inflater.inflate(R.layout.update_package_popup_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdatePackagePopupNewBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the error.
    int id;
    // Each lookup sets id first, so a break always leaves the ID of the view that was not found.
    missingId: {
      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, R.id.icon_view);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.top_background_view;
      ConstraintLayout popupContainer = ViewBindings.findChildViewById(rootView, R.id.top_background_view);
      if (popupContainer == null) {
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

      id = R.id.watermark;
      ImageView watermark = ViewBindings.findChildViewById(rootView, R.id.watermark);
      if (watermark == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, or it throws ClassCastException.
      return new UpdatePackagePopupNewBinding((ConstraintLayout) rootView, iconView, popupContainer);
    }
    // Reached only after a break; the message names the missing view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
