/*
 * Declares one method, injectHomeActivity, which takes the HomeActivity to act on.
 */
package com.selvedex.vpn.pro.ui;

public interface HomeActivity_GeneratedInjector {
  void injectHomeActivity(HomeActivity homeActivity);
}
