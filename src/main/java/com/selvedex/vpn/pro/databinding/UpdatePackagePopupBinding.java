/*
 * Inflates the update_package_popup layout, checks that five child views exist, then returns an
 * instance that holds no view references. Both inflate overloads end in bind. bind checks
 * icon_view, top_background_view, update_description_txt, update_title_txt and watermark in that
 * order. It throws with the resource name of the first one that is missing.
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

public final class UpdatePackagePopupBinding {

  @NonNull
  public static UpdatePackagePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is neither attached nor given parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdatePackagePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null; the view is added after inflation and
    // before bind runs.
    View root = inflater.inflate(R.layout.update_package_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdatePackagePopupBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the error.
    int id;
    // A break leaves the block with id set to the failed lookup's ID, which the throw below
    // reports.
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

      // This cast still throws ClassCastException if the root is not a ConstraintLayout, even
      // though its value is not passed on.
      ConstraintLayout root = (ConstraintLayout) rootView;
      return new UpdatePackagePopupBinding();
    }
    // Converts the failing int ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
