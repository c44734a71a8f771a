package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Stores nothing, yet bind still demands four child views, so it works only as a check that the
 * layout is complete.
 */
public final class PopupPurchaseSuccessBinding {
    @NonNull
    public static PopupPurchaseSuccessBinding bind(@NonNull final View view) {
        int id = 2131361924;
        // The card, button and both texts must exist even though none is kept.
        if (((CardView)ViewBindings.findChildViewById(view, 2131361924)) != null) {
            id = 2131362251;
            if (((Button)ViewBindings.findChildViewById(view, 2131362251)) != null) {
                id = 2131362495;
                if (((TextView)ViewBindings.findChildViewById(view, 2131362495)) != null) {
                    id = 2131362535;
                    if (((TextView)ViewBindings.findChildViewById(view, 2131362535)) != null) {
                        // The unused cast still rejects a root of another type.
                        final ConstraintLayout constraintLayout = (ConstraintLayout)view;
                        return new PopupPurchaseSuccessBinding();
                    }
                }
            }
        }
        // The reported id is the first of the four lookups that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static PopupPurchaseSuccessBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PopupPurchaseSuccessBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Parent is used only for layout params; addView below attaches it when requested.
        final View inflate = layoutInflater.inflate(2131558541, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
