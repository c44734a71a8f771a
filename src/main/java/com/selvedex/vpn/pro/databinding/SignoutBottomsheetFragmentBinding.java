/*
 * Binds signout_bottomsheet_fragment behind the ViewBinding interface, whose getRoot returns the
 * stored ConstraintLayout root. bind walks cancelBtn, mainText, signOutBtn and titleTxt in that
 * order, keeping cancelBtn as cancelButton and signOutBtn as signOutButton. The inflate overloads
 * inflate the layout and pass it to bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * Keeps the root and its cancel and sign-out buttons; two text views are required but unused.
 */
public final class SignoutBottomsheetFragmentBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout cancelButton;
    @NonNull
    public final ConstraintLayout signOutButton;

    public SignoutBottomsheetFragmentBinding(@NonNull final ConstraintLayout rootView, @NonNull final ConstraintLayout cancelButton, @NonNull final ConstraintLayout signOutButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.signOutButton = signOutButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the root given to bind, as a ConstraintLayout.
        return rootView;
    }

    @NonNull
    public static SignoutBottomsheetFragmentBinding bind(@NonNull final View view) {
        // mainText is checked between the two buttons, so when mainText and signOutBtn are both
        // absent, id still holds mainText and the message names it; signOutBtn is never looked up.
        int id = R.id.cancelBtn;
        final ConstraintLayout cancelButton = ViewBindings.findChildViewById(view, R.id.cancelBtn);
        if (cancelButton != null) {
            id = R.id.mainText;
            if (ViewBindings.findChildViewById(view, R.id.mainText) != null) {
                id = R.id.signOutBtn;
                // The generic lookup is typed by this variable; a signOutBtn of another view type
                // fails with ClassCastException here.
                final ConstraintLayout signOutButton = ViewBindings.findChildViewById(view, R.id.signOutBtn);
                if (signOutButton != null) {
                    id = R.id.titleTxt;
                    if (ViewBindings.findChildViewById(view, R.id.titleTxt) != null) {
                        // The root cast runs only after all four children are found, and the two
                        // buttons are passed in the constructor's cancel-then-sign-out order.
                        return new SignoutBottomsheetFragmentBinding((ConstraintLayout)view, cancelButton, signOutButton);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SignoutBottomsheetFragmentBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates detached, with no parent.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SignoutBottomsheetFragmentBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The inflater returns the layout root because attachToRoot is false; attaching is done by
        // addView and needs a non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.signout_bottomsheet_fragment, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
