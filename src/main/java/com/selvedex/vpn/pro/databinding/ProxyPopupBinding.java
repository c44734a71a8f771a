/*
 * Validates proxy_popup. bind checks that seeBtn, subText and tipsText exist and that the root is
 * a ConstraintLayout, then returns a binding that holds no views. The inflate overloads inflate
 * the layout and run the same checks through bind.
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

public final class ProxyPopupBinding {
    @NonNull
    public static ProxyPopupBinding bind(@NonNull final View view) {
        // Lookups run seeBtn, subText, tipsText; id names the first one that comes back null in
        // the exception message.
        int id = R.id.seeBtn;
        if (ViewBindings.findChildViewById(view, R.id.seeBtn) != null) {
            id = R.id.subText;
            if (ViewBindings.findChildViewById(view, R.id.subText) != null) {
                id = R.id.tipsText;
                if (ViewBindings.findChildViewById(view, R.id.tipsText) != null) {
                    // The cast still throws ClassCastException for a root of another type, after
                    // all three children were found.
                    final ConstraintLayout constraintLayout = (ConstraintLayout)view;
                    // The returned object has no fields; each call creates a new one.
                    return new ProxyPopupBinding();
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ProxyPopupBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ProxyPopupBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Inflated with attachToRoot false so bind checks the layout root; a true attachToParent
        // adds it to viewGroup, which must be non-null.
        final View inflate = layoutInflater.inflate(R.layout.proxy_popup, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
