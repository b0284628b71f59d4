/*
 * Runs a continuous camera scan and decodes album pictures, sending every decoded string through
 * onScanned. onScanned checks the string against the ScanTypeEnum passed in by start: a BLE or
 * Wi-Fi link code must parse for its own type, while a device-code scan takes any string. An
 * accepted code ends the screen with RESULT_OK and a "code" extra; a rejected one shows a toast
 * and scanning goes on.
 */
package com.norronor.app.ui.serve.scan

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.model.enums.ScanTypeEnum

/**
 * The QR scan screen, started for a result: a device's Bluetooth or Wi-Fi link QR is parsed into
 * DeviceConfig (RESULT_OK), a device-code QR gives its code as the "code" extra. A code of another
 * form is shown with a tip and scanning goes on. A picture from the album is decoded the same way.
 */
class QrCodeActivity : BaseActivity<QrCodeDelegate>() {

    override fun getDelegateClass(): Class<QrCodeDelegate> = QrCodeDelegate::class.java

    override fun onCreate() {
        viewDelegate.initScanView(null)
        // Only the first of several codes in one frame is used.
        viewDelegate.remoteView.setOnResultCallback { result ->
            result.firstOrNull()?.originalValue?.let { onScanned(it) }
        }
        viewDelegate.setOnClickListener({ finish() }, com.norronor.amap.R.id.vBack)
        viewDelegate.setOnClickListener({
            viewDelegate.setLightIcon(if (viewDelegate.remoteView.switchLight()) R.drawable.qr_light_on else R.drawable.qr_light_off)
        }, R.id.ivLight)
        viewDelegate.setOnClickListener({ viewDelegate.startCamera(ALBUM_REQUEST_CODE) }, R.id.tvAlbum)
    }

    private fun onScanned(value: String) {
        // The "type" extra is required; the cast fails without it.
        val type = intent.getSerializableExtra("type") as ScanTypeEnum
        // Vibration and the display of the raw value happen before the check, so a rejected code
        // also triggers them.
        viewDelegate.vibrate()
        viewDelegate.setResult(value)
        val ble = viewDelegate.parseBleUrl(value)
        val wifi = viewDelegate.parseWifiUrl(value)
        // With type ScanWifiConfig and a BLE link code, wifi is null, so the first two branches
        // are skipped and the third shows a toast while the screen stays open. ScanDeviceCode
        // matches no branch and falls through to finish.
        when {
            type == ScanTypeEnum.ScanBleConfig && ble != null ->
                viewDelegate.setBleConfig(ble["ble_mac"]!!, ble["ble_pwd"]!!, ble["device_id"]!!)
            type == ScanTypeEnum.ScanWifiConfig && wifi != null ->
                viewDelegate.setWifiConfig(wifi["wifi_name"]!!, wifi["wifi_pwd"]!!, wifi["wifi_mac"]!!, wifi["device_id"]!!)
            type != ScanTypeEnum.ScanDeviceCode -> {
                viewDelegate.showToast(getString(R.string.serve_qr_code_invalid))
                return
            }
        }
        viewDelegate.pauseContinuouslyScan()
        // The code is the parsed device_id when the string was a BLE or Wi-Fi link, and otherwise
        // the whole scanned string.
        setResult(RESULT_OK, Intent().putExtra("code", (ble ?: wifi)?.get("device_id") ?: value))
        finish()
    }

    /** A picture picked from the album is decoded as a camera frame is. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only an album result with a picture URI is handled; a cancelled pick returns silently.
        if (requestCode != ALBUM_REQUEST_CODE || resultCode != RESULT_OK || uri == null) return
        // A stream or bitmap that cannot be opened ends here without a toast.
        val picture = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
        val value = ScanUtil.decodeWithBitmap(this, picture, HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create())
            .firstOrNull()?.originalValue
        if (value == null) viewDelegate.showToast(getString(R.string.serve_qr_code_invalid)) else onScanned(value)
    }

    companion object {
        private const val ALBUM_REQUEST_CODE = 1

        @JvmStatic
        fun start(activity: Activity, requestCode: Int, type: ScanTypeEnum) {
            activity.startActivityForResult(Intent(activity, QrCodeActivity::class.java).putExtra("type", type), requestCode)
        }
    }
}
