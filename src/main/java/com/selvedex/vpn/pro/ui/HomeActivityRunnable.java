/*
 * Defers work on a HomeActivity: run calls one of four static HomeActivity helpers, picked by the
 * integer action given at construction, and passes them the stored activity.
 */
package com.selvedex.vpn.pro.ui;

public final class HomeActivityRunnable implements Runnable {
    public final int action;
    public final HomeActivity activity;

    public HomeActivityRunnable(HomeActivity homeActivity, int i) {
        this.action = i;
        this.activity = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        HomeActivity homeActivity = this.activity;
        switch (i) {
            case 0:
                HomeActivity$expiredUserPopUp$dismissDialog$1.dismissDialog$setDisconnectedState(homeActivity);
                return;
            case 1:
                HomeActivity.showPausedToast$lambda$15$lambda$14(homeActivity);
                return;
            case 2:
                HomeActivity.showPausedToast$lambda$7$lambda$6(homeActivity);
                return;
            // Any action other than 0, 1 or 2, including negative values, falls through to
            // showFreshToast$lambda$22.
            default:
                HomeActivity.showFreshToast$lambda$22(homeActivity);
                return;
        }
    }
}
