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
import com.airbnb.lottie.LottieAnimationView;

import com.selvedex.vpn.pro.R;

/**
 * Home: the ring, connect button, selected node, menu and settings buttons, the three status panels, the animation and the server row (fields keep the code's letters).
 */
public final class FragmentHomeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout a;
    @NonNull
    public final View b;
    @NonNull
    public final View c;
    @NonNull
    public final ImageView d;
    @NonNull
    public final TextView e;
    @NonNull
    public final View f;
    @NonNull
    public final View g;
    @NonNull
    public final ConLayoutBinding h;
    @NonNull
    public final ConLayoutBinding i;
    @NonNull
    public final NotConLayoutBinding j;
    @NonNull
    public final LottieAnimationView k;
    @NonNull
    public final View l;

    private FragmentHomeBinding(@NonNull ConstraintLayout a, @NonNull View b, @NonNull View c, @NonNull ImageView d, @NonNull TextView e, @NonNull View f, @NonNull View g, @NonNull ConLayoutBinding h, @NonNull ConLayoutBinding i, @NonNull NotConLayoutBinding j, @NonNull LottieAnimationView k, @NonNull View l) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return a;
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull final View view) {
        int id;
        id = R.id.homeRing;
        final View b = ViewBindings.findChildViewById(view, id);
        if (b != null) {
            id = R.id.connectButton;
            final View c = ViewBindings.findChildViewById(view, id);
            if (c != null) {
                id = R.id.nodeFlag;
                final ImageView d = ViewBindings.findChildViewById(view, id);
                if (d != null) {
                    id = R.id.nodeName;
                    final TextView e = ViewBindings.findChildViewById(view, id);
                    if (e != null) {
                        id = R.id.menuButton;
                        final View f = ViewBindings.findChildViewById(view, id);
                        if (f != null) {
                            id = R.id.settingButton;
                            final View g = ViewBindings.findChildViewById(view, id);
                            if (g != null) {
                                id = R.id.connectedPanel;
                                final View hView = ViewBindings.findChildViewById(view, id);
                                if (hView != null) {
                                    final ConLayoutBinding h = ConLayoutBinding.bind(hView);
                                    id = R.id.connectingPanel;
                                    final View iView = ViewBindings.findChildViewById(view, id);
                                    if (iView != null) {
                                        final ConLayoutBinding i = ConLayoutBinding.bind(iView);
                                        id = R.id.disconnectedPanel;
                                        final View jView = ViewBindings.findChildViewById(view, id);
                                        if (jView != null) {
                                            final NotConLayoutBinding j = NotConLayoutBinding.bind(jView);
                                            id = R.id.connectAnimation;
                                            final LottieAnimationView k = ViewBindings.findChildViewById(view, id);
                                            if (k != null) {
                                                id = R.id.serverSelector;
                                                final View l = ViewBindings.findChildViewById(view, id);
                                                if (l != null) {
                                                    return new FragmentHomeBinding((ConstraintLayout) view, b, c, d, e, f, g, h, i, j, k, l);
                                                }
                                            }
                                        }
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
    public static FragmentHomeBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        final View inflate = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
