package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * Stores the root, the button and one text view; the card and a second text must exist too.
 */
public final class PopupWarningBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final AppCompatButton button;
    @NonNull
    public final TextView textView;

    public PopupWarningBinding(@NonNull final ConstraintLayout rootView, @NonNull final AppCompatButton button, @NonNull final TextView textView) {
        this.rootView = rootView;
        this.button = button;
        this.textView = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupWarningBinding bind(@NonNull final View view) {
        int id = R.id.cardView;
        // The card is only checked for presence, so it has to stay in the layout.
        if (ViewBindings.findChildViewById(view, R.id.cardView) != null) {
            id = R.id.okBtn;
            // Cast to AppCompatButton; a plain Button with this id would throw ClassCastException.
            final AppCompatButton appCompatButton = ViewBindings.findChildViewById(view, R.id.okBtn);
            if (appCompatButton != null) {
                id = R.id.textMessage;
                final TextView textView = ViewBindings.findChildViewById(view, R.id.textMessage);
                if (textView != null) {
                    id = R.id.titleText;
                    // This text view is required but not kept in the binding.
                    if (ViewBindings.findChildViewById(view, R.id.titleText) != null) {
                        return new PopupWarningBinding((ConstraintLayout)view, appCompatButton, textView);
                    }
                }
            }
        }
        // Reports the first missing view in lookup order.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static PopupWarningBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PopupWarningBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Attachment happens through addView so bind runs on the root in either case.
        final View inflate = layoutInflater.inflate(R.layout.popup_warning, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
