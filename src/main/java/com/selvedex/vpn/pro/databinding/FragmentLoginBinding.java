/*
 * Binds the login screen's four buttons, the password toggle and the two text inputs beneath a
 * LinearLayout root. bind resolves the seven children one by one in a nested chain and builds the
 * binding only once all are present; inflate loads fragment_login and returns bind's result.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * The login screen: the back, login, guest-login and register buttons, the two inputs and the password toggle.
 */
public final class FragmentLoginBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View backButton;
    @NonNull
    public final View guestLoginButton;
    @NonNull
    public final View loginButton;
    /**
     * An EditText, so callers read the typed text from it; the binding keeps no copy of the value.
     */
    @NonNull
    public final EditText passwordInput;
    /**
     * Typed as ImageView so its drawable can be changed without a cast.
     */
    @NonNull
    public final ImageView passwordToggle;
    @NonNull
    public final View registerButton;
    @NonNull
    public final EditText usernameInput;

    private FragmentLoginBinding(@NonNull LinearLayout rootView, @NonNull View backButton, @NonNull View guestLoginButton, @NonNull View loginButton, @NonNull EditText passwordInput, @NonNull ImageView passwordToggle, @NonNull View registerButton, @NonNull EditText usernameInput) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.guestLoginButton = guestLoginButton;
        this.loginButton = loginButton;
        this.passwordInput = passwordInput;
        this.passwordToggle = passwordToggle;
        this.registerButton = registerButton;
        this.usernameInput = usernameInput;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoginBinding bind(@NonNull final View view) {
        // Lookups follow id name order, backButton first and usernameInput last, and id holds the
        // one most recently tried.
        int id = R.id.backButton;
        final View backButton = ViewBindings.findChildViewById(view, id);
        if (backButton != null) {
            id = R.id.guestLoginButton;
            final View guestLoginButton = ViewBindings.findChildViewById(view, id);
            if (guestLoginButton != null) {
                id = R.id.loginButton;
                final View loginButton = ViewBindings.findChildViewById(view, id);
                if (loginButton != null) {
                    id = R.id.passwordInput;
                    final EditText passwordInput = ViewBindings.findChildViewById(view, id);
                    if (passwordInput != null) {
                        id = R.id.passwordToggle;
                        final ImageView passwordToggle = ViewBindings.findChildViewById(view, id);
                        if (passwordToggle != null) {
                            id = R.id.registerButton;
                            final View registerButton = ViewBindings.findChildViewById(view, id);
                            if (registerButton != null) {
                                id = R.id.usernameInput;
                                final EditText usernameInput = ViewBindings.findChildViewById(view, id);
                                if (usernameInput != null) {
                                    // With passwordToggle absent, the chain stops after
                                    // passwordInput and the exception names id/passwordToggle;
                                    // registerButton and usernameInput are never looked up.
                                    return new FragmentLoginBinding((LinearLayout) view, backButton, guestLoginButton, loginButton, passwordInput, passwordToggle, registerButton, usernameInput);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message carries the resource name, so a layout edit that drops or renames one of
        // these ids shows up here at bind time.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Passing viewGroup lets the inflater size the root for that parent even when it is not
        // attached.
        final View inflate = layoutInflater.inflate(R.layout.fragment_login, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
