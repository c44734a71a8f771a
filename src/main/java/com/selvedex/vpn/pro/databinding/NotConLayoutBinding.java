/*
 * Binds the not_con_layout screen by checking six children of a ConstraintLayout root in a fixed
 * order and keeping three of them with the root. connectErrorText becomes firstText, countryLabel
 * becomes secondText and imgFlag becomes imageView. guideline, serverText and tapToConnectText
 * must exist but are not stored. Each inflate overload feeds its freshly inflated view into bind.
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

import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

public final class NotConLayoutBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView secondText;
    @NonNull
    public final ImageView imageView;

    public NotConLayoutBinding(@NonNull final ConstraintLayout rootView, @NonNull final TextView firstText, @NonNull final TextView secondText, @NonNull final ImageView imageView) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.imageView = imageView;
    }

    @NonNull
    public static NotConLayoutBinding bind(@NonNull final View view) {
        // Each step sets id before its lookup, so the message thrown below names exactly the child
        // that was null; if only tapToConnectText is absent, the first five checks pass and
        // tapToConnectText is the one reported.
        int id = R.id.connectErrorText;
        final TextView textView = ViewBindings.findChildViewById(view, R.id.connectErrorText);
        if (textView != null) {
            id = R.id.countryLabel;
            final TextView textView2 = ViewBindings.findChildViewById(view, R.id.countryLabel);
            if (textView2 != null) {
                id = R.id.guideline;
                // Presence check only; no reference to guideline is kept.
                if (ViewBindings.findChildViewById(view, R.id.guideline) != null) {
                    id = R.id.imgFlag;
                    final ImageView imageView = ViewBindings.findChildViewById(view, R.id.imgFlag);
                    if (imageView != null) {
                        // The cast happens here, before serverText and tapToConnectText are
                        // checked, so a root that is not a ConstraintLayout fails with
                        // ClassCastException even when those two children are missing.
                        final ConstraintLayout constraintLayout = (ConstraintLayout)view;
                        id = R.id.serverText;
                        if (ViewBindings.findChildViewById(view, R.id.serverText) != null) {
                            id = R.id.tapToConnectText;
                            if (ViewBindings.findChildViewById(view, R.id.tapToConnectText) != null) {
                                return new NotConLayoutBinding(constraintLayout, textView, textView2, imageView);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static NotConLayoutBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates with no parent and leaves the result detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static NotConLayoutBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root for bind, while
        // viewGroup still supplies layout parameters; attaching is done by hand and needs
        // viewGroup to be non-null.
        final View inflate = layoutInflater.inflate(R.layout.not_con_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
