/*
 * Binds the per-app proxy screen's six children under a LinearLayout root into one object. inflate
 * loads fragment_bypass_list_dup and passes the root to bind, which must find every child or
 * throw, so the fields are never null once construction succeeds. Nothing is cached between calls:
 * each bind call builds a fresh binding over the view it is given.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * Per-app proxy: back, the per-app and bypass switches, the search field, the app list and its
 * loading view.
 */
public final class FragmentBypassListDupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /**
     * Typed only as View, so callers get click handling but no subclass methods without a cast.
     */
    @NonNull
    public final View backButton;
    /**
     * Typed as CompoundButton, so checked state and its listener are available whatever concrete
     * toggle the layout declares; perAppSwitch works the same way.
     */
    @NonNull
    public final CompoundButton bypassSwitch;
    @NonNull
    public final View loadingView;
    @NonNull
    public final CompoundButton perAppSwitch;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final EditText searchInput;

    private FragmentBypassListDupBinding(@NonNull LinearLayout rootView, @NonNull View backButton, @NonNull CompoundButton bypassSwitch, @NonNull View loadingView, @NonNull CompoundButton perAppSwitch, @NonNull RecyclerView recyclerView, @NonNull EditText searchInput) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.bypassSwitch = bypassSwitch;
        this.loadingView = loadingView;
        this.perAppSwitch = perAppSwitch;
        this.recyclerView = recyclerView;
        this.searchInput = searchInput;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBypassListDupBinding bind(@NonNull final View view) {
        // The labeled block lets each failed lookup break straight to the throw below with id
        // still set to the view not found; a full success returns from inside the block and never
        // reaches the throw.
        int id;
        missingId: {
            id = R.id.backButton;
            final View backButton = ViewBindings.findChildViewById(view, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.bypassSwitch;
            final CompoundButton bypassSwitch = ViewBindings.findChildViewById(view, id);
            if (bypassSwitch == null) {
                break missingId;
            }
            id = R.id.loadingView;
            final View loadingView = ViewBindings.findChildViewById(view, id);
            if (loadingView == null) {
                break missingId;
            }
            id = R.id.perAppSwitch;
            final CompoundButton perAppSwitch = ViewBindings.findChildViewById(view, id);
            if (perAppSwitch == null) {
                break missingId;
            }
            id = R.id.recyclerView;
            final RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = R.id.searchInput;
            final EditText searchInput = ViewBindings.findChildViewById(view, id);
            if (searchInput == null) {
                break missingId;
            }
            // Children are checked in alphabetical id order, so with both switches missing the
            // error names bypassSwitch, never perAppSwitch.
            return new FragmentBypassListDupBinding((LinearLayout) view, backButton, bypassSwitch, loadingView, perAppSwitch, recyclerView, searchInput);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentBypassListDupBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentBypassListDupBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot is always false here; addView below attaches the root only when asked, and
        // bind then runs on the inflated root either way.
        final View inflate = layoutInflater.inflate(R.layout.fragment_bypass_list_dup, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
