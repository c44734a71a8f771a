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
 * The forgot-password screen, under the one-letter names its fragment uses: b back, c e-mail, d submit,
 * e new password, f its repeat, g the send-code button, h its text (the countdown), i the code.
 */
public final class FragmentForgotPassBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View b;
    @NonNull
    public final EditText c;
    @NonNull
    public final View d;
    @NonNull
    public final EditText e;
    @NonNull
    public final EditText f;
    @NonNull
    public final View g;
    @NonNull
    public final TextView h;
    @NonNull
    public final EditText i;

    private FragmentForgotPassBinding(@NonNull LinearLayout rootView, @NonNull View b, @NonNull EditText c, @NonNull View d, @NonNull EditText e, @NonNull EditText f, @NonNull View g, @NonNull TextView h, @NonNull EditText i) {
        this.rootView = rootView;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentForgotPassBinding bind(@NonNull final View view) {
        int id = R.id.backButton;
        final View b = ViewBindings.findChildViewById(view, id);
        if (b != null) {
            id = R.id.emailInput;
            final EditText c = ViewBindings.findChildViewById(view, id);
            if (c != null) {
                id = R.id.forgotSubmitButton;
                final View d = ViewBindings.findChildViewById(view, id);
                if (d != null) {
                    id = R.id.newPasswordInput;
                    final EditText e = ViewBindings.findChildViewById(view, id);
                    if (e != null) {
                        id = R.id.newPasswordRepeatInput;
                        final EditText f = ViewBindings.findChildViewById(view, id);
                        if (f != null) {
                            id = R.id.sendCodeButton;
                            final View g = ViewBindings.findChildViewById(view, id);
                            if (g != null) {
                                id = R.id.sendCodeText;
                                final TextView h = ViewBindings.findChildViewById(view, id);
                                if (h != null) {
                                    id = R.id.verifyCodeInput;
                                    final EditText i = ViewBindings.findChildViewById(view, id);
                                    if (i != null) {
                                        return new FragmentForgotPassBinding((LinearLayout) view, b, c, d, e, f, g, h, i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentForgotPassBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentForgotPassBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        final View inflate = layoutInflater.inflate(R.layout.fragment_forgot_pass, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
