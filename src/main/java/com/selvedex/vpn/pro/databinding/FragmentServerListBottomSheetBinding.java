/*
 * Holds typed references to the fragment_server_list_bottom_sheet views: a progress bar, a
 * RecyclerView, and an upgrade area with its button, all under a ConstraintLayout root. inflate
 * creates the layout and passes it to bind. bind checks the four IDs in order and either builds
 * the holder or throws, naming the first ID that is absent.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * The server sheet: progress, list and the upgrade banner with its button.
 */
public final class FragmentServerListBottomSheetBinding implements ViewBinding {
    /**
     * Not looked up by ID: this is the view given to bind, cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View upgradeLayout;
    /**
     * Searched from the root view passed to bind, not from within upgradeLayout, so it is found
     * wherever it sits below the root.
     */
    @NonNull
    public final View upgradeButton;

    private FragmentServerListBottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView, @NonNull View upgradeLayout, @NonNull View upgradeButton) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.upgradeLayout = upgradeLayout;
        this.upgradeButton = upgradeButton;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentServerListBottomSheetBinding bind(@NonNull final View view) {
        // Declared before the chain of checks so it is still in scope at the throw, where it names
        // the view that failed.
        int id;
        id = R.id.progressBar;
        final ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
        if (progressBar != null) {
            id = R.id.recyclerView;
            final RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView != null) {
                id = R.id.upgradeLayout;
                final View upgradeLayout = ViewBindings.findChildViewById(view, id);
                if (upgradeLayout != null) {
                    id = R.id.upgradeButton;
                    final View upgradeButton = ViewBindings.findChildViewById(view, id);
                    if (upgradeButton != null) {
                        // The ConstraintLayout cast requires the layout's root to have that type;
                        // a mismatch throws ClassCastException.
                        return new FragmentServerListBottomSheetBinding((ConstraintLayout) view, progressBar, recyclerView, upgradeLayout, upgradeButton);
                    }
                }
            }
        }
        // A null lookup at any depth drops out of the nested checks to here. For example, if
        // recyclerView is missing, id is R.id.recyclerView and upgradeLayout is never queried.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentServerListBottomSheetBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentServerListBottomSheetBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Passing the parent with attach false lets the inflater size the root from the parent's
        // layout params without adding it.
        final View inflate = layoutInflater.inflate(R.layout.fragment_server_list_bottom_sheet, viewGroup, false);
        if (attachToParent) {
            // viewGroup must be non-null when attachToParent is true, since addView is called on
            // it.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
