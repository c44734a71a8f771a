/*
 * Binds notice_popup. bind requires four children and keeps all of them with the ConstraintLayout
 * root: noticeTitle as firstText, seeBtn as contentLayout, subText as secondText and tipsText as
 * thirdText. The inflate overloads inflate the layout and delegate to bind.
 */
package com.selvedex.vpn.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.selvedex.vpn.pro.R;

public final class NoticePopupBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final TextView secondText;
    @NonNull
    public final TextView thirdText;

    public NoticePopupBinding(@NonNull final ConstraintLayout rootView, @NonNull final TextView firstText, @NonNull final ConstraintLayout contentLayout, @NonNull final TextView secondText, @NonNull final TextView thirdText) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.contentLayout = contentLayout;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @NonNull
    public static NoticePopupBinding bind(@NonNull final View view) {
        // The lookups nest in the order noticeTitle, seeBtn, subText, tipsText; the first null
        // leaves id pointing at that child, whose resource name goes into the NullPointerException
        // message.
        int id = R.id.noticeTitle;
        final TextView textView = ViewBindings.findChildViewById(view, R.id.noticeTitle);
        if (textView != null) {
            id = R.id.seeBtn;
            // findChildViewById is generic, so its result takes the type of this variable; a
            // seeBtn of another view type fails here with ClassCastException rather than with the
            // missing-view error.
            final ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, R.id.seeBtn);
            if (constraintLayout != null) {
                id = R.id.subText;
                final TextView textView2 = ViewBindings.findChildViewById(view, R.id.subText);
                if (textView2 != null) {
                    id = R.id.tipsText;
                    final TextView textView3 = ViewBindings.findChildViewById(view, R.id.tipsText);
                    if (textView3 != null) {
                        // The root is cast last, after all four children are found.
                        return new NoticePopupBinding((ConstraintLayout)view, textView, constraintLayout, textView2, textView3);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static NoticePopupBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates detached, with no parent.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static NoticePopupBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot stays false so bind receives the inflated root; when attachToParent is
        // true, the view is added to viewGroup afterwards, which must then be non-null.
        final View inflate = layoutInflater.inflate(R.layout.notice_popup, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
