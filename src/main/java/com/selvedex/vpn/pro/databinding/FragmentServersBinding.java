/*
 * Maps the fragment_servers layout to typed fields under a ConstraintLayout root: a progress bar,
 * the server RecyclerView, an upgrade banner, and back and navigate buttons. bind resolves the
 * five children in a fixed order and throws on the first one missing. The inflate overloads create
 * the layout and then call bind. The root is exposed both as a public field and through getRoot.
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
 * The full-screen server list: progress, list, upgrade banner, back and plans buttons.
 */
public final class FragmentServersBinding implements ViewBinding {
    /**
     * Public and the same object getRoot returns. It is the view passed to bind, not the result of
     * a lookup.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView serverList;
    @NonNull
    public final View upgradeBanner;
    @NonNull
    public final View backButton;
    @NonNull
    public final View navigateButton;

    private FragmentServersBinding(@NonNull ConstraintLayout rootLayout, @NonNull ProgressBar progressBar, @NonNull RecyclerView serverList, @NonNull View upgradeBanner, @NonNull View backButton, @NonNull View navigateButton) {
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.serverList = serverList;
        this.upgradeBanner = upgradeBanner;
        this.backButton = backButton;
        this.navigateButton = navigateButton;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static FragmentServersBinding bind(@NonNull final View view) {
        // Set before each lookup so the throw can report which ID was absent.
        int id;
        id = R.id.progressBar;
        final ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
        if (progressBar != null) {
            // serverList is only searched once progressBar is found, so a layout missing both
            // reports progressBar.
            id = R.id.serverList;
            final RecyclerView serverList = ViewBindings.findChildViewById(view, id);
            if (serverList != null) {
                id = R.id.upgradeBanner;
                final View upgradeBanner = ViewBindings.findChildViewById(view, id);
                if (upgradeBanner != null) {
                    id = R.id.backButton;
                    final View backButton = ViewBindings.findChildViewById(view, id);
                    if (backButton != null) {
                        id = R.id.navigateButton;
                        final View navigateButton = ViewBindings.findChildViewById(view, id);
                        if (navigateButton != null) {
                            // Reached only when all five views exist. The root must be a
                            // ConstraintLayout, or the cast throws ClassCastException.
                            return new FragmentServersBinding((ConstraintLayout) view, progressBar, serverList, upgradeBanner, backButton, navigateButton);
                        }
                    }
                }
            }
        }
        // For example, a layout lacking navigateButton ends here with id equal to
        // R.id.navigateButton after the first four lookups succeeded.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentServersBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentServersBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent is used only for layout params; attaching is left to the explicit addView
        // below.
        final View inflate = layoutInflater.inflate(R.layout.fragment_servers, viewGroup, false);
        if (attachToParent) {
            // The caller must pass a non-null viewGroup whenever attachToParent is true.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
