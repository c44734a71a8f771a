/*
 * Declares one method that takes a ServersFragment, so an implementing component can inject that
 * fragment's dependencies.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.servers;

public interface ServersFragment_GeneratedInjector {
  void injectServersFragment(ServersFragment serversFragment);
}
