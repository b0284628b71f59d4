/*
 * Sets up a barcode scanning view limited to a centered square, turns scanned URL text into
 * Bluetooth or Wi-Fi field maps, and passes those fields to DeviceConfig builders with MAC values
 * colon-formatted. It also opens a photo album, shows result text, vibrates and toggles a light
 * icon. Call initScanView before resumeContinuouslyScan or pauseContinuouslyScan, because
 * remoteView is lateinit and only initScanView assigns it.
 */
package com.norronor.app.ui.serve.scan

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import lib.album.core.setting.AlbumSettings
import com.huantansheng.easyphotos.EasyPhotos
import com.huawei.hms.hmsscankit.RemoteView
import com.motuofans.app.R
import com.yummo.app.databinding.QrCodeActivityBinding
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.glide.GlideEngine
import com.norronor.common.DeviceConfig
import com.norronor.util.YMLogUtils

/**
 * @descrption: 使用華為掃描Kit掃碼
 */
class QrCodeDelegate : NoTitleBarDelegate() {
    val viewBinding by lazyBinding<QrCodeActivityBinding>()
    /**
     * The lazy block reads remoteView on first access, so that access must come after remoteView
     * is assigned, as it does in initScanView.
     */
    private val remoteViewManager by lazy { RemoteViewManager(remoteView) }

    fun parseBleUrl(url: String): Map<String, String>? {
        val parserRegex = if (url.contains("Model=")) {
            //http://www.google.com#hwfit?Bt=BluetoothMac#BluetoothPwd&MachineID=DeviceID&Model=Model
            """^http(s)?://([^?]+)\?Bt=([^#&]+)#([^#&]+)&MachineID=([^#&]+)&Model=([^#&]+).*$""".toRegex()
        } else {
            //http://www.google.com#hwfit?Bt=BluetoothMac#BluetoothPwd&MachineID=DeviceID
            """^http(s)?://([^?]+)\?Bt=([^#&]+)#([^#&]+)&MachineID=([^#&]+).*$""".toRegex()
        }
        // Group 1 is the optional "s", so the fields start at group 2, and the path runs from
        // after "://" up to the first "?". That includes any "#" before the "?", as in the sample
        // URLs.
        val match = parserRegex.find(url)
        return match?.let {
            mapOf(
                "path" to match.groupValues[2],
                "ble_mac" to match.groupValues[3],
                "ble_pwd" to match.groupValues[4],
                "device_id" to match.groupValues[5],
                "model" to if (url.contains("Model=")) {
                    // The same contains check picks both the regex and this index, so group 6 is
                    // only read when the six-group pattern was used. If "Model=" is present but
                    // that pattern fails, the whole result is null.
                    match.groupValues[6]
                } else {
                    ""
                }
            )
        }
    }

    fun parseWifiUrl(url: String): Map<String, String>? {
        val parserRegex = if (url.contains("Model=")) {
            //http://www.google.com#hwfit?Wifi=ssid#wifiPwd#wifiBSSID&MachineID=DeviceID&Model=model
            """^http(s)?://([^?]+)\?Wifi=([^#&]+)#([^#]+)#([^&]+)&MachineID=([^#&]+)&Model=([^#&]+).*$""".toRegex()
        } else {
            //http://www.google.com#hwfit?Wifi=ssid#wifiPwd#wifiBSSID&MachineID=DeviceID
            """^http(s)?://([^?]+)\?Wifi=([^#&]+)#([^#]+)#([^&]+)&MachineID=([^#&]+).*$""".toRegex()
        }
        val match = parserRegex.find(url)
        return match?.let {
            mapOf(
                "path" to match.groupValues[2],
                "wifi_name" to match.groupValues[3],
                "wifi_pwd" to match.groupValues[4],
                "wifi_mac" to match.groupValues[5],
                "device_id" to match.groupValues[6],
                "model" to if (url.contains("Model=")) {
                    match.groupValues[7]
                } else {
                    ""
                }
            )
        }
    }

    /**
     * Reading this before initScanView has run throws UninitializedPropertyAccessException.
     */
    lateinit var remoteView: RemoteView

    /**
     * 開啟圖庫
     *
     * @param reqCode 請求碼
     */
    fun startCamera(reqCode: Int) {
        // Despite the method name, this opens the EasyPhotos album through GlideEngine.
        val builder = EasyPhotos.createAlbum(activity, true, false, GlideEngine.getInstance())
        // These are set on the shared AlbumSettings, so they stay in effect after this call. They
        // must be set before builder.start launches.
        AlbumSettings
            .fileProviderAuthority = "com.motuofans.app.android7.fileprovider"
        AlbumSettings
            .isCompress = false
        AlbumSettings
            .isGif = false
        AlbumSettings
            .timeStamp = 0

        // reqCode is handed to builder.start unchanged.
        builder.start(reqCode)
    }

