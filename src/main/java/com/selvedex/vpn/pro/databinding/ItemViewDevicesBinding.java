/*
 * Holds the views of one item_view_devices row: a delete ImageView and two TextViews under a
 * public LinearLayout root. bind resolves the three children in order and throws on the first
 * missing ID. inflate creates the row and binds it, attaching it to the given parent only when
 * asked.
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
 * One device row: its root layout, the delete button, the device detail and the date.
 */
public final class ItemViewDevicesBinding implements ViewBinding {
    /**
     * Public and identical to what getRoot returns; it is the bound view itself.
     */
    @NonNull
    public final LinearLayout rootLayout;
    /**
     * Typed ImageView, so a view with this ID but of another type fails with a ClassCastException
     * in bind instead of being reported as missing.
     */
    @NonNull
    public final ImageView deleteButton;
    @NonNull
    public final TextView deviceDetailText;
    @NonNull
    public final TextView timeText;

    private ItemViewDevicesBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView deleteButton, @NonNull TextView deviceDetailText, @NonNull TextView timeText) {
        this.rootLayout = rootLayout;
        this.deleteButton = deleteButton;
        this.deviceDetailText = deviceDetailText;
        this.timeText = timeText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ItemViewDevicesBinding bind(@NonNull final View view) {
        int id;
        // A break leaves this labeled block with id naming the failed lookup. For example, it
        // holds R.id.timeText if only the first two views were found.
        missingId: {
            id = R.id.deleteButton;
            final ImageView deleteButton = ViewBindings.findChildViewById(view, id);
            if (deleteButton == null) {
                break missingId;
            }
            id = R.id.deviceDetailText;
            final TextView deviceDetailText = ViewBindings.findChildViewById(view, id);
            if (deviceDetailText == null) {
                break missingId;
            }
            id = R.id.timeText;
            final TextView timeText = ViewBindings.findChildViewById(view, id);
            if (timeText == null) {
                break missingId;
            }
            // Runs only after all three lookups succeeded, and requires the row root to be a
            // LinearLayout.
            return new ItemViewDevicesBinding((LinearLayout) view, deleteButton, deviceDetailText, timeText);
        }
        // getResourceName turns the failed ID into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemViewDevicesBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ItemViewDevicesBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Attach is false, so the parent only provides layout params; attachment is done below if
        // requested.
        final View inflate = layoutInflater.inflate(R.layout.item_view_devices, viewGroup, false);
        if (attachToParent) {
            // Requires a non-null viewGroup when attachToParent is true.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
