/*
 * A bound service that receives the firmware bytes through the bind intent and returns a
 * LocalBinder, so the caller can reach the service instance. On startOta, it fills the inherited
 * transfer fields with the device's streams and callbacks, then runs the send loop in an IO
 * coroutine. onBind must run before startOta, because firmware is lateinit and reading it earlier
 * throws.
 */
package sdk.core.spp.service

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.brinovia.ota.utils.XmodemUtils
import com.brinovia.spp.bean.BluetoothDeviceWrapper
import com.brinovia.spp.service.OTAService
import com.brinovia.spp.service.OtaFinishAction
import com.brinovia.spp.service.OtaProgressAction
import com.brinovia.spp.service.OtaSendLoop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sdk.core.spp.binder.ByteArrayBinder

/**
 * The bound service that sends a firmware image to an SPP module by XMODEM. The image comes in the
 * bind intent's "bundle", under the same key the session puts it.
 */
class OtaService : OTAService() {
    private lateinit var firmware: ByteArray

    override fun onBind(intent: Intent): IBinder {
        // The !! operator and the cast throw if the intent has no bundle or the binder under that
        // key is not a ByteArrayBinder.
        firmware = (intent.getBundleExtra("bundle")!!.getBinder("") as ByteArrayBinder).bytes
        return LocalBinder()
    }

    fun startOta(device: BluetoothDeviceWrapper) {
        // Both streams must already be open on the device; the !! operator throws if either is
        // null.
        inputStream = device.inputStream!!
        outputStream = device.mOutputStream!!
        sender = device.mFscSppCentralCallbacks
        xmodem = XmodemUtils(firmware, OtaProgressAction(this, device), OtaFinishAction(this, device))
        // A start at 0% is reported before the send loop is launched, and the SPP tests wait for
        // exactly this "ota:0:BEGIN" report.
        sender?.otaProgressUpdate(device.mAddress, 0f, XmodemUtils.OTA_STATUS_BEGIN)
        // The loop runs in GlobalScope, so it is not tied to the service's lifecycle; it also
        // receives the coroutine's own scope.
        GlobalScope.launch(Dispatchers.IO) { OtaSendLoop(this@OtaService, device, this).run() }
    }

    inner class LocalBinder : Binder() {
        val service: OtaService
            get() = this@OtaService
    }
}
