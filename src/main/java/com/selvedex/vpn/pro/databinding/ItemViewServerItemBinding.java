/*
 * Binds the item_view_server_item layout. bind looks up three required children of a
 * ConstraintLayout root and wraps them with that root in a holder of final fields. countryName
 * becomes textView, flagImage becomes firstImage and rightIcon becomes secondImage. Both inflate
 * overloads end in bind.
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

import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

public final class ItemViewServerItemBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final TextView textView;
    @NonNull
    public final ImageView firstImage;
    @NonNull
    public final ImageView secondImage;

    public ItemViewServerItemBinding(@NonNull final ConstraintLayout rootView, @NonNull final TextView textView, @NonNull final ImageView firstImage, @NonNull final ImageView secondImage) {
        this.rootView = rootView;
        this.textView = textView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
    }

    @NonNull
    public static ItemViewServerItemBinding bind(@NonNull final View view) {
        // id is reassigned before each lookup, so the exception below names the first missing
        // child; with countryName present but flagImage absent, the message carries flagImage's
        // resource name and rightIcon is never looked up.
        int id = R.id.countryName;
        final TextView textView = ViewBindings.findChildViewById(view, R.id.countryName);
        if (textView != null) {
            id = R.id.flagImage;
            final ImageView imageView = ViewBindings.findChildViewById(view, R.id.flagImage);
            if (imageView != null) {
                id = R.id.rightIcon;
                final ImageView imageView2 = ViewBindings.findChildViewById(view, R.id.rightIcon);
                if (imageView2 != null) {
                    // The root is cast only after all three children are found, so a missing child
                    // is reported before a root of another type fails with ClassCastException.
                    return new ItemViewServerItemBinding((ConstraintLayout)view, textView, imageView, imageView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemViewServerItemBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates with no parent and leaves the new view detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ItemViewServerItemBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot is always false so the inflater returns the new root rather than the
        // parent, which bind needs; the parent still supplies layout parameters, and a true
        // attachToParent needs a non-null viewGroup for addView.
        final View inflate = layoutInflater.inflate(R.layout.item_view_server_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
