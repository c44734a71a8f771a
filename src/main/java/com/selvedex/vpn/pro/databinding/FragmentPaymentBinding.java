/*
 * Binds the plans screen, a FrameLayout root with seven children, into typed fields. bind checks
 * them in declaration order in one nested chain and throws on the first one absent; inflate loads
 * fragment_payment, attaches it when asked and returns bind's result. Callers then work only
 * through the fields and getRoot.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * The plans screen: back, the pro-only views, the plan list, the price text, the buy button and
 * the progress.
 */
public final class FragmentPaymentBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    /**
     * The back control is a TextView here, so callers can set its label as well as its click
     * handling.
     */
    @NonNull
    public final TextView backButton;
    /**
     * Found by its own id; proOnlyText is looked up separately, not through this layout.
     */
    @NonNull
    public final LinearLayout proOnlyLayout;
    @NonNull
    public final RecyclerView planList;
    @NonNull
    public final TextView proOnlyText;
    @NonNull
    public final TextView priceText;
    /**
     * A Button rather than a plain View, so its label can be set without a cast.
     */
    @NonNull
    public final Button buyButton;
    @NonNull
    public final ProgressBar progressBar;

    private FragmentPaymentBinding(@NonNull FrameLayout rootView, @NonNull TextView backButton, @NonNull LinearLayout proOnlyLayout, @NonNull RecyclerView planList, @NonNull TextView proOnlyText, @NonNull TextView priceText, @NonNull Button buyButton, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.proOnlyLayout = proOnlyLayout;
        this.planList = planList;
        this.proOnlyText = proOnlyText;
        this.priceText = priceText;
        this.buyButton = buyButton;
        this.progressBar = progressBar;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPaymentBinding bind(@NonNull final View view) {
        // id advances through backButton, proOnlyLayout, planList, proOnlyText, priceText,
        // buyButton and progressBar; a missing planList, for example, ends the chain there and the
        // message names id/planList.
        int id = R.id.backButton;
        final TextView backButton = ViewBindings.findChildViewById(view, id);
        if (backButton != null) {
            id = R.id.proOnlyLayout;
            final LinearLayout proOnlyLayout = ViewBindings.findChildViewById(view, id);
            if (proOnlyLayout != null) {
                id = R.id.planList;
                final RecyclerView planList = ViewBindings.findChildViewById(view, id);
                if (planList != null) {
                    id = R.id.proOnlyText;
                    final TextView proOnlyText = ViewBindings.findChildViewById(view, id);
                    if (proOnlyText != null) {
                        id = R.id.priceText;
                        final TextView priceText = ViewBindings.findChildViewById(view, id);
                        if (priceText != null) {
                            id = R.id.buyButton;
                            final Button buyButton = ViewBindings.findChildViewById(view, id);
                            if (buyButton != null) {
                                id = R.id.progressBar;
                                final ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
                                if (progressBar != null) {
                                    // The root is cast to FrameLayout, the only FrameLayout root
                                    // among these bindings; another root type throws
                                    // ClassCastException.
                                    return new FragmentPaymentBinding((FrameLayout) view, backButton, proOnlyLayout, planList, proOnlyText, priceText, buyButton, progressBar);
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
    public static FragmentPaymentBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentPaymentBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Inflated unattached so bind can run on the root whether or not it is added to viewGroup
        // below.
        final View inflate = layoutInflater.inflate(R.layout.fragment_payment, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
