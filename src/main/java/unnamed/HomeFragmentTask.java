/*
 * Runnable that forwards to one HomeFragment static method chosen by an action code fixed at
 * construction, so one class stands in for several deferred fragment callbacks.
 */
package unnamed;

import com.selvedex.vpn.pro.ui.fragments.home.fragments.home.HomeFragment;

public final class HomeFragmentTask implements Runnable {
    public final int action;
    public final HomeFragment fragment;

    public HomeFragmentTask(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        HomeFragment fragment = this.fragment;
        switch (action) {
            case 0:
                HomeFragment.requestNotificationPermission(fragment);
                return;
            case 1:
                HomeFragment.unlockConnectButton(fragment);
                return;
            case 2:
                HomeFragment.retryConnectOnDelay(fragment);
                return;
            // Any code other than 0, 1 or 2 lands here, negative codes included.
            default:
                HomeFragment.enableConnectButtonLater(fragment);
                return;
        }
    }
}
