/*
 * Holds typed references to the four child views of a status panel whose root is a
 * ConstraintLayout, so callers reach them without their own lookups. A panel is bound either by
 * inflating con_layout through inflate, which hands the new root to bind, or by passing an
 * existing panel root straight to bind, as FragmentHomeBinding does for two of its panels. bind
 * resolves every child before building the object, so a returned binding never holds a null field.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * A status panel of home (connected, connecting): status text, node name, flag and timer.
 */
public final class ConLayoutBinding implements ViewBinding {
    /**
     * Exposed directly as well as through getRoot; both give the same view.
     */
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView panelNodeName;
    @NonNull
    public final ImageView panelFlag;
    @NonNull
    public final TextView timerText;

    /**
     * Private, so instances come only from bind, after every child was found.
     */
    private ConLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView statusText, @NonNull TextView panelNodeName, @NonNull ImageView panelFlag, @NonNull TextView timerText) {
        this.rootView = rootView;
        this.statusText = statusText;
        this.panelNodeName = panelNodeName;
        this.panelFlag = panelFlag;
        this.timerText = timerText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConLayoutBinding bind(@NonNull final View view) {
        // id is reassigned before each lookup, so when a lookup returns null it still names that
        // view; a panel lacking panelFlag, for example, fails with a name ending in id/panelFlag.
        int id;
        id = R.id.statusText;
        final TextView statusText = ViewBindings.findChildViewById(view, id);
        if (statusText != null) {
            id = R.id.panelNodeName;
            final TextView panelNodeName = ViewBindings.findChildViewById(view, id);
            if (panelNodeName != null) {
                id = R.id.panelFlag;
                final ImageView panelFlag = ViewBindings.findChildViewById(view, id);
                if (panelFlag != null) {
                    id = R.id.timerText;
                    final TextView timerText = ViewBindings.findChildViewById(view, id);
                    if (timerText != null) {
                        // The cast assumes the panel root is a ConstraintLayout; any other root
                        // type throws ClassCastException here, after all four children were found.
                        return new ConLayoutBinding((ConstraintLayout) view, statusText, panelNodeName, panelFlag, timerText);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ConLayoutBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ConLayoutBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root;
        // attachment is always false here and done by hand below, so a true attachToParent needs a
        // non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.con_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
