/*
 * Binds the fragment_settings layout: a back button plus three included groups, each wrapped in
 * its own nested binding type. bind first finds the four child views by ID. Only when all four are
 * present does it pass the three group views to the bind methods of RoutingSettingsBinding,
 * SecondarySettingsBinding and PerformanceSettingsBinding. The inflate overloads create the layout
 * and call bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * Settings: back and its three groups (routing, turbo, general rows).
 */
public final class FragmentSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View backButton;
    /**
     * A nested binding rather than a raw view, so callers reach the group's own children through
     * this field.
     */
    @NonNull
    public final RoutingSettingsBinding routingGroup;
    @NonNull
    public final SecondarySettingsBinding settingsGroup;
    @NonNull
    public final PerformanceSettingsBinding turboGroup;

    private FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull View backButton, @NonNull RoutingSettingsBinding routingGroup, @NonNull SecondarySettingsBinding settingsGroup, @NonNull PerformanceSettingsBinding turboGroup) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.routingGroup = routingGroup;
        this.settingsGroup = settingsGroup;
        this.turboGroup = turboGroup;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingsBinding bind(@NonNull final View view) {
        int id;
        // Each break skips to the throw with id still set to the outer view that was missing.
        missingId: {
            id = R.id.backButton;
            final View backButton = ViewBindings.findChildViewById(view, id);
            if (backButton == null) {
                break missingId;
            }
            // Only the group's outer view is checked here; its inner views are left to the nested
            // bind below.
            id = R.id.routingGroup;
            final View routingGroup = ViewBindings.findChildViewById(view, id);
            if (routingGroup == null) {
                break missingId;
            }
            id = R.id.settingsGroup;
            final View settingsGroup = ViewBindings.findChildViewById(view, id);
            if (settingsGroup == null) {
                break missingId;
            }
            id = R.id.turboGroup;
            final View turboGroup = ViewBindings.findChildViewById(view, id);
            if (turboGroup == null) {
                break missingId;
            }
            // Java evaluates arguments left to right, so the nested binds run in the order
            // routing, settings, turbo, and only after all four outer lookups have passed. An
            // exception from a nested bind propagates from this line and does not reach the throw
            // below.
            return new FragmentSettingsBinding((LinearLayout) view, backButton, RoutingSettingsBinding.bind(routingGroup), SecondarySettingsBinding.bind(settingsGroup), PerformanceSettingsBinding.bind(turboGroup));
        }
        // Reached only through a break, so it always reports an outer ID and never one inside a
        // group.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Attach is false, so the parent only shapes the layout params; attaching happens below
        // when asked for.
        final View inflate = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
        if (attachToParent) {
            // Needs a non-null viewGroup whenever attachToParent is true.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
