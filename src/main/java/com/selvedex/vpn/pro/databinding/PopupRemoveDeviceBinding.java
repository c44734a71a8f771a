package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Stores the root and two inner layouts; a text view and an image view are required but not kept.
 */
public final class PopupRemoveDeviceBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout firstLayout;
    @NonNull
    public final ConstraintLayout secondLayout;

    public PopupRemoveDeviceBinding(@NonNull final ConstraintLayout rootView, @NonNull final ConstraintLayout firstLayout, @NonNull final ConstraintLayout secondLayout) {
        this.rootView = rootView;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupRemoveDeviceBinding bind(@NonNull final View view) {
        // Lookups stop at the first missing view, and id names that view in the exception.
        int id = 2131361921;
        final ConstraintLayout constraintLayout = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131361921);
        if (constraintLayout != null) {
            id = 2131361994;
            final ConstraintLayout constraintLayout2 = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131361994);
            if (constraintLayout2 != null) {
                id = 2131362519;
                // This text view and the image below are checked for presence only; dropping
                // either from the layout breaks bind.
                if (((TextView)ViewBindings.findChildViewById(view, 2131362519)) != null) {
                    id = 2131362532;
                    if (((ImageView)ViewBindings.findChildViewById(view, 2131362532)) != null) {
                        // The root cast comes last and is unchecked, so a non-ConstraintLayout
                        // root throws ClassCastException.
                        return new PopupRemoveDeviceBinding((ConstraintLayout)view, constraintLayout, constraintLayout2);
                    }
                }
            }
        }
        // Reached only when one of the four lookups returns null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static PopupRemoveDeviceBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PopupRemoveDeviceBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Attaching is left to addView so bind always gets the inflated root itself.
        final View inflate = layoutInflater.inflate(2131558542, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
