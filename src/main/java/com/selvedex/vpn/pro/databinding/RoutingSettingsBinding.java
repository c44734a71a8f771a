/*
 * Gives typed access to the views of the routing_settings layout. Either inflate overload creates
 * the layout and hands it to bind. bind looks up the three required child views by id and fails at
 * once if any is absent. Callers then read the public fields, or call getRoot for the root view.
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
 * The settings' routing group: the routing-mode row with the mode's name and the per-app proxy row.
 */
public final class RoutingSettingsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView routeModeText;
    @NonNull
    public final View secondaryButton;
    @NonNull
    public final View tertiaryButton;

    private RoutingSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView routeModeText, @NonNull View secondaryButton, @NonNull View tertiaryButton) {
        this.rootView = rootView;
        this.routeModeText = routeModeText;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up each child id in turn. The variable id keeps the last id tried, so the exception
     * below can name the view that was not found. The cast below assumes the given view is the
     * layout's ConstraintLayout root.
     */
    @NonNull
    public static RoutingSettingsBinding bind(@NonNull final View view) {
        int id;
        // Each failed lookup breaks out of this labeled block and skips the return, so control
        // reaches the throw only when a required view is missing.
        missingId: {
            id = R.id.routeModeText;
            final TextView routeModeText = ViewBindings.findChildViewById(view, id);
            if (routeModeText == null) {
                break missingId;
            }
            id = R.id.secondaryButton;
            final View secondaryButton = ViewBindings.findChildViewById(view, id);
            if (secondaryButton == null) {
                break missingId;
            }
            id = R.id.tertiaryButton;
            final View tertiaryButton = ViewBindings.findChildViewById(view, id);
            if (tertiaryButton == null) {
                break missingId;
            }
            return new RoutingSettingsBinding((ConstraintLayout) view, routeModeText, secondaryButton, tertiaryButton);
        }
        // Turns the id into its resource name, so the message shows which required view the layout
        // lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates without a parent, so the root's layout params are not applied until the caller adds
     * the view somewhere.
     */
    @NonNull
    public static RoutingSettingsBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static RoutingSettingsBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Inflates with attach set to false and adds the view afterwards. That way bind always
        // receives the inflated root itself, not the parent that LayoutInflater returns when it
        // attaches.
        final View inflate = layoutInflater.inflate(R.layout.routing_settings, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
