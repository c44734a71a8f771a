/*
 * Gathers the forgot-password form's inputs, buttons and send-code label from a LinearLayout root.
 * bind checks eight children in a fixed order through nested null checks and throws naming the
 * first missing one; inflate loads fragment_forgot_pass and feeds its root to bind. A returned
 * binding holds non-null references to all eight, which callers read directly.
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
 * The forgot-password screen; sendCodeText is the send-code button's text (the countdown).
 */
public final class FragmentForgotPassBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View backButton;
    @NonNull
    public final EditText emailInput;
    /**
     * Only a View, so callers attach click handling without depending on the concrete widget
     * class.
     */
    @NonNull
    public final View forgotSubmitButton;
    @NonNull
    public final EditText newPasswordInput;
    @NonNull
    public final EditText newPasswordRepeatInput;
    /**
     * The button and its label are separate lookups: the button is clickable as a View, while the
     * TextView below can change its text without touching the button.
     */
    @NonNull
    public final View sendCodeButton;
    @NonNull
    public final TextView sendCodeText;
    @NonNull
    public final EditText verifyCodeInput;

    private FragmentForgotPassBinding(@NonNull LinearLayout rootView, @NonNull View backButton, @NonNull EditText emailInput, @NonNull View forgotSubmitButton, @NonNull EditText newPasswordInput, @NonNull EditText newPasswordRepeatInput, @NonNull View sendCodeButton, @NonNull TextView sendCodeText, @NonNull EditText verifyCodeInput) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.emailInput = emailInput;
        this.forgotSubmitButton = forgotSubmitButton;
        this.newPasswordInput = newPasswordInput;
        this.newPasswordRepeatInput = newPasswordRepeatInput;
        this.sendCodeButton = sendCodeButton;
        this.sendCodeText = sendCodeText;
        this.verifyCodeInput = verifyCodeInput;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentForgotPassBinding bind(@NonNull final View view) {
        // id starts at backButton and moves one step further with each child found, so the throw
        // below reports how far the nesting got.
        int id = R.id.backButton;
        final View backButton = ViewBindings.findChildViewById(view, id);
        if (backButton != null) {
            id = R.id.emailInput;
            final EditText emailInput = ViewBindings.findChildViewById(view, id);
            if (emailInput != null) {
                id = R.id.forgotSubmitButton;
                final View forgotSubmitButton = ViewBindings.findChildViewById(view, id);
                if (forgotSubmitButton != null) {
                    id = R.id.newPasswordInput;
                    final EditText newPasswordInput = ViewBindings.findChildViewById(view, id);
                    if (newPasswordInput != null) {
                        id = R.id.newPasswordRepeatInput;
                        final EditText newPasswordRepeatInput = ViewBindings.findChildViewById(view, id);
                        if (newPasswordRepeatInput != null) {
                            id = R.id.sendCodeButton;
                            final View sendCodeButton = ViewBindings.findChildViewById(view, id);
                            if (sendCodeButton != null) {
                                id = R.id.sendCodeText;
                                final TextView sendCodeText = ViewBindings.findChildViewById(view, id);
                                if (sendCodeText != null) {
                                    id = R.id.verifyCodeInput;
                                    final EditText verifyCodeInput = ViewBindings.findChildViewById(view, id);
                                    if (verifyCodeInput != null) {
                                        // Reached only when all eight lookups succeeded; if
                                        // verifyCodeInput, the last checked, is missing, the other
                                        // seven were already found and the error still names
                                        // id/verifyCodeInput.
                                        return new FragmentForgotPassBinding((LinearLayout) view, backButton, emailInput, forgotSubmitButton, newPasswordInput, newPasswordRepeatInput, sendCodeButton, sendCodeText, verifyCodeInput);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into a package:type/name string, so the message
        // names the view rather than a bare number.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentForgotPassBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentForgotPassBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Inflated without attaching so bind sees a root that has not yet been added; attaching
        // happens only when attachToParent is true.
        final View inflate = layoutInflater.inflate(R.layout.fragment_forgot_pass, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
