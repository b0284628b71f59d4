package com.brinovia.spp.controler

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.bluetooth.spp.request.Request
import com.brinovia.common.bean.FscDevice
import com.brinovia.common.bean.Type
import com.brinovia.spp.bean.BluetoothDeviceWrapper
import com.brinovia.spp.bean.SendFileWriteLoop
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import sdk.core.spp.callback.SppCentralCallbacks

/**
 * The SPP central: finds classic-Bluetooth devices by discovery, opens a session
 * (BluetoothDeviceWrapper) to one, and streams data to the connected one.
 */
@SuppressLint("MissingPermission")
class FscSppCentralApiImp private constructor(private val context: Context) : FscSppCentralApi,
    BluetoothDeviceWrapper.ConnectCallback {
    val deviceWrappers: MutableMap<String, BluetoothDeviceWrapper> = HashMap()
    val connectedAddresses: MutableCollection<String> = HashSet()
    private var callbacks: SppCentralCallbacks = object : SppCentralCallbacks {}
    private var scanning = false

    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            if (BluetoothDevice.ACTION_FOUND == intent.action) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
                val rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE).toInt()
                callbacks.sppPeripheralFound(FscDevice(device.address, device.name), rssi)
            } else {
                stopScan()
            }
        }
    }

    override val isConnected: Boolean
        get() = connectedAddresses.isNotEmpty()

    override fun setCallbacks(callbacks: SppCentralCallbacks) {
        this.callbacks = callbacks
    }

    override fun startScan() {
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        context.registerReceiver(scanReceiver, filter)
        scanning = true
        BluetoothAdapter.getDefaultAdapter()?.startDiscovery()
        callbacks.startScan()
    }

    override fun stopScan() {
        if (!scanning) {
            return
        }
        scanning = false
        context.unregisterReceiver(scanReceiver)
        BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()
        callbacks.stopScan()
    }

    override fun connect(address: String) {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        val wrapper = BluetoothDeviceWrapper(address, device, context, this)
        wrapper.mFscSppCentralCallbacks = callbacks
        wrapper.mCurrentTime = System.currentTimeMillis()
        wrapper.enqueueConnect()
        wrapper.getRequestQueue().add(Request(Type.RECEIVE))
        wrapper.pollRequest()
    }

    /**
     * One send at a time, in the order asked: a stream reports its 100 % before its last write, so
     * the next one must not start until that write is out.
     */
    private val sends = Executors.newSingleThreadExecutor()

    override fun send(data: ByteArray) {
        val wrapper = deviceWrappers.values.firstOrNull() ?: return
        sends.execute {
            runBlocking { with(SendFileWriteLoop(data.inputStream(), wrapper)) { run() } }
        }
    }

    override fun disconnect() {
        deviceWrappers.values.toList().forEach { it.disconnect() }
    }

    companion object {
        /**
         * The RFCOMM service UUID sessions connect to; when blank, the session's default is used.
         */
        @JvmStatic
        var CUSTOM_SPP_UUID: String? = null

        private var instance: FscSppCentralApiImp? = null

        @JvmStatic
        fun getInstance(context: Context): FscSppCentralApi =
            instance ?: FscSppCentralApiImp(context.applicationContext).also { instance = it }
    }
}
