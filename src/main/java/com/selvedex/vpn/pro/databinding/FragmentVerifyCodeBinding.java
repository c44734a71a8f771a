/*
 * Binds the code input and verify button of the fragment_verify_code layout to typed fields under
 * a LinearLayout root. Callers get it either from bind or from the inflate overloads that call
 * bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * The verify-code screen of the bind e-mail flow: the code and the verify button.
 */
public final class FragmentVerifyCodeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final EditText codeInput;
    @NonNull
    public final View verifyButton;

    private FragmentVerifyCodeBinding(@NonNull LinearLayout rootView, @NonNull EditText codeInput, @NonNull View verifyButton) {
        this.rootView = rootView;
        this.codeInput = codeInput;
        this.verifyButton = verifyButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentVerifyCodeBinding bind(@NonNull final View view) {
        // The search starts at codeInput. If that lookup is null, the throw reports codeInput and
        // verifyButton is never searched.
        int id = R.id.codeInput;
        final EditText codeInput = ViewBindings.findChildViewById(view, id);
        if (codeInput != null) {
            id = R.id.verifyButton;
            final View verifyButton = ViewBindings.findChildViewById(view, id);
            if (verifyButton != null) {
                // Casts the passed view to LinearLayout, so the layout root must have that type or
                // a ClassCastException is thrown.
                return new FragmentVerifyCodeBinding((LinearLayout) view, codeInput, verifyButton);
            }
        }
        // Reached whenever either lookup returned null, with id naming the view that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentVerifyCodeBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentVerifyCodeBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent only supplies layout params because attach is false; addView below does any
        // attaching.
        final View inflate = layoutInflater.inflate(R.layout.fragment_verify_code, viewGroup, false);
        if (attachToParent) {
            // viewGroup must not be null when attachToParent is true.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
