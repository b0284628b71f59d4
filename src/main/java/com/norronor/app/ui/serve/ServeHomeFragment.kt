/*
 * Hosts the service tab screen and keeps a bound CommunicationService for as long as the fragment
 * lives. onCreate wires the message and add buttons on the delegate and then binds the service
 * using the delegate's intent. Once the binder arrives, it registers Wi-Fi and BLE listeners on
 * the service and an SPP listener in JiancCommunicationService's static list. All of these forward
 * the connected device id into DeviceWifiConnectedLiveData or DeviceBleConnectedLiveData, or post
 * an empty string on disconnect or failure. onDestroy undoes this in turn: it removes the
 * listeners, releases BLE and Wi-Fi, stops the service, clears the static list and unbinds.
 */
package com.norronor.app.ui.serve

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseFragment
import com.norronor.app.model.observable.DeviceBleConnectedLiveData
import com.norronor.app.model.observable.DeviceWifiConnectedLiveData
import com.norronor.app.ui.message.MessageCenterActivity
import com.norronor.app.ui.serve.device.add.CarAddActivity
import com.norronor.app.ui.serve.device.list.DeviceListActivity
import com.norronor.app.ui.serve.home.vehicle.dialog.ServeVehicleModelListDialog
import com.norronor.comunication.callback.BleConnectListener
import com.norronor.comunication.callback.NetworkConnectListener
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.jianc.callback.SPPConnectListener
import com.norronor.jianc.service.JiancCommunicationService

class ServeHomeFragment : BaseFragment<ServeHomeDelegate>() {
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; the null-safe calls
     * elsewhere become no-ops while unbound.
     */
    var communicationService: CommunicationService? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    var networkConnectListener: NetworkConnectListener? = null
    var bleConnectListener: BleConnectListener? = null
    var jiancConnectListener: SPPConnectListener? = null
    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast to LocalBinder only works when the service runs in the same process.
            communicationService = (iBinder as CommunicationService.LocalBinder).service
            addServiceConnectListeners()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Only the reference is dropped here; the listener fields keep their objects.
            communicationService = null
        }
    }

    override fun getDelegateClass() = ServeHomeDelegate::class.java

    override fun onCreate() {
        super.onCreate()
        setListeners()
        bindCommunicationService()
    }

    override fun onDestroy() {
        // Each service call is skipped if the binder never arrived. clear() below empties the
        // whole static listener list, not just this fragment's entry.
        communicationService?.removeNetworkCallbackListener(networkConnectListener)
        communicationService?.removeBleCallbackListener(bleConnectListener)
        communicationService?.releaseBle()
        communicationService?.releaseWifi()
        communicationService?.stopSelf()
        JiancCommunicationService.jiancConnectListeners.clear()
        // Unbinds the same connection object, on the same activity, that bindCommunicationService
        // used.
        requireActivity().unbindService(serviceConnection)
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * 添加服务连接监听
     */
    private fun addServiceConnectListeners() {
        networkConnectListener = object : NetworkConnectListener {
            override fun onConnectSuccess(deviceId: String) {
                DeviceWifiConnectedLiveData.postValue(deviceId)
            }

            override fun onDisConnected(deviceId: String) {
                // The empty string tells observers that no device is connected, and a disconnect
                // and a failure are reported the same way.
                DeviceWifiConnectedLiveData.postValue("")
            }

            override fun onConnectFail(deviceId: String) {
                DeviceWifiConnectedLiveData.postValue("")
            }
        }
        communicationService?.addNetworkCallbackListener(networkConnectListener)
        bleConnectListener = object : BleConnectListener {
            override fun onConnectSuccess(deviceId: String) {
                DeviceBleConnectedLiveData.postValue(deviceId)
            }

            override fun onDisConnected(deviceId: String) {
                DeviceBleConnectedLiveData.postValue("")
            }

            override fun onConnectFail(deviceId: String) {
                DeviceBleConnectedLiveData.postValue("")
            }
        }
        communicationService?.addBleCallbackListener(bleConnectListener)
        jiancConnectListener = object : SPPConnectListener {
            // An SPP disconnect clears the BLE LiveData, so SPP and BLE share one connected state;
            // SPP success is not forwarded here.
            override fun onDisConnected(deviceId: String?) {
                DeviceBleConnectedLiveData.postValue("")
            }
        }
        // The field was assigned just above, so the !! cannot fail here.
        JiancCommunicationService.jiancConnectListeners.add(jiancConnectListener!!)
    }

    private fun bindCommunicationService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the binding is tied to the
        // activity rather than the fragment.
        requireActivity().bindService(
            viewDelegate.communicationIntent,
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    private fun setListeners() {
        viewDelegate.setOnClickListener(View.OnClickListener {
            MessageCenterActivity.start(requireActivity())
        }, R.id.ivMessage)
        viewDelegate.setOnClickListener(View.OnClickListener {
            // The add button depends on the current tab: index 0 opens the vehicle model dialog,
            // and any other index opens the device list.
            if (viewDelegate.selectedIndex == 0) {
                //车辆
                showVehicleModelDialog()
            } else {
                //设备
                DeviceListActivity.start(requireActivity())
            }
        }, R.id.ivAddDevice)
    }

    /**
     * 添加新车
     */
    fun showVehicleModelDialog() {
        // The dialog's checkListener receives the chosen model, whose code is passed on to
        // CarAddActivity.
        ServeVehicleModelListDialog.show(requireActivity())
            .checkListener = {
                CarAddActivity.start(requireActivity(), it.code)
            }
    }

    /**
     * 设置未读消息数量
     * @param count
     */
    fun setUnReadMessageCount(count: Int) {
        // Passes straight through to the delegate's badge.
        viewDelegate.setUnReadMessageCount(count)
    }

    companion object {
        fun newInstance(): ServeHomeFragment {
            return ServeHomeFragment()
        }
    }
}
