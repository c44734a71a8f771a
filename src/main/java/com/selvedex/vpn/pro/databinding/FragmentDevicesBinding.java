/*
 * Collects the devices screen's back button, count text and list from a LinearLayout root. bind
 * looks the three children up in order and throws on the first missing one; inflate loads
 * fragment_devices, adds it to the given parent when asked, and ends in bind.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

/**
 * Logged-in devices: its root, the back button, the device count and the list.
 */
public final class FragmentDevicesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /**
     * An ImageView here, not a plain View, so image methods are available without a cast.
     */
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView countText;
    @NonNull
    public final RecyclerView recyclerView;

    private FragmentDevicesBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull TextView countText, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.countText = countText;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDevicesBinding bind(@NonNull final View view) {
        int id;
        // Any null lookup breaks out of this block with id naming the missing view; for example, a
        // layout lacking only the count text fails with a name ending in id/countText.
        missingId: {
            id = R.id.backButton;
            final ImageView backButton = ViewBindings.findChildViewById(view, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.countText;
            final TextView countText = ViewBindings.findChildViewById(view, id);
            if (countText == null) {
                break missingId;
            }
            id = R.id.recyclerView;
            final RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }
            // Cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new FragmentDevicesBinding((LinearLayout) view, backButton, countText, recyclerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentDevicesBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // With no parent the returned root is unattached and its own layout attributes are not
        // turned into params; the caller must add it to a hierarchy.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentDevicesBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        final View inflate = layoutInflater.inflate(R.layout.fragment_devices, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
