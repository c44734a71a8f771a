/*
 * Fills a login request's parameters: an invite code taken from the clipboard when it carries both
 * marker strings, then OS and device details and a timestamp. It also blanks the stored username
 * and password.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import com.obrovan.utils.BaseParam
import com.obrovan.utils.DeviceUtils
import com.obrovan.utils.RyzenUtils
import com.obrovan.utils.baseApplication

fun PaymentFragment.fillLoginParams(baseParam: BaseParam) {
    var inviteCode = RyzenUtils.getClipBoardContent(baseApplication.applicationContext)?.toString() ?: ""
    // Both markers must be present, and every occurrence of each is stripped, so "*#*AB12#*#"
    // sends "AB12"; text with only one marker sends no inviteCode at all.
    if (inviteCode.contains("*#*") && inviteCode.contains("#*#")) {
        inviteCode = inviteCode.replace("*#*", "")
            .replace("#*#", "")

        baseParam.put("inviteCode", inviteCode)
    }

    baseParam.put("type", "1")
    baseParam.put("osName", RyzenUtils.getOSName())
    baseParam.put("osLang", RyzenUtils.getHeaderLanguage())
    baseParam.put("osVersion", DeviceUtils.getOSVersion())
    baseParam.put("phoneModel", DeviceUtils.getManufacture() + DeviceUtils.getModel())
    baseParam.put("deviceId", DeviceUtils.getUniqueId(requireContext()))
    baseParam.put("t", System.currentTimeMillis().toString())
    baseApplication.mainStorage.encode("username", "")
    baseApplication.mainStorage.encode("pass", "")
}
