/*
 * Binds secondary_settings. bind checks sixteen children in a fixed order: five buttons, each
 * followed by its icon and text, with generalTitle between the contact and privacy groups. It
 * keeps only the five button layouts, in lookup order: assetsUpdateBtn as firstLayout, contactBtn
 * as secondLayout, privacyBtn as thirdLayout, serviceBtn as fourthLayout and termsBtn as
 * fifthLayout. The root itself is not a field. The inflate overloads inflate the layout and pass
 * it to bind.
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

public final class SecondarySettingsBinding {
    @NonNull
    public final ConstraintLayout firstLayout;
    @NonNull
    public final ConstraintLayout secondLayout;
    @NonNull
    public final ConstraintLayout thirdLayout;
    @NonNull
    public final ConstraintLayout fourthLayout;
    @NonNull
    public final ConstraintLayout fifthLayout;

    public SecondarySettingsBinding(@NonNull final ConstraintLayout firstLayout, @NonNull final ConstraintLayout secondLayout, @NonNull final ConstraintLayout thirdLayout, @NonNull final ConstraintLayout fourthLayout, @NonNull final ConstraintLayout fifthLayout) {
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
        this.fifthLayout = fifthLayout;
    }

    @NonNull
    public static SecondarySettingsBinding bind(@NonNull final View view) {
        // id follows the lookup chain, so the NullPointerException names the first absent child in
        // order; if generalTitle and termsText are both missing, only generalTitle is reported,
        // because the chain stops there.
        int id = R.id.assetsUpdateBtn;
        // Button lookups are kept as ConstraintLayout values, so a button of another view type
        // fails with ClassCastException; icons, texts and the title are presence checks only.
        final ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, R.id.assetsUpdateBtn);
        if (constraintLayout != null) {
            id = R.id.assetsUpdateIcon;
            if (ViewBindings.findChildViewById(view, R.id.assetsUpdateIcon) != null) {
                id = R.id.assetsUpdateText;
                if (ViewBindings.findChildViewById(view, R.id.assetsUpdateText) != null) {
                    id = R.id.contactBtn;
                    final ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(view, R.id.contactBtn);
                    if (constraintLayout2 != null) {
                        id = R.id.contactIcon;
                        if (ViewBindings.findChildViewById(view, R.id.contactIcon) != null) {
                            id = R.id.contactText;
                            if (ViewBindings.findChildViewById(view, R.id.contactText) != null) {
                                // generalTitle sits between the contact and privacy groups in the
                                // order, so it is checked before any privacy child.
                                id = R.id.generalTitle;
                                if (ViewBindings.findChildViewById(view, R.id.generalTitle) != null) {
                                    id = R.id.privacyBtn;
                                    final ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(view, R.id.privacyBtn);
                                    if (constraintLayout3 != null) {
                                        id = R.id.privacyIcon;
                                        if (ViewBindings.findChildViewById(view, R.id.privacyIcon) != null) {
                                            id = R.id.privacyText;
                                            if (ViewBindings.findChildViewById(view, R.id.privacyText) != null) {
                                                id = R.id.serviceBtn;
                                                final ConstraintLayout constraintLayout4 = ViewBindings.findChildViewById(view, R.id.serviceBtn);
                                                if (constraintLayout4 != null) {
                                                    id = R.id.serviceIcon;
                                                    if (ViewBindings.findChildViewById(view, R.id.serviceIcon) != null) {
                                                        id = R.id.serviceText;
                                                        if (ViewBindings.findChildViewById(view, R.id.serviceText) != null) {
                                                            id = R.id.termsBtn;
                                                            final ConstraintLayout constraintLayout5 = ViewBindings.findChildViewById(view, R.id.termsBtn);
                                                            if (constraintLayout5 != null) {
                                                                id = R.id.termsIcon;
                                                                if (ViewBindings.findChildViewById(view, R.id.termsIcon) != null) {
                                                                    id = R.id.termsText;
                                                                    if (ViewBindings.findChildViewById(view, R.id.termsText) != null) {
                                                                        // The root is cast only after all sixteen children
                                                                        // are found, so a root of another type fails with
                                                                        // ClassCastException only when the layout is
                                                                        // otherwise complete.
                                                                        final ConstraintLayout rootLayout = (ConstraintLayout)view;
                                                                        // All five fields share one type, so this argument
                                                                        // order alone fixes which button lands in which
                                                                        // field; swapping two arguments would still compile
                                                                        // but move buttons between fields.
                                                                        return new SecondarySettingsBinding(constraintLayout, constraintLayout2, constraintLayout3, constraintLayout4, constraintLayout5);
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
                        }
                    }
                }
            }
        }
        // Reached from any failed check; getResourceName resolves the last assigned id to its full
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SecondarySettingsBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates with no parent and leaves the view detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SecondarySettingsBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot false makes the inflater return the new root for bind, while viewGroup
        // supplies layout parameters; a true attachToParent adds the view by hand and needs a
        // non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.secondary_settings, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
