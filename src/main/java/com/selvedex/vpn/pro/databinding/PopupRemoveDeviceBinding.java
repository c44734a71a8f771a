/*
 * Binds popup_remove_device and exposes it through the ViewBinding interface, whose getRoot
 * returns the stored ConstraintLayout root. bind requires cancelBtn, deleteBtn, tipsText and
 * titleIcon in that order, keeping the first two as cancelButton and deleteButton. The inflate
 * overloads inflate the layout and hand it to bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * Stores the root and its cancel and delete buttons; a text view and an image view are required
 * but not kept.
 */
public final class PopupRemoveDeviceBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout cancelButton;
    @NonNull
    public final ConstraintLayout deleteButton;

    public PopupRemoveDeviceBinding(@NonNull final ConstraintLayout rootView, @NonNull final ConstraintLayout cancelButton, @NonNull final ConstraintLayout deleteButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.deleteButton = deleteButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same view that bind received, narrowed to ConstraintLayout.
        return rootView;
    }

    @NonNull
    public static PopupRemoveDeviceBinding bind(@NonNull final View view) {
        // The chain stops at the first null and id names that child; if tipsText is the first
        // absent child, the message names tipsText even when titleIcon is missing too.
        int id = R.id.cancelBtn;
        final ConstraintLayout cancelButton = ViewBindings.findChildViewById(view, R.id.cancelBtn);
        if (cancelButton != null) {
            id = R.id.deleteBtn;
            final ConstraintLayout deleteButton = ViewBindings.findChildViewById(view, R.id.deleteBtn);
            if (deleteButton != null) {
                id = R.id.tipsText;
                if (ViewBindings.findChildViewById(view, R.id.tipsText) != null) {
                    id = R.id.titleIcon;
                    if (ViewBindings.findChildViewById(view, R.id.titleIcon) != null) {
                        // cancelButton and deleteButton share a type, so only this argument order
                        // keeps them in the right fields; the root cast runs after all four checks
                        // pass.
                        return new PopupRemoveDeviceBinding((ConstraintLayout)view, cancelButton, deleteButton);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static PopupRemoveDeviceBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates with no parent, leaving the view detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PopupRemoveDeviceBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot false makes the inflater return the new root for bind; attaching is done
        // here by addView, which needs a non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.popup_remove_device, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
