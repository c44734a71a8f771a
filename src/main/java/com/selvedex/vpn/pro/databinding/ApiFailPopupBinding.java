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
 * The network-error popup: its root and the exit and cancel buttons.
 */
public final class ApiFailPopupBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final View exitButton;
    @NonNull
    public final View cancelButton;

    private ApiFailPopupBinding(@NonNull ConstraintLayout rootView, @NonNull View exitButton, @NonNull View cancelButton) {
        this.rootView = rootView;
        this.exitButton = exitButton;
        this.cancelButton = cancelButton;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up both buttons below the given view, not the view itself. The first one that is
     * absent stops the lookup and throws a NullPointerException naming its resource. The given
     * view must be a ConstraintLayout, or the cast throws.
     */
    @NonNull
    public static ApiFailPopupBinding bind(@NonNull final View view) {
        int id = R.id.exitButton;
        final View exitButton = ViewBindings.findChildViewById(view, id);
        if (exitButton != null) {
            id = R.id.cancelButton;
            final View cancelButton = ViewBindings.findChildViewById(view, id);
            if (cancelButton != null) {
                return new ApiFailPopupBinding((ConstraintLayout) view, exitButton, cancelButton);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ApiFailPopupBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ApiFailPopupBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Inflated with attach false so the parent, if any, still supplies layout params. The view
        // is then added by hand below.
        final View inflate = layoutInflater.inflate(R.layout.api_fail_popup, viewGroup, false);
        // With a null viewGroup this must be false, or addView throws.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
