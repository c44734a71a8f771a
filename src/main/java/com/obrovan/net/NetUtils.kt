package com.obrovan.net

import com.google.gson.Gson
import com.obrovan.model.ConfigData
import com.obrovan.model.DeviceData
import com.obrovan.model.EmptyData
import com.obrovan.model.LoginData
import com.obrovan.model.NetReq
import com.obrovan.model.NodeConnectData
import com.obrovan.model.OrderRes
import com.obrovan.model.packages.IAppRes
import com.obrovan.service.DownloadEvent
import com.obrovan.service.download
import com.obrovan.utils.BaseParam
import kotlinx.coroutines.flow.Flow

/**
 * The app's API calls. Each call goes through the service of the moment (NetConfigUtils.SERVICE is
 * read per call, as the splash swaps it while it probes domains); POST parameters travel as JSON
 * in NetReq.Data; results come back through GInputNetCallback on the main thread.
 */
object NetUtils {
    private val gson = Gson()

    private val service: ApiService
        get() = NetConfigUtils.INSTANCE.getSERVICE()

    private fun req(param: BaseParam): NetReq = NetReq().apply { data = gson.toJson(param) }

    /**
     * The service the app starts with: the best known domain (SmartDomainSelector).
     */
    fun initializeService() {
        NetConfigUtils.SERVICE = NetConfigUtils.INSTANCE.create(SmartDomainSelector.getStartupDomain() + "/")
    }

    /**
     * Run by the application's maintenance loop.
     */
    fun performMaintenance() {
        NetRequestThrottle.INSTANCE.cleanup()
    }

    fun getConfig(param: BaseParam, callback: GOutputNetCallback<ConfigData>) {
        service.getConfig(param).enqueue(GInputNetCallback(callback))
    }

    fun login(param: BaseParam, callback: GOutputNetCallback<LoginData>) {
        service.login(req(param)).enqueue(GInputNetCallback(callback))
    }

    fun getNodeList(callback: GOutputNetCallback<NodeData>) {
        service.getNodeList().enqueue(GInputNetCallback(callback))
    }

    fun packageList(callback: GOutputNetCallback<IAppRes>) {
        service.packageList().enqueue(GInputNetCallback(callback))
    }

    fun purchaseResponse(param: BaseParam, callback: GOutputNetCallback<EmptyData>) {
        service.purchaseResponse(req(param)).enqueue(GInputNetCallback(callback))
    }

    fun sendIntegrityToken(param: BaseParam, callback: GOutputNetCallback<EmptyData>) {
        service.sendIntegrityToken(req(param)).enqueue(GInputNetCallback(callback))
    }

    fun connectNode(param: BaseParam, callback: GOutputNetCallback<NodeConnectData>) {
        service.connectNode(req(param)).enqueue(GInputNetCallback(callback))
    }

    fun disconnectNode(param: BaseParam, callback: GOutputNetCallback<String>) {
        service.disconnectNode(req(param)).enqueue(GInputNetCallback(callback))
    }

    fun loginOut(callback: GOutputNetCallback<EmptyData>) {
        service.loginOut().enqueue(GInputNetCallback(callback))
    }

    fun getCaptcha(param: BaseParam, callback: GOutputNetCallback<EmptyData>) {
        service.getCaptcha(req(param)).enqueue(GInputNetCallback(callback))
    }

    fun forgotPassword(param: BaseParam, callback: GOutputNetCallback<EmptyData>) {
        service.forgotPassword(req(param)).enqueue(GInputNetCallback(callback))
    }

    fun bindEmail(param: BaseParam, callback: GOutputNetCallback<EmptyData>) {
        service.bindEmail(req(param)).enqueue(GInputNetCallback(callback))
    }

    fun getDevices(callback: GOutputNetCallback<DeviceData>) {
        service.getDevices().enqueue(GInputNetCallback(callback))
    }

    fun deleteDevice(param: BaseParam, callback: GOutputNetCallback<EmptyData>) {
        service.deleteDevice(req(param)).enqueue(GInputNetCallback(callback))
    }

    /**
     * Downloads url to path with the download client, reporting progress and the saved file.
     */
    fun downloadFile(url: String, path: String): Flow<DownloadEvent> = download(url, path)

    fun getOrder(param: BaseParam, callback: GOutputNetCallback<OrderRes>) {
        service.getOrder(req(param)).enqueue(GInputNetCallback(callback))
    }
}
