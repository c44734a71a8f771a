/*
 * Shows one onboarding page: it inflates the campaign item layout, then onViewCreated reads the
 * OnboardVPData stored under "fragmentData" and fills in the image, title and subtitle. The image
 * is loaded through Glide from a drawable resource, with a placeholder. loadUrl offers a second
 * path that loads a URL through a separately built image loader. The binding set in onCreateView
 * is shared with onViewCreated, so the two must run in that order.
 */
package com.selvedex.vpn.pro.ui.fragments.onboarding.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.selvedex.vpn.pro.databinding.ItemCampaignLayoutBinding;

import unnamed.ComponentSet;
import unnamed.ContextDecoder;
import unnamed.GlideBaseOptions;
import unnamed.GlideRequestBuilder;
import unnamed.GlideRequestManager;
import unnamed.ImageLoaderClient;
import unnamed.ImageLoaderConfig;
import unnamed.KotlinIntrinsics;
import unnamed.LoadRequest;

public final class ViewPagerItemFragment
extends Fragment {
    /**
     * Assigned in onCreateView; each later access checks it and throws an uninitialized-property
     * exception if it is still null.
     */
    private ItemCampaignLayoutBinding binding;

    // Builds an image loader with an extra decoder and loads the url into the view
    private final void loadUrl(ImageView imageView, String url) {
        // A new loader is built on every call from the view's context, with a ContextDecoder added
        // to its component set before the build.
        Context context = imageView.getContext();
        KotlinIntrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        ImageLoaderConfig.Builder loaderBuilder = new ImageLoaderConfig.Builder(context);
        ComponentSet.Builder componentsBuilder = new ComponentSet.Builder();
        Object decoderCompanion = ContextDecoder.companion;
        Context decoderContext = imageView.getContext();
        KotlinIntrinsics.checkNotNullExpressionValue(decoderContext, "getContext(...)");
        ContextDecoder decoder = new ContextDecoder(decoderContext);
        componentsBuilder.decoders.add(decoder);
        loaderBuilder.components = componentsBuilder.build();
        ImageLoaderClient loader = loaderBuilder.build();
        Context requestContext = imageView.getContext();
        KotlinIntrinsics.checkNotNullExpressionValue(requestContext, "getContext(...)");
        LoadRequest.Builder requestBuilder = new LoadRequest.Builder(requestContext);
        requestBuilder.data = url;
        requestBuilder.target(imageView);
        loader.enqueue(requestBuilder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        KotlinIntrinsics.checkNotNullParameter(inflater, "inflater");
        // The layout is inflated with the fragment's own inflater and no parent, so no container
        // applies its root layout params; the inflater argument is only null-checked.
        ItemCampaignLayoutBinding binding = ItemCampaignLayoutBinding.inflate(this.getLayoutInflater());
        KotlinIntrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        this.binding = binding;
        ConstraintLayout root = binding.rootView;
        KotlinIntrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        KotlinIntrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Bundle arguments = this.getArguments();
        // Without arguments nothing is bound, and the layout keeps its default content.
        if (arguments != null) {
            OnboardVPData data = (OnboardVPData) arguments.getParcelable("fragmentData");
            if (binding == null) {
                KotlinIntrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Context context = binding.image.getContext();
            GlideRequestManager requestManager = Glide.getRetriever(context).get(context);
            if (binding == null) {
                KotlinIntrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Context imageContext = binding.image.getContext();
            // If no data was stored, imageRes stays null and checkNotNull throws here, before the
            // title or subtitle are set.
            Integer imageRes = data != null ? data.getImageRes() : null;
            KotlinIntrinsics.checkNotNull(imageRes);
            // Glide is handed the resolved drawable object rather than the id, and the placeholder
            // set below is shown until that drawable is applied.
            GlideBaseOptions options = requestManager.load(imageContext.getDrawable(imageRes));
            if (binding == null) {
                KotlinIntrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // The placeholder drawable is looked up by a fixed id through the image view's
            // context.
            GlideRequestBuilder request = (GlideRequestBuilder) options.placeholder(binding.image.getContext().getDrawable(2131230913));
            if (binding == null) {
                KotlinIntrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            request.into(binding.image);
            if (binding == null) {
                KotlinIntrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // data cannot be null here, because the checkNotNull above would already have thrown.
            binding.title.setText(data.getTitleText());
            if (binding == null) {
                KotlinIntrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding.subTitle.setText(data.getSubTitleText());
        }
    }
}
