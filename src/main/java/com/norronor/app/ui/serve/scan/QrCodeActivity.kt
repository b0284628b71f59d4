package com.norronor.app.ui.serve.scan

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.model.enums.ScanTypeEnum

/**
 * The QR scan screen, started for a result: a device's Bluetooth or Wi-Fi link QR is parsed into
 * DeviceConfig (RESULT_OK), a device-code QR gives its code as the "code" extra. A code of another
 * form is shown with a tip and scanning goes on.
 */
class QrCodeActivity : BaseActivity<QrCodeDelegate>() {

    override fun getDelegateClass(): Class<QrCodeDelegate> = QrCodeDelegate::class.java

    override fun onCreate() {
        val type = intent.getSerializableExtra("type") as ScanTypeEnum
        viewDelegate.initScanView(null)
        viewDelegate.remoteView.setOnResultCallback { result ->
            val value = result.firstOrNull()?.originalValue ?: return@setOnResultCallback
            viewDelegate.vibrate()
            viewDelegate.setResult(value)
            val ble = viewDelegate.parseBleUrl(value)
            val wifi = viewDelegate.parseWifiUrl(value)
            when {
                type == ScanTypeEnum.ScanBleConfig && ble != null ->
                    viewDelegate.setBleConfig(ble["ble_mac"]!!, ble["ble_pwd"]!!, ble["device_id"]!!)
                type == ScanTypeEnum.ScanWifiConfig && wifi != null ->
                    viewDelegate.setWifiConfig(wifi["wifi_name"]!!, wifi["wifi_pwd"]!!, wifi["wifi_mac"]!!, wifi["device_id"]!!)
                type != ScanTypeEnum.ScanDeviceCode -> {
                    viewDelegate.showToast(getString(R.string.serve_qr_code_invalid))
                    return@setOnResultCallback
                }
            }
            viewDelegate.pauseContinuouslyScan()
            setResult(RESULT_OK, Intent().putExtra("code", (ble ?: wifi)?.get("device_id") ?: value))
            finish()
        }
        viewDelegate.setOnClickListener({ finish() }, com.norronor.amap.R.id.vBack)
        viewDelegate.setOnClickListener({
            viewDelegate.setLightIcon(if (viewDelegate.remoteView.switchLight()) R.drawable.qr_light_on else R.drawable.qr_light_off)
        }, R.id.ivLight)
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, requestCode: Int, type: ScanTypeEnum) {
            activity.startActivityForResult(Intent(activity, QrCodeActivity::class.java).putExtra("type", type), requestCode)
        }
    }
}
