/*
 * Shows the user's logged-in devices in a list and lets them remove one after confirming. When the
 * view is ready, the code sets up the list, wires the back button and fetches the device list
 * through NetUtils. A delete click on a row opens a confirmation dialog. Confirming sends a delete
 * request, and a successful delete fetches the list again.
 */
package com.selvedex.vpn.pro.ui.fragments.devices

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.obrovan.model.DeviceData
import com.obrovan.model.EmptyData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.obrovan.utils.toast
import com.selvedex.vpn.pro.databinding.FragmentDevicesBinding
import com.selvedex.vpn.pro.databinding.PopupRemoveDeviceBinding
import com.selvedex.vpn.pro.ui.HomeActivity
import com.selvedex.vpn.pro.ui.fragments.devices.adapter.DevicesAdapter
import com.selvedex.vpn.pro.ui.fragments.home.fragments.servers.ServersFragment

class LoggedInDevicesFragment : Fragment() {

    private lateinit var binding: FragmentDevicesBinding
    /**
     * Created once per fragment instance, not per view, so initView re-attaches the same adapter
     * whenever the view is rebuilt.
     */
    val devicesAdapter = DevicesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * The binding is assigned here, and every other method reads it, so they may only run after
     * this call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDevicesBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * The list and its delete callback are set up before initData starts the request, so the
     * result arrives in an adapter that is already attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initClickListener()
        initData()
    }

    /**
     * A null offline value is sent as an empty string under the key "offline". On success the list
     * is fetched again so the removed row disappears; on failure only a toast is shown and the
     * list stays as it was.
     */
    private fun deleteSingleDevice(offline: String?) {
        val param = BaseParam()
        param.put("offline", offline ?: "")
        NetUtils.deleteDevice(param, object: GOutputNetCallback<EmptyData> {
            override fun onFailed(errorModel: ErrorModel) {
                // The context is null once the fragment is detached, and the toast is then
                // skipped.
                context?.let {
                    it.toast(errorModel.message)
                }
            }

            override fun onSuccess(data: EmptyData?, msg: String?) {
                context?.let {
                    it.toast(msg)
                }
                getDeviceList()
            }
        })
    }

    private fun getDeviceList() {
        NetUtils.getDevices(object : GOutputNetCallback<DeviceData> {
            override fun onFailed(errorModel: ErrorModel) {
                context?.let {
                    it.toast(errorModel.message)
                }
            }

            // The adapter's contents are replaced, with an empty list when data or its devices are
            // null. The count shows the list size, so three devices display "3".
            override fun onSuccess(data: DeviceData?, msg: String?) {

                devicesAdapter.initData(data?.devices?.toList() ?: emptyList() )
                binding.countText.text = "${data?.devices?.size.toString()}"
            }
        })
    }

    private fun initClickListener() {
        // Going back also tells HomeActivity to show its bottom UI again.
        binding.backButton.setOnClickListener {
            findNavController().navigateUp()
            (activity as HomeActivity).bottomUIController(true)
        }
    }

    private fun initData() {
        getDeviceList()
    }

    private fun initView() {
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = devicesAdapter
            addItemDecoration(ServersFragment.MemberItemDecoration())
        }
        // A row's delete click passes that row's offline value to the confirmation popup and does
        // not delete anything directly.
        devicesAdapter.setOnDeleteClicked { offline ->
            showPopup(offline)
        }

    }

    private fun showPopup(offline: String) {

        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog can't be closed with the back key or by touching outside it, so only its two
        // buttons close it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val removeDevicePopup = PopupRemoveDeviceBinding.inflate(layoutInflater)
        dialog.setContentView(removeDevicePopup.root)
        // The transparent window background lets the popup layout's own background show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        removeDevicePopup.cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        removeDevicePopup.deleteButton.setOnClickListener {
            // The dialog closes right away and does not wait for the request's result.
            deleteSingleDevice(offline)
            dialog.dismiss()
        }
        dialog.show()
    }


}
