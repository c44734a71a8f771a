/*
 * Binds performance_settings. bind casts the root to ConstraintLayout, requires turboRow and then
 * turboSwitch, and returns a holder of just those two children; the root is not stored. Both
 * inflate overloads inflate that layout and pass the result to bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * The turbo row and its switch.
 */
public final class PerformanceSettingsBinding {
    @NonNull
    public final LinearLayout turboRow;
    @NonNull
    public final SwitchCompat turboSwitch;

    public PerformanceSettingsBinding(@NonNull final LinearLayout turboRow, @NonNull final SwitchCompat turboSwitch) {
        this.turboRow = turboRow;
        this.turboSwitch = turboSwitch;
    }

    @NonNull
    public static PerformanceSettingsBinding bind(@NonNull final View view) {
        // A non-null view of the wrong type fails in the cast with ClassCastException.
        if (view != null) {
            final ConstraintLayout constraintLayout = (ConstraintLayout)view;
            // id tracks the lookup in progress, so the missing-view message names turboRow if it
            // is absent, or turboSwitch if only that one is absent.
            int id = R.id.turboRow;
            final LinearLayout turboRow = ViewBindings.findChildViewById(view, id);
            if (turboRow != null) {
                id = R.id.turboSwitch;
                // The lookup is generic, so a turboSwitch of another view type fails with
                // ClassCastException at this assignment.
                final SwitchCompat turboSwitch = ViewBindings.findChildViewById(view, id);
                if (turboSwitch != null) {
                    return new PerformanceSettingsBinding(turboRow, turboSwitch);
                }
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // Thrown for a null root.
        throw new NullPointerException("rootView");
    }

    @NonNull
    public static PerformanceSettingsBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // No parent: the layout is inflated detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PerformanceSettingsBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // With attachToRoot false the inflater returns the new root, which bind casts; viewGroup
        // only lends layout parameters unless attachToParent is true, in which case it must be
        // non-null.
        final View inflate = layoutInflater.inflate(R.layout.performance_settings, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
