/*
 * Binds the profile-details screen's sixteen children, four row containers plus a back image and
 * eleven texts, beneath a LinearLayout root. bind runs a flat sequence of lookups inside a labeled
 * block, breaking to a single throw on the first null; inflate loads fragment_profile_details and
 * ends in bind. A returned binding therefore holds every field non-null.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * Profile details: its root, the texts the screen fills and the rows it routes from.
 */
public final class FragmentProfileDetailsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /**
     * Unlike the other screens, this field is not found by a backButton id: bind looks it up under
     * R.id.imageView4.
     */
    @NonNull
    public final ImageView backButton;
    /**
     * The four ll fields are LinearLayout containers, each found by its own id and independent of
     * the tv fields.
     */
    @NonNull
    public final LinearLayout llChangePhoneContainer;
    @NonNull
    public final LinearLayout llExpiryDate;
    @NonNull
    public final LinearLayout llPasswordContainer;
    @NonNull
    public final LinearLayout llVerificationContainer;
    @NonNull
    public final TextView tvExpiryDate;
    @NonNull
    public final TextView tvLinkedAccounts;
    @NonNull
    public final TextView tvLinkedAccountsChange;
    @NonNull
    public final TextView tvPassword;
    @NonNull
    public final TextView tvPasswordChange;
    @NonNull
    public final TextView tvPhoneChange;
    @NonNull
    public final TextView tvPhoneNumber;
    /**
     * tvServationChange and tvServationMsg keep the layout's spelling, which must match the R.id
     * names used in bind.
     */
    @NonNull
    public final TextView tvServationChange;
    @NonNull
    public final TextView tvServationMsg;
    @NonNull
    public final TextView tvVerificationMsg;
    @NonNull
    public final TextView tvVipTitle;

    private FragmentProfileDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull LinearLayout llChangePhoneContainer, @NonNull LinearLayout llExpiryDate, @NonNull LinearLayout llPasswordContainer, @NonNull LinearLayout llVerificationContainer, @NonNull TextView tvExpiryDate, @NonNull TextView tvLinkedAccounts, @NonNull TextView tvLinkedAccountsChange, @NonNull TextView tvPassword, @NonNull TextView tvPasswordChange, @NonNull TextView tvPhoneChange, @NonNull TextView tvPhoneNumber, @NonNull TextView tvServationChange, @NonNull TextView tvServationMsg, @NonNull TextView tvVerificationMsg, @NonNull TextView tvVipTitle) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.llChangePhoneContainer = llChangePhoneContainer;
        this.llExpiryDate = llExpiryDate;
        this.llPasswordContainer = llPasswordContainer;
        this.llVerificationContainer = llVerificationContainer;
        this.tvExpiryDate = tvExpiryDate;
        this.tvLinkedAccounts = tvLinkedAccounts;
        this.tvLinkedAccountsChange = tvLinkedAccountsChange;
        this.tvPassword = tvPassword;
        this.tvPasswordChange = tvPasswordChange;
        this.tvPhoneChange = tvPhoneChange;
        this.tvPhoneNumber = tvPhoneNumber;
        this.tvServationChange = tvServationChange;
        this.tvServationMsg = tvServationMsg;
        this.tvVerificationMsg = tvVerificationMsg;
        this.tvVipTitle = tvVipTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentProfileDetailsBinding bind(@NonNull final View view) {
        // id is declared outside the block so the throw after it can still read the last id tried.
        int id;
        missingId: {
            // The first lookup uses imageView4, so a layout without that id fails with a message
            // naming id/imageView4 rather than backButton.
            id = R.id.imageView4;
            final ImageView backButton = ViewBindings.findChildViewById(view, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.llChangePhoneContainer;
            final LinearLayout llChangePhoneContainer = ViewBindings.findChildViewById(view, id);
            if (llChangePhoneContainer == null) {
                break missingId;
            }
            id = R.id.llExpiryDate;
            final LinearLayout llExpiryDate = ViewBindings.findChildViewById(view, id);
            if (llExpiryDate == null) {
                break missingId;
            }
            id = R.id.llPasswordContainer;
            final LinearLayout llPasswordContainer = ViewBindings.findChildViewById(view, id);
            if (llPasswordContainer == null) {
                break missingId;
            }
            id = R.id.llVerificationContainer;
            final LinearLayout llVerificationContainer = ViewBindings.findChildViewById(view, id);
            if (llVerificationContainer == null) {
                break missingId;
            }
            // From here the tv texts are checked in id order; a missing tvPassword, for instance,
            // stops the sequence after tvLinkedAccountsChange and reports id/tvPassword.
            id = R.id.tvExpiryDate;
            final TextView tvExpiryDate = ViewBindings.findChildViewById(view, id);
            if (tvExpiryDate == null) {
                break missingId;
            }
            id = R.id.tvLinkedAccounts;
            final TextView tvLinkedAccounts = ViewBindings.findChildViewById(view, id);
            if (tvLinkedAccounts == null) {
                break missingId;
            }
            id = R.id.tvLinkedAccountsChange;
            final TextView tvLinkedAccountsChange = ViewBindings.findChildViewById(view, id);
            if (tvLinkedAccountsChange == null) {
                break missingId;
            }
            id = R.id.tvPassword;
            final TextView tvPassword = ViewBindings.findChildViewById(view, id);
            if (tvPassword == null) {
                break missingId;
            }
            id = R.id.tvPasswordChange;
            final TextView tvPasswordChange = ViewBindings.findChildViewById(view, id);
            if (tvPasswordChange == null) {
                break missingId;
            }
            id = R.id.tvPhoneChange;
            final TextView tvPhoneChange = ViewBindings.findChildViewById(view, id);
            if (tvPhoneChange == null) {
                break missingId;
            }
            id = R.id.tvPhoneNumber;
            final TextView tvPhoneNumber = ViewBindings.findChildViewById(view, id);
            if (tvPhoneNumber == null) {
                break missingId;
            }
            id = R.id.tvServationChange;
            final TextView tvServationChange = ViewBindings.findChildViewById(view, id);
            if (tvServationChange == null) {
                break missingId;
            }
            id = R.id.tvServationMsg;
            final TextView tvServationMsg = ViewBindings.findChildViewById(view, id);
            if (tvServationMsg == null) {
                break missingId;
            }
            id = R.id.tvVerificationMsg;
            final TextView tvVerificationMsg = ViewBindings.findChildViewById(view, id);
            if (tvVerificationMsg == null) {
                break missingId;
            }
            id = R.id.tvVipTitle;
            final TextView tvVipTitle = ViewBindings.findChildViewById(view, id);
            if (tvVipTitle == null) {
                break missingId;
            }
            // All sixteen lookups succeeded; the root is cast to LinearLayout, throwing
            // ClassCastException if the layout's root is another type.
            return new FragmentProfileDetailsBinding((LinearLayout) view, backButton, llChangePhoneContainer, llExpiryDate, llPasswordContainer, llVerificationContainer, tvExpiryDate, tvLinkedAccounts, tvLinkedAccountsChange, tvPassword, tvPasswordChange, tvPhoneChange, tvPhoneNumber, tvServationChange, tvServationMsg, tvVerificationMsg, tvVipTitle);
        }
        // Runs only after a break, so the message names exactly one view: the first in this order
        // that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentProfileDetailsBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // No parent, so the root is returned unattached and the caller must add it.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentProfileDetailsBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent only informs layout params here; addView below attaches the root when
        // attachToParent is true, which needs a non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.fragment_profile_details, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
