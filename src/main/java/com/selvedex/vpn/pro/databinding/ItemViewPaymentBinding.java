/*
 * Holds typed references to one item_view_payment row under a FrameLayout root: a row container,
 * badge, title, price and device-count texts, and a selection icon. It does not implement
 * ViewBinding and has no getRoot, so callers reach the root through the public rootView field.
 * bind resolves the six children in order and throws on the first missing ID. The inflate
 * overloads create the row and call bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * A plan row: its root, the row container, the recommended badge, title, price, device count and
 * the selection icon.
 */
public final class ItemViewPaymentBinding {
    /**
     * This is the view given to bind, cast to FrameLayout, and unlike the other fields it is not
     * found by ID.
     */
    @NonNull
    public final FrameLayout rootView;
    /**
     * A separate child of rootView, found by ID beneath it and typed LinearLayout.
     */
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView recommendBadge;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView price;
    @NonNull
    public final TextView deviceCount;
    @NonNull
    public final ImageView selectionIcon;

    private ItemViewPaymentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout container, @NonNull TextView recommendBadge, @NonNull TextView title, @NonNull TextView price, @NonNull TextView deviceCount, @NonNull ImageView selectionIcon) {
        this.rootView = rootView;
        this.container = container;
        this.recommendBadge = recommendBadge;
        this.title = title;
        this.price = price;
        this.deviceCount = deviceCount;
        this.selectionIcon = selectionIcon;
    }

    @NonNull
    public static ItemViewPaymentBinding bind(@NonNull final View view) {
        // Each id assignment comes before its lookup, so a failure at any of the six nested levels
        // leaves id naming that view.
        int id = R.id.container;
        final LinearLayout container = ViewBindings.findChildViewById(view, id);
        if (container != null) {
            id = R.id.recommendBadge;
            final TextView recommendBadge = ViewBindings.findChildViewById(view, id);
            if (recommendBadge != null) {
                id = R.id.title;
                final TextView title = ViewBindings.findChildViewById(view, id);
                if (title != null) {
                    id = R.id.price;
                    final TextView price = ViewBindings.findChildViewById(view, id);
                    if (price != null) {
                        id = R.id.deviceCount;
                        final TextView deviceCount = ViewBindings.findChildViewById(view, id);
                        if (deviceCount != null) {
                            id = R.id.selectionIcon;
                            final ImageView selectionIcon = ViewBindings.findChildViewById(view, id);
                            if (selectionIcon != null) {
                                // The only path that returns. The root cast here requires a
                                // FrameLayout, or a ClassCastException is thrown.
                                return new ItemViewPaymentBinding((FrameLayout) view, container, recommendBadge, title, price, deviceCount, selectionIcon);
                            }
                        }
                    }
                }
            }
        }
        // For example, a row with no price view reaches here with id equal to R.id.price, after
        // container, recommendBadge and title were found.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemViewPaymentBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ItemViewPaymentBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent is used only to build layout params; attaching is left to addView below.
        final View inflate = layoutInflater.inflate(R.layout.item_view_payment, viewGroup, false);
        if (attachToParent) {
            // viewGroup must be non-null whenever attachToParent is true.
            viewGroup.addView(inflate);
        }
        // Binding runs after any attach, so a missing ID still throws once the row has been added
        // to the parent.
        return bind(inflate);
    }
}
