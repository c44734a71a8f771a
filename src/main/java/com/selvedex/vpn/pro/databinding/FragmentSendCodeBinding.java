/*
 * Binds the fragment_send_code layout to typed fields for its back button, e-mail input, send
 * button and title under a LinearLayout root. bind resolves the four children by ID in nested
 * checks, and the inflate overloads create the layout and hand it to bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * The bind or change e-mail screen: back, the e-mail, the send button and the title.
 */
public final class FragmentSendCodeBinding implements ViewBinding {
    /**
     * This is the view given to bind, cast to LinearLayout, and getRoot returns it unchanged.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View backButton;
    @NonNull
    public final EditText emailInput;
    @NonNull
    public final View sendButton;
    @NonNull
    public final TextView titleText;

    private FragmentSendCodeBinding(@NonNull LinearLayout rootView, @NonNull View backButton, @NonNull EditText emailInput, @NonNull View sendButton, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.emailInput = emailInput;
        this.sendButton = sendButton;
        this.titleText = titleText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSendCodeBinding bind(@NonNull final View view) {
        // id is updated before each lookup so that, when a check fails, control falls through to
        // the throw carrying the missing ID. For example, a layout without sendButton reaches the
        // throw with id equal to R.id.sendButton, and titleText is never searched.
        int id = R.id.backButton;
        final View backButton = ViewBindings.findChildViewById(view, id);
        if (backButton != null) {
            id = R.id.emailInput;
            final EditText emailInput = ViewBindings.findChildViewById(view, id);
            if (emailInput != null) {
                id = R.id.sendButton;
                final View sendButton = ViewBindings.findChildViewById(view, id);
                if (sendButton != null) {
                    id = R.id.titleText;
                    final TextView titleText = ViewBindings.findChildViewById(view, id);
                    if (titleText != null) {
                        // Only the innermost branch returns; every other path ends at the throw
                        // below.
                        return new FragmentSendCodeBinding((LinearLayout) view, backButton, emailInput, sendButton, titleText);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentSendCodeBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentSendCodeBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent only supplies layout params here; the view is attached below, and only when
        // requested.
        final View inflate = layoutInflater.inflate(R.layout.fragment_send_code, viewGroup, false);
        if (attachToParent) {
            // A non-null viewGroup is required whenever attachToParent is true.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
