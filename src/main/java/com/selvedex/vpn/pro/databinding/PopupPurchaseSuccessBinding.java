/*
 * Binds popup_purchase_success. bind checks cardView, okBtn, textMessage and titleText in that
 * order and, when all exist, returns a holder of the ConstraintLayout root and the OK button. The
 * constructor is private, so bind, called directly or through either inflate overload, is the only
 * way to obtain an instance.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * Keeps the root and the OK button; bind still demands all four child views.
 */
public final class PopupPurchaseSuccessBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final Button okBtn;

    private PopupPurchaseSuccessBinding(@NonNull final ConstraintLayout rootView, @NonNull final Button okBtn) {
        this.rootView = rootView;
        this.okBtn = okBtn;
    }

    @NonNull
    public static PopupPurchaseSuccessBinding bind(@NonNull final View view) {
        // id is updated before each lookup so the exception names the first child found missing;
        // with cardView and okBtn present but textMessage absent, the message carries
        // textMessage's resource name.
        int id = R.id.cardView;
        // The card, button and both texts must exist; the root and the button are kept.
        if (ViewBindings.findChildViewById(view, R.id.cardView) != null) {
            id = R.id.okBtn;
            // okBtn is typed as Button; a view of another type under that id fails with
            // ClassCastException at this assignment.
            final Button okBtn = ViewBindings.findChildViewById(view, R.id.okBtn);
            if (okBtn != null) {
                id = R.id.textMessage;
                if (ViewBindings.findChildViewById(view, R.id.textMessage) != null) {
                    id = R.id.titleText;
                    if (ViewBindings.findChildViewById(view, R.id.titleText) != null) {
                        // The cast rejects a root of another type.
                        final ConstraintLayout constraintLayout = (ConstraintLayout)view;
                        return new PopupPurchaseSuccessBinding(constraintLayout, okBtn);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static PopupPurchaseSuccessBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates detached, with no parent to supply layout parameters.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PopupPurchaseSuccessBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The inflater is told not to attach, so it returns the layout root for bind; a true
        // attachToParent then adds it to viewGroup, which must be non-null.
        final View inflate = layoutInflater.inflate(R.layout.popup_purchase_success, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
