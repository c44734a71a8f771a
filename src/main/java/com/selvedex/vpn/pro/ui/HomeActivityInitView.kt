package com.selvedex.vpn.pro.ui

import androidx.drawerlayout.widget.DrawerLayout
import com.selvedex.vpn.pro.R
import kotlinx.coroutines.flow.collectLatest
import unnamed.pr
import unnamed.t0

private suspend fun HomeActivity.observeTabs() {
    pr.A(this).i.collectLatest { tabs ->
        if (tabs.t0().j.p == R.id.llHome) {
            homeSelected()
            bottomUIController(true)
        }
        if (tabs.t0().j.p == R.id.llStopHome) bottomUIController(false)
        if (tabs.t0().j.p == R.id.navDateUsed) bottomUIController(false)
        if (tabs.t0().j.p == R.id.cvInviteRewards) bottomUIController(false)
        if (tabs.t0().j.p == R.id.navToHelper) bottomUIController(false)
        if (tabs.t0().j.p == R.id.navSpeedTest) bottomUIController(false)

        // 仅首页允许打开侧边栏
        if (tabs.t0().j.p == R.id.llHome) binding.drawerLayout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_UNLOCKED
        ) else binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

    }
}
