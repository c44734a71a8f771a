/*
 * Turns navigation destination changes into bottom-bar and drawer state. Only the home destination
 * shows the bottom UI, runs homeSelected and unlocks the drawer.
 */
package com.selvedex.vpn.pro.ui

import androidx.drawerlayout.widget.DrawerLayout
import com.selvedex.vpn.pro.R
import androidx.navigation.NavController
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun HomeActivity.observeTabs() {
    // collectLatest cancels the previous block when a new id arrives, and observeTabs suspends
    // until its coroutine is cancelled.
    navController.destinationIds().collectLatest { tab ->
        if (tab == R.id.homeFragment) {
            homeSelected()
            bottomUIController(true)
        }
        // Ids not listed here leave the bottom bar as it was, but still lock the drawer.
        if (tab == R.id.llStopHome) bottomUIController(false)
        if (tab == R.id.navDateUsed) bottomUIController(false)
        if (tab == R.id.cvInviteRewards) bottomUIController(false)
        if (tab == R.id.navToHelper) bottomUIController(false)
        if (tab == R.id.navSpeedTest) bottomUIController(false)

        // 仅首页允许打开侧边栏
        if (tab == R.id.homeFragment) binding.drawerLayout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_UNLOCKED
        ) else binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

    }
}

/**
 * The id of each destination the navigation shows.
 */
private fun NavController.destinationIds() = callbackFlow {
    val listener = NavController.OnDestinationChangedListener { _, destination, _ -> trySend(destination.id) }
    // NavController sends the current destination, if any, right when the listener is added.
    addOnDestinationChangedListener(listener)
    // Removes the listener once the collector is cancelled.
    awaitClose { removeOnDestinationChangedListener(listener) }
}
