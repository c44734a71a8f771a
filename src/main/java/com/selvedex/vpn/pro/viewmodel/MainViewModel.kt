package com.selvedex.vpn.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obrovan.model.ConnectState
import com.obrovan.model.NodeItemData
import com.obrovan.utils.getBaseApplication
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * State shared by HomeActivity and its fragments: the connection state shown, the service and
 * connectivity-test results, the selected node and the update download progress.
 */
class MainViewModel : ViewModel() {
    /**
     * connectState starts at NoNe; the other LiveData hold no value until one is posted.
     */
    val connectState = MutableLiveData(ConnectState.NoNe)
    val isServiceRunning = MutableLiveData<Boolean>()
    val delayTestResult = MutableLiveData<String?>()
    val testedServerPosition = MutableLiveData<Int>()
    val downloadSpeed = MutableLiveData<Long>()
    val selectedNode = MutableLiveData<NodeItemData?>()
    /**
     * A StateFlow needs a starting value; 0 is the progress before any download.
     */
    val downloadProgress = MutableStateFlow(0)

    /**
     * Position of the server with this name in the stored server list, -1 when absent.
     */
    fun getServerPosition(name: String): Int {
        // A missing list and a stored JSON null both give -1, the same answer as a name not found.
        val json = getBaseApplication().settingsStorage.decodeString("server_list") ?: return -1
        val list: List<NodeItemData> = Gson().fromJson(json, object : TypeToken<List<NodeItemData>>() {}.type) ?: return -1
        // Matched by countryName, so the first of several servers sharing a name wins.
        return list.indexOfFirst { it.countryName == name }
    }
}
