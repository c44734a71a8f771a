/*
 * Builds and sends the login request for the payment screen. execute fills the passed parameter
 * map with an optional invite code from the clipboard, OS and device details and a timestamp,
 * clears the stored username and password, then calls the network login with a callback bound to
 * the same fragment.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.obrovan.utils.DeviceUtils
import com.obrovan.utils.RyzenUtils
import com.obrovan.utils.getBaseApplication

internal class PaymentLoginRequest(
    private val baseParam: BaseParam,
    private val fragment: PaymentFragment
) {
    fun execute() {
        val application = getBaseApplication()
        val clipboardText: String = RyzenUtils.getClipBoardContent(application.applicationContext)?.toString() ?: ""
        // An invite code copied to the clipboard is wrapped in "*#*" and "#*#"
        if (clipboardText.contains("*#*") && clipboardText.contains("#*#")) {
            // Every occurrence of both markers is removed, so clipboard text "*#*ABC#*#" gives
            // "ABC", while any text around the markers stays in the code.
            val inviteCode = clipboardText.replace("*#*", "").replace("#*#", "")
            baseParam.put("inviteCode", inviteCode)
        }
        baseParam.put("type", "1")
        baseParam.put("osName",RyzenUtils.getOSName())
        baseParam.put("osLang", RyzenUtils.getHeaderLanguage())
        baseParam.put("osVersion", DeviceUtils.getOSVersion())
        baseParam.put("phoneModel", DeviceUtils.getManufacture() + DeviceUtils.getModel())
        // requireContext throws if the fragment is not attached, so execute must run while it is
        // added.
        baseParam.put("deviceId", DeviceUtils.getUniqueId(fragment.requireContext()))
        // Current time in epoch milliseconds, sent as a decimal string.
        baseParam.put("t", System.currentTimeMillis().toString())
        application.mainStorage.encode("username", "")
        application.mainStorage.encode("pass", "")
        NetUtils.login(baseParam, PaymentLoginCallback(fragment))
    }

}
