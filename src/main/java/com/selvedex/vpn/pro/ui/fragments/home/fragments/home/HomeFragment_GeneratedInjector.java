/*
 * Declares one method that takes a HomeFragment, so an implementing component can inject that
 * fragment's dependencies.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home;

public interface HomeFragment_GeneratedInjector {
  void injectHomeFragment(HomeFragment homeFragment);
}
