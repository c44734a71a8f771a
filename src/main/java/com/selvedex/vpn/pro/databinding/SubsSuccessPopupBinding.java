/*
 * Binds subs_success_popup. bind looks up closeIcon, seeBtn, subText, tipsText and upgradeImage in
 * order. It keeps closeIcon as imageView and seeBtn as contentLayout, together with the
 * ConstraintLayout root. The inflate overloads inflate the layout and hand the new view to bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

public final class SubsSuccessPopupBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ConstraintLayout contentLayout;

    public SubsSuccessPopupBinding(@NonNull final ConstraintLayout rootView, @NonNull final ImageView imageView, @NonNull final ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.contentLayout = contentLayout;
    }

    @NonNull
    public static SubsSuccessPopupBinding bind(@NonNull final View view) {
        // The first null lookup ends the chain with id naming that child; with closeIcon and
        // seeBtn present but subText absent, the message carries subText's resource name.
        int id = R.id.closeIcon;
        // closeIcon must be an ImageView and seeBtn a ConstraintLayout; a view of another type at
        // either id fails with ClassCastException at its assignment rather than with the
        // missing-view message.
        final ImageView imageView = ViewBindings.findChildViewById(view, R.id.closeIcon);
        if (imageView != null) {
            id = R.id.seeBtn;
            final ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, R.id.seeBtn);
            if (constraintLayout != null) {
                id = R.id.subText;
                if (ViewBindings.findChildViewById(view, R.id.subText) != null) {
                    id = R.id.tipsText;
                    if (ViewBindings.findChildViewById(view, R.id.tipsText) != null) {
                        id = R.id.upgradeImage;
                        if (ViewBindings.findChildViewById(view, R.id.upgradeImage) != null) {
                            // The root is cast last, after all five children are found.
                            return new SubsSuccessPopupBinding((ConstraintLayout)view, imageView, constraintLayout);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SubsSuccessPopupBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates detached, with no parent.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SubsSuccessPopupBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot false keeps the returned view the layout root for bind; a true
        // attachToParent adds it by hand and needs a non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.subs_success_popup, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
