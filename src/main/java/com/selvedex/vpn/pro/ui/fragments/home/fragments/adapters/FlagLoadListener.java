/*
 * Receives Coil image-request events for the flag loads that CountryAdapter starts, with one new
 * instance per request. Each of the four callbacks only checks its parameters for null, throwing
 * NullPointerException on a null one, and otherwise ignores the event. Loading, failure and
 * cancellation therefore have no side effects here.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.adapters;

import coil.request.ImageRequest;
import coil.request.ImageResult;
import kotlin.jvm.internal.Intrinsics;

public final class FlagLoadListener implements ImageRequest.Listener {
    public FlagLoadListener() {
    }

    @Override // ImageRequest.Listener
    public void onCancel(ImageRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
    }

    @Override // ImageRequest.Listener
    public void onError(ImageRequest request, Throwable throwable) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(throwable, "throwable");
    }

    @Override // ImageRequest.Listener
    public void onStart(ImageRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
    }

    @Override // ImageRequest.Listener
    public void onSuccess(ImageRequest request, ImageResult.Metadata metadata) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(metadata, "metadata");
    }
}
