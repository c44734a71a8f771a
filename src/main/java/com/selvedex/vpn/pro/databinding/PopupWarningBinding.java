/*
 * Binds popup_warning and implements ViewBinding, so getRoot hands back the ConstraintLayout root.
 * bind walks cardView, okBtn, textMessage and titleText in order, keeping okBtn as okButton and
 * textMessage as messageText. Either inflate overload inflates the layout and passes it to bind.
 */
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
 * Stores the root, the OK button and the message text; the card and a second text must exist too.
 */
public final class PopupWarningBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final AppCompatButton okButton;
    @NonNull
    public final TextView messageText;

    public PopupWarningBinding(@NonNull final ConstraintLayout rootView, @NonNull final AppCompatButton okButton, @NonNull final TextView messageText) {
        this.rootView = rootView;
        this.okButton = okButton;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the root stored by bind, typed as ConstraintLayout.
        return rootView;
    }

    @NonNull
    public static PopupWarningBinding bind(@NonNull final View view) {
        // id follows the lookup chain; if cardView is present but okBtn is not, the exception
        // carries okBtn's resource name and the two later children are never looked up.
        int id = R.id.cardView;
        if (ViewBindings.findChildViewById(view, R.id.cardView) != null) {
            id = R.id.okBtn;
            // okBtn must be an AppCompatButton; another view type at that id fails with
            // ClassCastException on this assignment.
            final AppCompatButton okButton = ViewBindings.findChildViewById(view, R.id.okBtn);
            if (okButton != null) {
                id = R.id.textMessage;
                final TextView messageText = ViewBindings.findChildViewById(view, R.id.textMessage);
                if (messageText != null) {
                    id = R.id.titleText;
                    if (ViewBindings.findChildViewById(view, R.id.titleText) != null) {
                        // The root is cast only after all four children are found.
                        return new PopupWarningBinding((ConstraintLayout)view, okButton, messageText);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static PopupWarningBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates detached, with no parent.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PopupWarningBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot false keeps the returned view the layout root that bind expects; attaching
        // happens afterwards and needs a non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.popup_warning, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
