/*
 * Wraps the splash screen's ConstraintLayout root and its one version label. bind finds the label
 * or throws naming it, and inflate loads fragment_low_splash before calling bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * The splash: its root and the version text.
 */
public final class FragmentLowSplashBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView versionText;

    private FragmentLowSplashBinding(@NonNull ConstraintLayout rootView, @NonNull TextView versionText) {
        this.rootView = rootView;
        this.versionText = versionText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLowSplashBinding bind(@NonNull final View view) {
        // Only one lookup, so id can be final and any error names versionText.
        final int id = R.id.versionText;
        final TextView versionText = ViewBindings.findChildViewById(view, id);
        if (versionText != null) {
            // ClassCastException if the layout's root is not a ConstraintLayout.
            return new FragmentLowSplashBinding((ConstraintLayout) view, versionText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentLowSplashBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentLowSplashBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot stays false; the root is added to viewGroup below only when attachToParent
        // is true, which then needs a non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.fragment_low_splash, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
