package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Keeps the root, an image and an inner layout; two texts and a second image must exist but aren't
 * stored.
 */
public final class SubsSuccessPopupBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ConstraintLayout contentLayout;

    public SubsSuccessPopupBinding(@NonNull final ConstraintLayout rootView, @NonNull final ImageView imageView, @NonNull final ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.contentLayout = contentLayout;
    }

    @NonNull
    public static SubsSuccessPopupBinding bind(@NonNull final View view) {
        // The id is set before each lookup so a failure reports exactly which view was absent.
        int id = 2131361944;
        final ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, 2131361944);
        if (imageView != null) {
            id = 2131362390;
            final ConstraintLayout constraintLayout = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131362390);
            if (constraintLayout != null) {
                id = 2131362458;
                // These two text views are presence checks only.
                if (((TextView)ViewBindings.findChildViewById(view, 2131362458)) != null) {
                    id = 2131362519;
                    if (((TextView)ViewBindings.findChildViewById(view, 2131362519)) != null) {
                        id = 2131362555;
                        // This second image is required though not kept in the binding.
                        if (((ImageView)ViewBindings.findChildViewById(view, 2131362555)) != null) {
                            // The root cast is unchecked and runs only once all five lookups pass.
                            return new SubsSuccessPopupBinding((ConstraintLayout)view, imageView, constraintLayout);
                        }
                    }
                }
            }
        }
        // Reached on the first missing view; no partial binding is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SubsSuccessPopupBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SubsSuccessPopupBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Inflated unattached; a null parent with attach true throws at addView.
        final View inflate = layoutInflater.inflate(2131558552, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