    /**
     * A null result leaves the TextView empty, so contentText then reads "".
     */
    fun setResult(result: String?) {
        viewBinding
            .tvResult
            .text = result
    }

    val contentText: String
        get() = viewBinding
            .tvResult
            .text
            .toString()

    // Inserts ":" between byte pairs of a 12-character MAC; any other input yields ""
    fun formatMacAddress(macAddress: String?): String =
        StringBuilder().apply {
            macAddress
                ?.takeIf { it.length == 12 }
                ?.forEachIndexed { index, char ->
                    append(char)
                    // Odd indices end a byte pair, and the last index is skipped to avoid a
                    // trailing colon, so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF".
                    if (index % 2 != 0 && index < macAddress.length - 1) {
                        append(":")
                    }
                }
        }.toString()



    /**
     * Vibrates for 200 ms. The cast throws if the hosting activity is not a QrCodeActivity.
     */
    fun vibrate() {
        ((activity as QrCodeActivity).getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
    }

    override fun getContentLayoutId() = R.layout.qr_code_activity

    fun initScanView(savedInstanceState: Bundle?) {
        val dm: DisplayMetrics = resources.displayMetrics
        val density = dm.density
        val mSurfaceWidth = dm.widthPixels
        val mSurfaceHeight = dm.heightPixels
        // The side is 300 dp converted to pixels. With density 3 it is 900 px.
        val scanFrameSize = 300 * density

        // 设置扫描区域
        val rect = Rect()
        // The square is centered on the full display, not on the container. On 1080x2340 at
        // density 3 this gives left 90, right 990, top 720 and bottom 1620, with fractions
        // truncated by toInt.
        rect.left = (mSurfaceWidth / 2 - scanFrameSize / 2).toInt()
        rect.right = (mSurfaceWidth / 2 + scanFrameSize / 2).toInt()
        rect.top = (mSurfaceHeight / 2 - scanFrameSize / 2).toInt()
        rect.bottom = (mSurfaceHeight / 2 + scanFrameSize / 2).toInt()
        remoteView = RemoteView.Builder().setContext(activity)
            .setBoundingBox(rect)
            .setFormat(8191)
            .build()
        // This is the first access to remoteViewManager, so it wraps the RemoteView that was just
        // built and receives the saved state.
        remoteViewManager.onCreate(activity as AppCompatActivity?, savedInstanceState)

        // 将自定义view添加到布局中
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // MATCH_PARENT makes the scanner fill scanContainer. The bounding box set above stays in
        // display pixels.
        viewBinding
            .scanContainer
            .addView(remoteView, params)
    }

    override fun initWidget(intent: Intent) {
        super.initWidget(intent)
    }

    override fun onShow() {
        super.onShow()
        // The title view is fitted each time the screen is shown.
        fitCustomTitle(viewBinding.titleView)
    }

    /**
     * Needs initScanView to have assigned remoteView first.
     */
    fun resumeContinuouslyScan() {
        remoteView.resumeContinuouslyScan()
    }

    fun pauseContinuouslyScan() {
        remoteView.pauseContinuouslyScan()
    }

    /**
     * A bssid that is not 12 characters long is formatted to "", and that is what the builder and
     * the log receive.
     */
    fun setWifiConfig(ssid: String, pass: String, bssid: String, deviceId: String) {
        DeviceConfig
            .WifiConfigBuilder()
            .setSsid(ssid)
            .setPass(pass)
            .setBssid(formatMacAddress(bssid))
            .setDeviceCode(deviceId)
            .build()
        //打印wifi信息
        YMLogUtils.writeLog(
            "QrCodeActivity",
            "ssid=$ssid, bssid=${formatMacAddress(bssid)}, deviceId=$deviceId"
        )
    }

    /**
     * The Bluetooth MAC arrives as ssid and is stored through setSsid in colon form. The log line
     * leaves out pass.
     */
    fun setBleConfig(ssid: String, pass: String, deviceId: String) {
        DeviceConfig
            .BleConfigBuilder()
            .setSsid(formatMacAddress(ssid))
            .setPass(pass)
            .setDeviceCode(deviceId)
            .build()
        //打印ble信息
        YMLogUtils.writeLog(
            "QrCodeActivity",
            "ssid=${formatMacAddress(ssid)}, deviceId=$deviceId"
        )
    }

    fun setLightVisible(visible: Boolean) {
        // GONE removes the icon from layout instead of only hiding it.
        viewBinding.ivLight.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLightIcon(icon: Int) {
        viewBinding.ivLight.setImageResource(icon)
    }
}
