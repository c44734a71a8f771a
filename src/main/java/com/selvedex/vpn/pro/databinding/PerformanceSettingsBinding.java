package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds no view fields; bind only confirms a root view was given.
 */
public final class PerformanceSettingsBinding {
    @NonNull
    public static PerformanceSettingsBinding bind(@NonNull final View view) {
        // This is the sole check, so a non-null view of the wrong type fails in the cast with
        // ClassCastException.
        if (view != null) {
            // The cast result is unused; it serves only to reject a root that isn't a
            // ConstraintLayout.
            final ConstraintLayout constraintLayout = (ConstraintLayout)view;
            return new PerformanceSettingsBinding();
        }
        // Thrown only for a null root; there are no child views to require.
        throw new NullPointerException("rootView");
    }

    @NonNull
    public static PerformanceSettingsBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PerformanceSettingsBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        final View inflate = layoutInflater.inflate(2131558540, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
