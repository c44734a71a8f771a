/*
 * Wraps a HomeFragment and an action index so that a chosen fragment routine can be passed around
 * as a Runnable and run later, with run dispatching on the index.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home;

// Runs one of several deferred HomeFragment actions, chosen by index
public final class HomeFragmentRunnable
implements Runnable {
    public final HomeFragment fragment;
    /**
     * Indexes 0, 1 and 2 each pick a fixed routine, and any other value, negative ones included,
     * falls through to enableConnectButtonAfterPrepare.
     */
    public final int action;

    public HomeFragmentRunnable(HomeFragment homeFragment, int action) {
        this.action = action;
        this.fragment = homeFragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                HomeFragment$initObserver$2.checkConnectionTimeout(fragment);
                break;
            case 1:
                HomeFragment.resetConnectButtonOnDelay(fragment);
                break;
            case 2:
                HomeFragment.retryConnectOrEnable(fragment);
                break;
            default:
                HomeFragment.enableConnectButtonAfterPrepare(this.fragment);
                break;
        }
    }
}
