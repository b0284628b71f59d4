/*
 * Checks over the SPP link that the connected module suits the firmware before an over-the-air
 * update. Once the link reports it is open, the module is asked for its version. The reply is
 * parsed into a number and its model is matched. On a match the device is released and
 * VerifyOtaCoroutine is launched. Otherwise a model-failure progress status is reported and the
 * device is released.
 */
package com.brinovia.spp.bean

import android.annotation.SuppressLint
import android.os.Build
import androidx.annotation.RequiresApi
import com.brinovia.ota.utils.XmodemUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sdk.bluetooth.callback.base.CallbackAdapter
import support.util.log.LogUtil

internal class InternalVerifyOtaCallback(
    private val device: BluetoothDeviceWrapper, private val model: String, private val firmwareVersion: Int
) : CallbackAdapter() {
    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun packetReceived(address: String, strValue: String, dataHexString: String, data: ByteArray) {
        super.packetReceived(address, strValue, dataHexString, data)
        // Only this exact open notice starts verification; it cancels the AT timeout and sends the
        // version query answered below.
        if (strValue == "\$OK,Opened\$") {
            device.handler.removeCallbacks(device.atTimeOutRunnable)
            val bytes = "AT+VER\r\n".toByteArray()
            device.write(bytes)
            return
        }
        if (strValue.contains("VER")) {
            // Int.MAX_VALUE means an uninitialized device passes the 930 check for any
            // firmwareVersion.
            var deviceVer = Int.MAX_VALUE
            if (device.initialized) {
                try {
                    deviceVer = if (strValue.contains(",V")) {
                        val fields = strValue.split(",").toTypedArray()
                        // For a reply such as "AT+VER,V1.2.3" the second field "V1.2.3" becomes
                        // "V123", and dropping the leading character gives 123.
                        fields[1].replace(".", "").substring(1).toInt()
                    } else {
                        val fields = strValue.split(",").toTypedArray()
                        val keyValue = fields[0].split("=").toTypedArray()
                        // For a reply such as "VER=1.2.3,x" the text after "=" in the first field,
                        // "1.2.3", becomes 123.
                        keyValue[1].replace(".", "").toInt()
                    }
                } catch (e: NumberFormatException) {
                    // If the dotted forms fail to parse, the second field is read as a plain
                    // integer; when that fails too, deviceVer stays as when not initialized.
                    val fields = strValue.split(",").toTypedArray()
                    deviceVer = fields[1].toIntOrNull() ?: deviceVer
                }
            }
            LogUtil.debug("SPP internalVerifyOTA => 设备型号为 $strValue 固件型号为 $model 模块版本 => $deviceVer 固件版本 => $firmwareVersion")
            // Listed models always pass; a 930 module passes only when its version is not below the firmware's
            if (strValue.contains(model) || strValue.contains("836") || strValue.contains(
                    "986"
                ) || strValue.contains("982") || strValue.contains("981") || strValue.contains(
                    "1036"
                ) || strValue.contains(
                    "826"
                ) || strValue.contains("936") || strValue.contains("955") || strValue.contains(
                    "909C"
                ) || strValue.contains("930") && (firmwareVersion <= deviceVer)
            ) {
                LogUtil.info("SPP internalVerifyOTA => 模块型号符合")
                // The modify timeout is cancelled only on a match; the failure path below leaves
                // it scheduled.
                device.handler.removeCallbacks(device.modifyTimeOutRunnable)
                LogUtil.info("SPP internalVerifyOTA => 空中升级断开连接")
                device.release()
                GlobalScope.launch {
                    VerifyOtaCoroutine(device).run(this)
                }
                return
            }
            // Progress 0 with the verify-model-failed status tells the callbacks the update
            // stopped before any transfer.
            device.fscCallbacks.otaProgressUpdate(
                address,
                0f,
                XmodemUtils.OTA_STATUS_VERIFY_MODEL_FAILED
            )
            LogUtil.info("SPP internalVerifyOTA packetReceived => 模块型号不符合,断开连接")
            device.release()
        }
    }
}
