/*
 * Declares one method that takes a ServerListBottomSheetFragment, so an implementing component can
 * inject its dependencies.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.servers;

public interface ServerListBottomSheetFragment_GeneratedInjector {
  void injectServerListBottomSheetFragment(ServerListBottomSheetFragment serverListBottomSheetFragment);
}
