/*
 * Checks a device reply before OTA. It reads the app version, hardware version and module model
 * from fixed character positions. A model mismatch, or an app version below dfuVersion, is
 * reported as a failed OTA status and the wrapper is cleared. Otherwise it either schedules a
 * reconnect or finishes the OTA. Replies shorter than 15 characters skip every check and go
 * straight to finishOta.
 */
package com.brinovia.ble.bean

import android.annotation.SuppressLint
import com.brinovia.ota.utils.FileUtil
import com.brinovia.ota.utils.OtaUtils
import com.brinovia.ota.utils.XmodemUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sdk.core.ble.callback.PacketListener
import support.common.log.printLog

/**
 * 内部 OTA 监听器 - 校验模块型号与 App 版本
 * @param expectedModel 期望的模块型号
 * @param deviceWrapper 设备包装器
 * @param dfuVersion DFU 版本号
 */
class InternalOtaListener(
    private val expectedModel: Int,
    private val deviceWrapper: BluetoothDeviceWrapper,
    private val dfuVersion: Int
) : PacketListener {

    @SuppressLint("MissingPermission")
    override fun packetReceived(
        address: String?,
        strValue: String,
        hexString: String?,
        data: ByteArray?
    ) {
        printLog("BLE internalOTA packetReceived strValue =>  $strValue")
        // The model field ends at index 15. In the reply, characters 3–6 are the app version, 7–10
        // the hardware version and 11–14 the model.
        if (strValue.length >= 15) {
            val appVersion = FileUtil.stringToInt(strValue.substring(3, 7))
            val hardVersion = FileUtil.stringToInt(strValue.substring(7, 11))
            val model = FileUtil.stringToInt(strValue.substring(11, 15))
            printLog("BLE internalOTA  模块型号 => $model")

            // 验证模块型号
            if (model != expectedModel) {
                printLog("BLE internalOTA => 模块型号不符")
                // Reports progress 0 with the failure status. The return below means finishOta is
                // never reached on this path.
                deviceWrapper.packetSender().otaProgressUpdate(
                    deviceWrapper.address,
                    0f,
                    XmodemUtils.OTA_STATUS_VERIFY_MODEL_FAILED
                )
                deviceWrapper.clearState()
                deviceWrapper.pendingTask = null
                return
            }

            // 验证版本
            if (appVersion < dfuVersion) {
                printLog("BLE internalOTA => App版本过低")
                deviceWrapper.packetSender().otaProgressUpdate(
                    deviceWrapper.address,
                    0f,
                    XmodemUtils.OTA_STATUS_VERIFY_APP_VERSION_FAILED
                )
                deviceWrapper.clearState()
                deviceWrapper.pendingTask = null
                return
            }

            // 检查是否需要重连
            val needReconnect = OtaUtils.needsReconnect(deviceWrapper.mDfuFile)
            if (needReconnect) {
                // Sets isInternalOtaCheckReconnect before waiting 500 ms and reconnecting in
                // GlobalScope. The listener returns at once and does not call finishOta itself.
                GlobalScope.launch {
                    deviceWrapper.isInternalOtaCheckReconnect = true
                    delay(500)
                    deviceWrapper.connect()
                }
                return
            }
        }
        BluetoothDeviceWrapper.finishOta(deviceWrapper)
    }
}
