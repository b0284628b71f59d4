package com.brinovia.ble.bean

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.brinovia.ble.service.OtaFinishAction
import com.brinovia.ble.service.OtaProgressAction
import com.brinovia.common.utils.bytesToHex
import com.brinovia.ota.error.SendingCanceledException
import com.brinovia.ota.error.SendingEndedException
import com.brinovia.ota.utils.TeaCode
import com.brinovia.ota.utils.XmodemUtils
import java.io.InputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import sdk.core.ble.callback.BleCentralCallbacks
import sdk.core.ble.service.OtaCallback

/**
 * A BLE module's session over GATT. Once connected it asks for a 185-byte MTU (a packet is the
 * granted MTU less the 3-byte ATT header), then finds the module's service (fff0: notify fff1,
 * write fff2) and enables its notifications. When the service also has fff3, the module meters the
 * writes: each notification on fff3 grants as many packets (credits) as its first byte says. Other
 * notifications are packets for the callbacks, or during a firmware update the module's XMODEM
 * requests, each answered with the next block sent as a file.
 */
@SuppressLint("MissingPermission")
class BluetoothDeviceWrapper(
    val apiImpl: Any,
    val mContext: Context,
    val mDevice: BluetoothDevice,
    private val mCallbacks: BleCentralCallbacks
) : OtaCallback {
    val mAddress: String = mDevice.address
    val address get() = mAddress
    lateinit var mBluetoothGatt: BluetoothGatt

    @Volatile
    var mIsConnected = false
    var mWriteCharacteristic: BluetoothGattCharacteristic? = null
    var mMaximumPacketByte = 20
    var mIsPaused = false
    var mSendInterval = 0L
    var mFlowControl = false

    @Volatile
    var mCredits = 0

    @Volatile
    var mIsWriting = false
    val mWriteLock = Any()

    var mDfuFile: ByteArray? = null
    var isInternalOtaCheckReconnect = false

    /**
     * A firmware step waiting for the link to come up.
     */
    var pendingTask: Runnable? = null

    @Volatile
    private var mXmodem: XmodemUtils? = null
    private var mSendJob: Job? = null
    private val mHandler = Handler(Looper.getMainLooper())

    override fun packetSender() = mCallbacks

    fun connect() {
        if (this::mBluetoothGatt.isInitialized) {
            mBluetoothGatt.close()
        }
        mBluetoothGatt = mDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    fun sendFile(stream: InputStream) {
        val characteristic = mWriteCharacteristic ?: return
        mSendJob = GlobalScope.launch(Dispatchers.IO) {
            SendFileWriteLoop(stream, this@BluetoothDeviceWrapper, characteristic).run(this)
        }
    }

    /**
     * Goes on with the firmware update now, or once the link is back up.
     */
    fun continueOta() {
        if (mIsConnected) {
            finishOta(this)
        } else {
            pendingTask = Runnable { finishOta(this) }
        }
    }

    fun clearState() {
        mXmodem = null
        mDfuFile = null
        isInternalOtaCheckReconnect = false
    }

    private fun enableNotification(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic?) {
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return
        }
        characteristic.getDescriptor(CCCD_UUID)?.let {
            it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(it)
        }
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            mIsConnected = newState == BluetoothProfile.STATE_CONNECTED
            if (mIsConnected) {
                mBluetoothGatt = gatt
                gatt.requestMtu(185)
            } else {
                mSendJob?.cancel()
                if (mXmodem != null) {
                    mCallbacks.otaProgressUpdate(mAddress, 0f, XmodemUtils.OTA_STATUS_FAILED)
                    clearState()
                }
            }
            mHandler.post(GattStateTask(this@BluetoothDeviceWrapper, gatt, newState))
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            mMaximumPacketByte = mtu - 3
            gatt.discoverServices()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val service = gatt.getService(SERVICE_UUID) ?: return
            val write = service.getCharacteristic(WRITE_UUID) ?: return
            mWriteCharacteristic = write
            enableNotification(gatt, service.getCharacteristic(NOTIFY_UUID))
            val credits = service.getCharacteristic(CREDIT_UUID)
            mFlowControl = credits != null
            enableNotification(gatt, credits)
            // The module came back after the firmware check asked for a reconnect.
            if (isInternalOtaCheckReconnect) {
                isInternalOtaCheckReconnect = false
                GlobalScope.launch { PacketReceivedCoroutine(this@BluetoothDeviceWrapper).run() }
            }
            pendingTask?.let {
                pendingTask = null
                it.run()
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            synchronized(mWriteLock) {
                mIsWriting = false
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            val value = characteristic.value
            if (characteristic.uuid == CREDIT_UUID) {
                mCredits += value[0].toInt() and 0xFF
                return
            }
            val xmodem = mXmodem
            if (xmodem == null) {
                mCallbacks.packetReceived(mAddress, String(value), value.bytesToHex(), value)
                return
            }
            try {
                sendFile(xmodem.getData(value[0]).inputStream())
            } catch (e: SendingEndedException) {
                clearState()
            } catch (e: SendingCanceledException) {
                mCallbacks.otaProgressUpdate(mAddress, 0f, XmodemUtils.OTA_STATUS_FAILED)
                clearState()
            }
        }
    }

    companion object {
        private val SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        private val NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        private val WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        private val CREDIT_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb")
        private val CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /**
         * The firmware checks passed: the module is sent mDfuFile by XMODEM, block by block as it
         * asks.
         */
        @JvmStatic
        fun finishOta(wrapper: BluetoothDeviceWrapper) {
            val file = wrapper.mDfuFile ?: return
            wrapper.mXmodem = XmodemUtils(
                TeaCode().brinovia_decryption(file),
                OtaProgressAction(wrapper, wrapper),
                OtaFinishAction(wrapper, wrapper)
            )
            wrapper.mCallbacks.otaProgressUpdate(wrapper.mAddress, 0f, XmodemUtils.OTA_STATUS_BEGIN)
        }
    }
}
