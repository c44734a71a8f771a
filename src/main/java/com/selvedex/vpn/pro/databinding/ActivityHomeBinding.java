package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * The activity's drawer (the root), its content, the bottom bar and the drawer's account views.
 */
public final class ActivityHomeBinding implements ViewBinding {
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final LinearLayout bottomLayout;
    @NonNull
    public final TextView homeTab;
    @NonNull
    public final TextView drawerUserNumber;
    @NonNull
    public final TextView drawerUserType;
    @NonNull
    public final TextView drawerDueTime;
    @NonNull
    public final TextView drawerAccount;

    private ActivityHomeBinding(@NonNull DrawerLayout drawerLayout, @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout bottomLayout, @NonNull TextView homeTab, @NonNull TextView drawerUserNumber, @NonNull TextView drawerUserType, @NonNull TextView drawerDueTime, @NonNull TextView drawerAccount) {
        this.drawerLayout = drawerLayout;
        this.contentLayout = contentLayout;
        this.bottomLayout = bottomLayout;
        this.homeTab = homeTab;
        this.drawerUserNumber = drawerUserNumber;
        this.drawerUserType = drawerUserType;
        this.drawerDueTime = drawerDueTime;
        this.drawerAccount = drawerAccount;
    }

    @NonNull
    @Override
    public DrawerLayout getRoot() {
        return drawerLayout;
    }

    @NonNull
    public static ActivityHomeBinding bind(@NonNull final View view) {
        int id = R.id.contentLayout;
        final ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
        if (contentLayout != null) {
            id = R.id.bottomLayout;
            final LinearLayout bottomLayout = ViewBindings.findChildViewById(view, id);
            if (bottomLayout != null) {
                id = R.id.homeTab;
                final TextView homeTab = ViewBindings.findChildViewById(view, id);
                if (homeTab != null) {
                    id = R.id.drawerUserNumber;
                    final TextView drawerUserNumber = ViewBindings.findChildViewById(view, id);
                    if (drawerUserNumber != null) {
                        id = R.id.drawerUserType;
                        final TextView drawerUserType = ViewBindings.findChildViewById(view, id);
                        if (drawerUserType != null) {
                            id = R.id.drawerDueTime;
                            final TextView drawerDueTime = ViewBindings.findChildViewById(view, id);
                            if (drawerDueTime != null) {
                                id = R.id.drawerAccount;
                                final TextView drawerAccount = ViewBindings.findChildViewById(view, id);
                                if (drawerAccount != null) {
                                    return new ActivityHomeBinding((DrawerLayout) view, contentLayout, bottomLayout, homeTab, drawerUserNumber, drawerUserType, drawerDueTime, drawerAccount);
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
    public static ActivityHomeBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityHomeBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        final View inflate = layoutInflater.inflate(R.layout.activity_home, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
