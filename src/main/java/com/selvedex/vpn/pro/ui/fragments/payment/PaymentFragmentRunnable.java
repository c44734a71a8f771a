/*
 * Defers one of two PaymentFragment routines behind a Runnable. The constructor used fixes which
 * routine runs, and run casts the stored argument back to that constructor's type.
 */
package com.selvedex.vpn.pro.ui.fragments.payment;

import java.util.List;

// Runs one of the deferred PaymentFragment actions, chosen by index
public final class PaymentFragmentRunnable
implements Runnable {
    public final PaymentFragment fragment;
    /**
     * Holds a String for action 1 or a List for action 0, matching the casts in run.
     */
    public final Object argument;
    public final int action;

    public PaymentFragmentRunnable(PaymentFragment paymentFragment, String string) {
        this.action = 1;
        this.fragment = paymentFragment;
        this.argument = string;
    }

    /**
     * Argument order tells the overloads apart: the list first gives action 0, and the fragment
     * first gives action 1.
     */
    public PaymentFragmentRunnable(List list, PaymentFragment paymentFragment) {
        this.action = 0;
        this.argument = list;
        this.fragment = paymentFragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                PaymentFragment$initObserver$2$onPricesUpdated$1$1$1$2.applyPlanSelection((List)this.argument, this.fragment);
                break;
            default:
                PaymentFragment.setPriceIfChanged(this.fragment, (String)this.argument);
                break;
        }
    }
}
