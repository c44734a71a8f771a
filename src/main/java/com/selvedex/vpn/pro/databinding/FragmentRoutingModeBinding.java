/*
 * Gives typed access to the views of the fragment_routing_mode layout: a back and a done button
 * plus four cards, four icons and four inner layouts, grouped by matching indices 0 to 3. The
 * inflate overloads create the layout and pass its root to bind. bind looks up all fourteen
 * children by ID and builds the holder, or throws if one is absent. getRoot then returns the
 * LinearLayout root, and every field is set once in the private constructor.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * Routing mode: back, done and the four mode cards with their icons and inner layouts.
 */
public final class FragmentRoutingModeBinding implements ViewBinding {
    /**
     * This is the view passed to bind, cast to LinearLayout, and it is not itself looked up by ID.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View btnBack;
    @NonNull
    public final View btnDone;
    @NonNull
    public final View cardMode0;
    @NonNull
    public final View cardMode1;
    @NonNull
    public final View cardMode2;
    @NonNull
    public final View cardMode3;
    /**
     * Typed as ImageView because findChildViewById is generic, so a view with this ID but of
     * another type fails with a ClassCastException at the assignment in bind instead of being
     * reported as missing.
     */
    @NonNull
    public final ImageView iconMode0;
    @NonNull
    public final ImageView iconMode1;
    @NonNull
    public final ImageView iconMode2;
    @NonNull
    public final ImageView iconMode3;
    @NonNull
    public final View layoutMode0;
    @NonNull
    public final View layoutMode1;
    @NonNull
    public final View layoutMode2;
    @NonNull
    public final View layoutMode3;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private FragmentRoutingModeBinding(@NonNull LinearLayout rootView, @NonNull View btnBack, @NonNull View btnDone, @NonNull View cardMode0, @NonNull View cardMode1, @NonNull View cardMode2, @NonNull View cardMode3, @NonNull ImageView iconMode0, @NonNull ImageView iconMode1, @NonNull ImageView iconMode2, @NonNull ImageView iconMode3, @NonNull View layoutMode0, @NonNull View layoutMode1, @NonNull View layoutMode2, @NonNull View layoutMode3) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnDone = btnDone;
        this.cardMode0 = cardMode0;
        this.cardMode1 = cardMode1;
        this.cardMode2 = cardMode2;
        this.cardMode3 = cardMode3;
        this.iconMode0 = iconMode0;
        this.iconMode1 = iconMode1;
        this.iconMode2 = iconMode2;
        this.iconMode3 = iconMode3;
        this.layoutMode0 = layoutMode0;
        this.layoutMode1 = layoutMode1;
        this.layoutMode2 = layoutMode2;
        this.layoutMode3 = layoutMode3;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRoutingModeBinding bind(@NonNull final View view) {
        // Holds the ID of the lookup in progress, so that when a lookup fails the throw below can
        // name exactly that view.
        int id;
        // A break out of this labeled block skips the return and lands on the throw. Lookups run
        // in field order, so the first absent ID is the one reported. For example, if btnBack is
        // found but btnDone is not, id still equals R.id.btnDone when the break fires, and the
        // message names btnDone.
        missingId: {
            id = R.id.btnBack;
            final View btnBack = ViewBindings.findChildViewById(view, id);
            if (btnBack == null) {
                break missingId;
            }
            id = R.id.btnDone;
            final View btnDone = ViewBindings.findChildViewById(view, id);
            if (btnDone == null) {
                break missingId;
            }
            id = R.id.cardMode0;
            final View cardMode0 = ViewBindings.findChildViewById(view, id);
            if (cardMode0 == null) {
                break missingId;
            }
            id = R.id.cardMode1;
            final View cardMode1 = ViewBindings.findChildViewById(view, id);
            if (cardMode1 == null) {
                break missingId;
            }
            id = R.id.cardMode2;
            final View cardMode2 = ViewBindings.findChildViewById(view, id);
            if (cardMode2 == null) {
                break missingId;
            }
            id = R.id.cardMode3;
            final View cardMode3 = ViewBindings.findChildViewById(view, id);
            if (cardMode3 == null) {
                break missingId;
            }
            id = R.id.iconMode0;
            final ImageView iconMode0 = ViewBindings.findChildViewById(view, id);
            if (iconMode0 == null) {
                break missingId;
            }
            id = R.id.iconMode1;
            final ImageView iconMode1 = ViewBindings.findChildViewById(view, id);
            if (iconMode1 == null) {
                break missingId;
            }
            id = R.id.iconMode2;
            final ImageView iconMode2 = ViewBindings.findChildViewById(view, id);
            if (iconMode2 == null) {
                break missingId;
            }
            id = R.id.iconMode3;
            final ImageView iconMode3 = ViewBindings.findChildViewById(view, id);
            if (iconMode3 == null) {
                break missingId;
            }
            id = R.id.layoutMode0;
            final View layoutMode0 = ViewBindings.findChildViewById(view, id);
            if (layoutMode0 == null) {
                break missingId;
            }
            id = R.id.layoutMode1;
            final View layoutMode1 = ViewBindings.findChildViewById(view, id);
            if (layoutMode1 == null) {
                break missingId;
            }
            id = R.id.layoutMode2;
            final View layoutMode2 = ViewBindings.findChildViewById(view, id);
            if (layoutMode2 == null) {
                break missingId;
            }
            id = R.id.layoutMode3;
            final View layoutMode3 = ViewBindings.findChildViewById(view, id);
            if (layoutMode3 == null) {
                break missingId;
            }
            // Reached only when all fourteen lookups succeeded. The cast requires the layout root
            // to be a LinearLayout; any other root type throws ClassCastException here.
            return new FragmentRoutingModeBinding((LinearLayout) view, btnBack, btnDone, cardMode0, cardMode1, cardMode2, cardMode3, iconMode0, iconMode1, iconMode2, iconMode3, layoutMode0, layoutMode1, layoutMode2, layoutMode3);
        }
        // getResourceName turns the numeric ID into its full resource name for the message. The
        // exception is a NullPointerException even though nothing was dereferenced.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentRoutingModeBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentRoutingModeBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent is passed with attach set to false, so LayoutInflater can build layout params
        // from it without adding the view. Attaching, if asked for, is done explicitly on the next
        // lines.
        final View inflate = layoutInflater.inflate(R.layout.fragment_routing_mode, viewGroup, false);
        if (attachToParent) {
            // When attachToParent is true the caller must supply a non-null viewGroup, because
            // addView is called on it directly.
            viewGroup.addView(inflate);
        }
        // bind runs after any attachment, so a missing ID throws even though the view may already
        // sit in the parent.
        return bind(inflate);
    }
}
