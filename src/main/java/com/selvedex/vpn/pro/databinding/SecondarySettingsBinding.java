package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Stores five row layouts but not the root; each row also needs an image and a text view, plus one
 * standalone text, all checked.
 */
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
        // Views are checked in groups: a layout, then its image and text, for each of five rows.
        int id = 2131361885;
        final ConstraintLayout constraintLayout = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131361885);
        if (constraintLayout != null) {
            id = 2131361886;
            // Image and text views in each row are required but discarded, so removing any one
            // breaks bind for the whole screen.
            if (((ImageView)ViewBindings.findChildViewById(view, 2131361886)) != null) {
                id = 2131361887;
                if (((TextView)ViewBindings.findChildViewById(view, 2131361887)) != null) {
                    id = 2131361961;
                    final ConstraintLayout constraintLayout2 = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131361961);
                    if (constraintLayout2 != null) {
                        id = 2131361962;
                        if (((ImageView)ViewBindings.findChildViewById(view, 2131361962)) != null) {
                            id = 2131361963;
                            if (((TextView)ViewBindings.findChildViewById(view, 2131361963)) != null) {
                                id = 2131362078;
                                // This text view sits outside the row pattern but is still
                                // mandatory.
                                if (((TextView)ViewBindings.findChildViewById(view, 2131362078)) != null) {
                                    id = 2131362300;
                                    final ConstraintLayout constraintLayout3 = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131362300);
                                    if (constraintLayout3 != null) {
                                        id = 2131362301;
                                        if (((ImageView)ViewBindings.findChildViewById(view, 2131362301)) != null) {
                                            // The id skips one value here; the layout must define
                                            // exactly this one for the check to pass.
                                            id = 2131362303;
                                            if (((TextView)ViewBindings.findChildViewById(view, 2131362303)) != null) {
                                                id = 2131362408;
                                                final ConstraintLayout constraintLayout4 = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131362408);
                                                if (constraintLayout4 != null) {
                                                    id = 2131362409;
                                                    if (((ImageView)ViewBindings.findChildViewById(view, 2131362409)) != null) {
                                                        id = 2131362410;
                                                        if (((TextView)ViewBindings.findChildViewById(view, 2131362410)) != null) {
                                                            id = 2131362489;
                                                            final ConstraintLayout constraintLayout5 = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131362489);
                                                            if (constraintLayout5 != null) {
                                                                id = 2131362490;
                                                                if (((ImageView)ViewBindings.findChildViewById(view, 2131362490)) != null) {
                                                                    // Likewise this id skips a value, and the text view
                                                                    // with it must exist.
                                                                    id = 2131362492;
                                                                    if (((TextView)ViewBindings.findChildViewById(view, 2131362492)) != null) {
                                                                        // The root cast is unused; it only rejects a root
                                                                        // that isn't a ConstraintLayout.
                                                                        final ConstraintLayout rootLayout = (ConstraintLayout)view;
                                                                        // Only the five row layouts reach the binding;
                                                                        // fifteen views are validated and ten are dropped.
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
        // With sixteen chained lookups, id pinpoints the first absent one, which the resource name
        // makes readable.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SecondarySettingsBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SecondarySettingsBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Inflated without attaching; addView below handles attachment.
        final View inflate = layoutInflater.inflate(2131558546, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
