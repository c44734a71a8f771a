/*
 * Binds the home screen, a ConstraintLayout holding eight single views and three status panels,
 * into one object. bind walks the children in a fixed order; at each panel it finds the panel's
 * root by id and hands it to that panel type's own bind, so the connected and connecting panels
 * each get a separate ConLayoutBinding over their own subtree. A missing view at either level ends
 * binding with a NullPointerException naming it. inflate loads fragment_home and finishes with
 * bind.
 */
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
 * Home: the ring, connect button, selected node, menu and settings buttons, the three status panels, the animation and the server row.
 */
public final class FragmentHomeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final View homeRing;
    @NonNull
    public final View connectButton;
    /**
     * nodeFlag and nodeName belong to the home screen itself, apart from the panelFlag and
     * panelNodeName found inside each panel.
     */
    @NonNull
    public final ImageView nodeFlag;
    @NonNull
    public final TextView nodeName;
    @NonNull
    public final View menuButton;
    @NonNull
    public final View settingButton;
    /**
     * Both panels use ConLayoutBinding with the same child ids, but each panel's lookups are
     * scoped to its own panel root, so neither picks up the other's views.
     */
    @NonNull
    public final ConLayoutBinding connectedPanel;
    @NonNull
    public final ConLayoutBinding connectingPanel;
    @NonNull
    public final NotConLayoutBinding disconnectedPanel;
    /**
     * Typed as the Lottie view so callers can drive playback without a cast.
     */
    @NonNull
    public final LottieAnimationView connectAnimation;
    @NonNull
    public final View serverSelector;

    private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull View homeRing, @NonNull View connectButton, @NonNull ImageView nodeFlag, @NonNull TextView nodeName, @NonNull View menuButton, @NonNull View settingButton, @NonNull ConLayoutBinding connectedPanel, @NonNull ConLayoutBinding connectingPanel, @NonNull NotConLayoutBinding disconnectedPanel, @NonNull LottieAnimationView connectAnimation, @NonNull View serverSelector) {
        this.rootView = rootView;
        this.homeRing = homeRing;
        this.connectButton = connectButton;
        this.nodeFlag = nodeFlag;
        this.nodeName = nodeName;
        this.menuButton = menuButton;
        this.settingButton = settingButton;
        this.connectedPanel = connectedPanel;
        this.connectingPanel = connectingPanel;
        this.disconnectedPanel = disconnectedPanel;
        this.connectAnimation = connectAnimation;
        this.serverSelector = serverSelector;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull final View view) {
        // id holds the last top-level id tried; lookups inside a panel use their own id and do not
        // change this one.
        int id;
        id = R.id.homeRing;
        final View homeRing = ViewBindings.findChildViewById(view, id);
        if (homeRing != null) {
            id = R.id.connectButton;
            final View connectButton = ViewBindings.findChildViewById(view, id);
            if (connectButton != null) {
                id = R.id.nodeFlag;
                final ImageView nodeFlag = ViewBindings.findChildViewById(view, id);
                if (nodeFlag != null) {
                    id = R.id.nodeName;
                    final TextView nodeName = ViewBindings.findChildViewById(view, id);
                    if (nodeName != null) {
                        id = R.id.menuButton;
                        final View menuButton = ViewBindings.findChildViewById(view, id);
                        if (menuButton != null) {
                            id = R.id.settingButton;
                            final View settingButton = ViewBindings.findChildViewById(view, id);
                            if (settingButton != null) {
                                id = R.id.connectedPanel;
                                // Only the panel's root is looked up here; its four children are
                                // resolved next by ConLayoutBinding.bind.
                                final View connectedPanelView = ViewBindings.findChildViewById(view, id);
                                if (connectedPanelView != null) {
                                    // A missing child inside the panel throws from
                                    // ConLayoutBinding.bind with that child's id before
                                    // connectingPanel is checked, so the message names an id such
                                    // as id/timerText rather than id/connectedPanel.
                                    final ConLayoutBinding connectedPanel = ConLayoutBinding.bind(connectedPanelView);
                                    id = R.id.connectingPanel;
                                    final View connectingPanelView = ViewBindings.findChildViewById(view, id);
                                    if (connectingPanelView != null) {
                                        final ConLayoutBinding connectingPanel = ConLayoutBinding.bind(connectingPanelView);
                                        id = R.id.disconnectedPanel;
                                        final View disconnectedPanelView = ViewBindings.findChildViewById(view, id);
                                        if (disconnectedPanelView != null) {
                                            // Any exception from NotConLayoutBinding.bind passes
                                            // straight out of this method, since nothing here
                                            // catches it.
                                            final NotConLayoutBinding disconnectedPanel = NotConLayoutBinding.bind(disconnectedPanelView);
                                            id = R.id.connectAnimation;
                                            final LottieAnimationView connectAnimation = ViewBindings.findChildViewById(view, id);
                                            if (connectAnimation != null) {
                                                id = R.id.serverSelector;
                                                final View serverSelector = ViewBindings.findChildViewById(view, id);
                                                if (serverSelector != null) {
                                                    // All eleven views were found by this point; the
                                                    // cast needs the fragment_home root to be a
                                                    // ConstraintLayout.
                                                    return new FragmentHomeBinding((ConstraintLayout) view, homeRing, connectButton, nodeFlag, nodeName, menuButton, settingButton, connectedPanel, connectingPanel, disconnectedPanel, connectAnimation, serverSelector);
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
        // Reached only when a top-level lookup returned null, with id holding that view's id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent, when given, only shapes the root's layout params here; attachment is decided
        // by attachToParent below.
        final View inflate = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
