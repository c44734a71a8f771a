/*
 * Binds popup_view_download. bind requires downloadText and progressBar and keeps the ProgressBar
 * with the ConstraintLayout root. Both inflate overloads end in bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

public final class PopupViewDownloadBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ProgressBar progressBar;

    public PopupViewDownloadBinding(@NonNull final ConstraintLayout rootView, @NonNull final ProgressBar progressBar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
    }

    @NonNull
    public static PopupViewDownloadBinding bind(@NonNull final View view) {
        // downloadText is checked first and only for presence; if it is missing the message names
        // it, otherwise a missing progressBar is named.
        int id = R.id.downloadText;
        if (ViewBindings.findChildViewById(view, R.id.downloadText) != null) {
            id = R.id.progressBar;
            final ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.progressBar);
            if (progressBar != null) {
                // The root is cast last, so a missing child is reported before a wrong root type.
                return new PopupViewDownloadBinding((ConstraintLayout)view, progressBar);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static PopupViewDownloadBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates with no parent; the view stays detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PopupViewDownloadBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The inflater returns the new root because attachToRoot is false; a true attachToParent
        // adds it to viewGroup, which must then be non-null.
        final View inflate = layoutInflater.inflate(R.layout.popup_view_download, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
