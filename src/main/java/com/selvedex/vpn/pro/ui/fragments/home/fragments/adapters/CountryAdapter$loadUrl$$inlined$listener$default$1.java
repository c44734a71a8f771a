package com.selvedex.vpn.pro.ui.fragments.home.fragments.adapters;

import unnamed.ImageRequest;
import unnamed.ImageResult;
import unnamed.Intrinsics;

/**
 * Image request listener whose callbacks only check their arguments for null; loading outcomes
 * change nothing here.
 */
public final class CountryAdapter$loadUrl$$inlined$listener$default$1 implements ImageRequest.Listener {
    public CountryAdapter$loadUrl$$inlined$listener$default$1() {
    }

    @Override // ImageRequest.Listener
    public void onCancel(ImageRequest request) {
        Intrinsics.f(request, "request");
    }

    @Override // ImageRequest.Listener
    public void onError(ImageRequest request, Throwable throwable) {
        Intrinsics.f(request, "request");
        Intrinsics.f(throwable, "throwable");
    }

    @Override // ImageRequest.Listener
    public void onStart(ImageRequest request) {
        Intrinsics.f(request, "request");
    }

    @Override // ImageRequest.Listener
    public void onSuccess(ImageRequest request, ImageResult.Metadata metadata) {
        Intrinsics.f(request, "request");
        Intrinsics.f(metadata, "metadata");
    }
}
