package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Holds no fields; bind only verifies three child views and the root type.
 */
public final class ProxyPopupBinding {
    @NonNull
    public static ProxyPopupBinding bind(@NonNull final View view) {
        int id = 2131362390;
        // All three lookups are presence checks whose results are dropped.
        if (((ConstraintLayout)ViewBindings.findChildViewById(view, 2131362390)) != null) {
            id = 2131362458;
            if (((TextView)ViewBindings.findChildViewById(view, 2131362458)) != null) {
                id = 2131362519;
                if (((TextView)ViewBindings.findChildViewById(view, 2131362519)) != null) {
                    // The unused cast still makes a root of another type fail.
                    final ConstraintLayout constraintLayout = (ConstraintLayout)view;
                    return new ProxyPopupBinding();
                }
            }
        }
        // Reached when any of the three views is absent; id names which one.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ProxyPopupBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ProxyPopupBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Same inflate-then-addView pattern; a null parent must not be paired with attach true.
        final View inflate = layoutInflater.inflate(2131558545, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
