/*
 * Defers one of two LowSplashFragment routines behind a Runnable, picked by the index given at
 * construction.
 */
package com.selvedex.vpn.pro.ui.fragments.onboarding;

// Runs one of the deferred LowSplashFragment actions, chosen by index
public final class LowSplashFragmentRunnable
implements Runnable {
    public final LowSplashFragment fragment;
    /**
     * Only 0 selects the login-error navigation, and every other value runs onInitViewPosted.
     */
    public final int action;

    public LowSplashFragmentRunnable(LowSplashFragment lowSplashFragment, int action) {
        this.action = action;
        this.fragment = lowSplashFragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                LowSplashFragment$login$1$onFailed$1$1.navigateOnLoginError(fragment);
                break;
            default:
                LowSplashFragment.onInitViewPosted(fragment);
                break;
        }
    }
}
