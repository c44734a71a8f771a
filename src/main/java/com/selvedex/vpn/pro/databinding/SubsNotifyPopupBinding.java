/*
 * Binds subs_notify_popup. bind requires cancelBtn, subText, subscribeBtn, tipsText and
 * upgradeImage in that order. It keeps the two button layouts with the ConstraintLayout root,
 * cancelBtn as firstLayout and subscribeBtn as secondLayout. Both inflate overloads inflate the
 * layout and delegate to bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

public final class SubsNotifyPopupBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout firstLayout;
    @NonNull
    public final ConstraintLayout secondLayout;

    public SubsNotifyPopupBinding(@NonNull final ConstraintLayout rootView, @NonNull final ConstraintLayout firstLayout, @NonNull final ConstraintLayout secondLayout) {
        this.rootView = rootView;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
    }

    @NonNull
    public static SubsNotifyPopupBinding bind(@NonNull final View view) {
        // id is set before each lookup; if subscribeBtn and upgradeImage are both absent, the
        // message names subscribeBtn, the first missing one in order.
        int id = R.id.cancelBtn;
        final ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, R.id.cancelBtn);
        if (constraintLayout != null) {
            id = R.id.subText;
            if (ViewBindings.findChildViewById(view, R.id.subText) != null) {
                id = R.id.subscribeBtn;
                final ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(view, R.id.subscribeBtn);
                if (constraintLayout2 != null) {
                    id = R.id.tipsText;
                    if (ViewBindings.findChildViewById(view, R.id.tipsText) != null) {
                        id = R.id.upgradeImage;
                        if (ViewBindings.findChildViewById(view, R.id.upgradeImage) != null) {
                            // firstLayout and secondLayout share a type, so this argument order
                            // alone keeps cancelBtn and subscribeBtn in the right fields; the root
                            // cast runs only after all five checks pass.
                            return new SubsNotifyPopupBinding((ConstraintLayout)view, constraintLayout, constraintLayout2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SubsNotifyPopupBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates with no parent, leaving the view detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SubsNotifyPopupBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot false returns the new root to bind; a true attachToParent adds it to
        // viewGroup, which must then be non-null.
        final View inflate = layoutInflater.inflate(R.layout.subs_notify_popup, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
