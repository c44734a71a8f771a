package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * A status panel of home (connected, connecting): status text, node name, flag and timer (fields keep the code's letters).
 */
public final class ConLayoutBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout a;
    @NonNull
    public final TextView b;
    @NonNull
    public final TextView c;
    @NonNull
    public final ImageView d;
    @NonNull
    public final TextView e;

    private ConLayoutBinding(@NonNull ConstraintLayout a, @NonNull TextView b, @NonNull TextView c, @NonNull ImageView d, @NonNull TextView e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return a;
    }

    @NonNull
    public static ConLayoutBinding bind(@NonNull final View view) {
        int id;
        id = R.id.statusText;
        final TextView b = ViewBindings.findChildViewById(view, id);
        if (b != null) {
            id = R.id.panelNodeName;
            final TextView c = ViewBindings.findChildViewById(view, id);
            if (c != null) {
                id = R.id.panelFlag;
                final ImageView d = ViewBindings.findChildViewById(view, id);
                if (d != null) {
                    id = R.id.timerText;
                    final TextView e = ViewBindings.findChildViewById(view, id);
                    if (e != null) {
                        return new ConLayoutBinding((ConstraintLayout) view, b, c, d, e);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ConLayoutBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ConLayoutBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        final View inflate = layoutInflater.inflate(R.layout.con_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
