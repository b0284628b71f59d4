/*
 * Tests the add-vehicle form, the DVR commands, the Device tab list, QR parsing rules, the
 * signal-source screen and the test-drive dealer list with its time picker. Each test runs its
 * screens under Robolectric against a local AppServer whose address is set in the app.host
 * property before any screen starts. qrFrame renders a real QR bitmap with ZXing, so the scan
 * screen decodes the same pixels a camera would deliver. Screens are mostly launched from a bare
 * FragmentActivity host, and the test replays the intent it recorded. Background work is awaited
 * with waitFor, and a DeviceLink opened by the DVR test is closed in tearDown.
 */
package com.norronor.app.ui.serve

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.app.R
import com.motuofans.device.DeviceServer
import com.motuofans.server.AppServer
import com.norronor.app.model.observable.VehicleAddLiveData
import com.norronor.app.ui.serve.device.add.CarAddActivity
import com.norronor.app.ui.serve.dvr.VehicleDvrActivity
import com.norronor.app.ui.serve.home.device.ServeDeviceFragment
import com.norronor.app.ui.serve.home.device.detail.ServeDeviceDetailActivity
import com.norronor.app.ui.serve.scan.QrCodeActivity
import com.norronor.common.DeviceConfig
import com.norronor.library_amap.DeviceLink
import com.norronor.library_amap.service.MapService
import com.norronor.app.ui.pngFile
import com.norronor.app.ui.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A 200×200 camera frame showing the QR of [text]. */
internal fun qrFrame(text: String): android.graphics.Bitmap {
    // ZXing encodes the text into a 200×200 module matrix, where true marks a dark module.
    val bits = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200)
    val frame = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
    // The matrix is copied one pixel at a time, black for true and white for false, so decoders
    // see a plain high-contrast code.
    for (x in 0 until 200) for (y in 0 until 200) frame.setPixel(x, y, if (bits[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    return frame
}

/**
 * Add-vehicle, the DVR, the Device tab, the QR rules, the signal sources and the test-drive
 * dealers with the time picker on the server and device stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class ServeScreensTest {
    /**
     * The shadow of this application records the unbinds that the DVR test checks.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = AppServer()
    /**
     * Set only by the DVR test, so tearDown closes the link only when one was opened.
     */
    private var link: DeviceLink? = null

    @Before
    fun setUp() {
        // server.start(0) returns the free port it bound; the trailing slash makes the value a
        // base URL.
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        // Initialised before any screen opens, because the screens tested here call into
        // MapService.
        MapService.INSTANCE.init(app, "key")
    }

    @After
    fun tearDown() {
        server.stop()
        // Closed after the server stops; null-safe because most tests never open a link.
        link?.close()
    }

    /**
     * A bare, fully set-up FragmentActivity used to launch screens and host fragments; its shadow
     * records what it starts.
     */
    private fun host() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    // Started with a vehicle model, the device-code row shows and is filled by the
    // scan; a form without a model is refused by the server; a licence photo picked from the album
    // is uploaded and its OCR fills the model; the vehicle is added (VehicleAddLiveData) and the
    // screen closes
    @Test
    fun addVehicle() {
        val host = host()
        // The product code is passed as the vehicle model, which is what makes the device-code row
        // show.
        CarAddActivity.start(host, "moto-x")
        // Built from the intent start() recorded, so the screen receives the product code extra.
        val activity = Robolectric.buildActivity(CarAddActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertTrue(activity.findViewById<View>(R.id.deviceCodeLayout).isShown)
        activity.findViewById<View>(R.id.ivScan).performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(QrCodeActivity::class.java.name, scan.intent.component!!.className)
        // The scan result carries the device code under the extra "code", and the form copies it
        // into etDeviceCode.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("code", "DC9"))
        assertEquals("DC9", activity.findViewById<EditText>(R.id.etDeviceCode).text.toString())

        // Submitting without a model makes the server reply with an error, shown as a toast, and
        // the screen stays open.
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "model required" }
        assertFalse(activity.isFinishing)

        val licence = pngFile("licence.png")
        // OCR results are keyed by the picture's exact bytes, so the upload must send the file
        // unchanged to receive these fields.
        server.putOcr(licence.readBytes(), mapOf("model" to "X1", "vinCode" to "VIN1", "engineNumber" to "E1"))
        pickFromAlbum(activity, R.id.ivDriverFront, licence)
        // The VIN comes back with the OCR answer, so waiting for it also covers the model asserted
        // next.
        waitFor { activity.findViewById<EditText>(R.id.etVinCode).text.toString() == "VIN1" }
        assertEquals("X1", activity.findViewById<EditText>(R.id.etModel).text.toString())
        assertTrue(activity.findViewById<View>(R.id.llDriverFrontUploaded).isShown)
        activity.findViewById<EditText>(R.id.etBrand).setText("Moto")
        // Brand and model are now filled, so this second submit succeeds.
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { activity.isFinishing }
        // A successful add sets VehicleAddLiveData to true, the signal other screens reload on; v1
        // is the id the server gave the new vehicle.
        assertEquals(true, VehicleAddLiveData.value)
        assertTrue(server.hasDevice("v1"))
    }

    // With the device linked over Wi-Fi, the snapshot button sends 210 and
    // the record button 209 start, then 209 end, to the device stand-in
    @Test
    fun dvrCommandsReachTheDevice() {
        // Opening the link gives the DeviceServer at its other end, where command frames arrive;
        // the link is kept for tearDown.
        val device = DeviceLink(app).open().also { link = it }.device
        val host = host()
        VehicleDvrActivity.start(host)
        val controller = Robolectric.buildActivity(VehicleDvrActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val activity = controller.get()
        // Polls device.take(0) until a frame arrives, so each click's command is read in the order
        // it was sent.
        fun frame(): DeviceServer.Frame {
            var f: DeviceServer.Frame? = null
            waitFor { f = device.take(0); f != null }
            return f!!
        }
        activity.findViewById<View>(R.id.tvScreenCapture).performClick()
        // A snapshot is command 210 with first payload byte 0.
        frame().let { assertEquals(210, it.cmd); assertEquals(0, it.payload[0].toInt()) }
        activity.findViewById<View>(R.id.tvVideoRecord).performClick()
        // The record button toggles: the first tap sends 209 with 1 to start recording, and the
        // second sends 209 with 2 to stop.
        frame().let { assertEquals(209, it.cmd); assertEquals(1, it.payload[0].toInt()) }
        activity.findViewById<View>(R.id.tvVideoRecord).performClick()
        frame().let { assertEquals(209, it.cmd); assertEquals(2, it.payload[0].toInt()) }
        controller.destroy()
        // Destroying the DVR screen unbinds the communication service it bound.
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
    }

    // A month's video row bound again (the list refreshed) keeps one spacing divider
    @Test
    fun dvrVideoRowRefreshedKeepsOneDivider() {
        // The DVR screen binds CommunicationService, so the service is bound before the screen is
        // built.
        com.norronor.app.ui.bindCommunicationService()
        val list = Robolectric.buildActivity(VehicleDvrActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvDvr)
        // Two rebind-and-layout rounds bind the month row twice; if each bind added a decoration,
        // the count would reach 2.
        repeat(2) {
            list.adapter!!.notifyDataSetChanged()
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        }
        // Position 1 is a month's video row; its inner list must keep exactly one spacing divider.
        assertEquals(1, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rv).itemDecorationCount)
    }

    // The Device tab lists the single devices (not the vehicles) and a tap opens
    // the device's detail screen as a single device
    @Test
    fun deviceTabListsAndOpensDevices() {
        // One DEVICE and one VEHICLE; only the DEVICE belongs in this tab, so the list settles at
        // one row.
        server.putDevice("d1", "DC1", "Dash", "dashboard", "DEVICE")
        server.putDevice("v1", "VC1", "Bike", "vehicle", "VEHICLE")
        val host = host()
        // commitNow attaches the fragment at once, so its views can be looked up on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ServeDeviceFragment.newInstance()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.rvDevice)
        waitFor { list.adapter?.itemCount == 1 }
        // The list is measured and laid out by hand so that getChildAt returns the bound row.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("Dash", list.getChildAt(0).findViewById<TextView>(R.id.functionName).text.toString())
        val row = list.getChildAt(0)
        // A down and an up inside the first row reach the list's item touch handling as a tap on
        // row 0.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, row.top + 10f, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10f, row.top + 10f, 0))
        val started = shadowOf(host).nextStartedActivity
        assertEquals(ServeDeviceDetailActivity::class.java.name, started.component!!.className)
        // The detail screen receives the device's id, d1, not its code.
        assertEquals("d1", started.getStringExtra("deviceId"))
    }

    /** Taps [id], which opens the album, and picks [picture] there. */
    private fun pickFromAlbum(activity: Activity, id: Int, picture: java.io.File) {
        // Clicking the view starts the album picker for a result.
        activity.findViewById<View>(id).performClick()
        // Replies to that request with the picture's file Uri as if the user picked it.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picture)))
    }

    /** The scan screen started for [type], shown the QR of [text] by its camera stand-in or, with [album], picked from the album. */
    private fun scan(type: com.norronor.app.model.enums.ScanTypeEnum, text: String, album: Boolean = false): QrCodeActivity {
        // The type extra selects which QR form the screen accepts and what it returns.
        val qr = Robolectric.buildActivity(QrCodeActivity::class.java, Intent(app, QrCodeActivity::class.java).putExtra("type", type)).setup().get()
        if (album) {
            // The album path decodes a PNG written from the same frame, instead of a live camera
            // frame.
            pickFromAlbum(qr, R.id.tvAlbum, pngFile("qr.png", qrFrame(text)))
        } else {
            (qr.findViewById<android.widget.FrameLayout>(R.id.scanContainer).getChildAt(0) as com.huawei.hms.hmsscankit.RemoteView).onFrame(qrFrame(text))
        }
        return qr
    }

    // QR rules: a Bluetooth QR in the documented form (path before '#') gives the MAC
    // in colon form, the password and the device; a Wi-Fi QR scanned for Bluetooth is refused and
    // scanning goes on; a device-code QR picked from the album gives its device id
    @Test
    fun qrParsingRules() {
        // The 12-digit Bt field becomes the colon-form MAC; the text after '#' is the password and
        // MachineID is the device code.
        val ble = scan(com.norronor.app.model.enums.ScanTypeEnum.ScanBleConfig, "http://www.google.com#hwfit?Bt=AABBCCDDEEFF#pw1&MachineID=D7&Model=M1")
        assertEquals(Activity.RESULT_OK, shadowOf(ble).resultCode)
        // A successful BLE scan stores the parsed values in the DeviceConfig singleton, which is
        // read here.
        DeviceConfig.getInstance().bleConfig.let { assertEquals(listOf("AA:BB:CC:DD:EE:FF", "pw1", "D7"), listOf(it.ssid, it.pass, it.deviceCode)) }
        // A Wi-Fi QR scanned for Bluetooth is refused: the screen stays open, shows a toast and
        // keeps scanning.
        val wrong = scan(com.norronor.app.model.enums.ScanTypeEnum.ScanBleConfig, "http://www.google.com#hwfit?Wifi=S1#pw#020000000001&MachineID=D8")
        assertFalse(wrong.isFinishing)
        assertEquals(app.getString(R.string.serve_qr_code_invalid), ShadowToast.getTextOfLatestToast())
        // Device-code scanning takes the same Wi-Fi QR and returns only its MachineID.
        val code = scan(com.norronor.app.model.enums.ScanTypeEnum.ScanDeviceCode, "http://www.google.com#hwfit?Wifi=S1#pw#020000000001&MachineID=D8", album = true)
        assertEquals("D8", shadowOf(code).resultIntent.getStringExtra("code"))
    }

    // The signal-source screen shows its title over the (empty) list of sources
    @Test
    fun signalSourceScreen() {
        val activity = Robolectric.buildActivity(com.norronor.app.ui.serve.device.connect.DeviceConnectActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.serve_car_signal_source), activity.findViewById<TextView>(R.id.commonTitleText).text.toString())
        // The list exists with its adapter even when there are no sources to show.
        assertTrue(activity.findViewById<RecyclerView>(R.id.rvSignalSource).adapter is com.norronor.app.ui.serve.device.connect.SignalSourceAdapter)
    }

    // The test-drive screen lists the test-drive dealers and narrows them as the
    // keyword is typed (name or address); a dealer opens the time picker, whose past slots are
    // disabled and whose picked slot is shown
    @Test
    fun testDriveDealersAndTimePicker() {
        // Two TestDrive dealers plus a Repair dealer with the same address, which must never be
        // listed.
        server.putDistributor("s1", "TestDrive", "Moto West", "West Lake Road")
        server.putDistributor("s2", "TestDrive", "Moto East", "River Street")
        server.putDistributor("s3", "Repair", "Fix West", "West Lake Road")
        val activity = Robolectric.buildActivity(com.norronor.app.ui.serve.testdriver.TestDriverActivity::class.java).setup().get()
        // The dealer list is the only child of the screen's frameLayout.
        val list = activity.findViewById<android.view.ViewGroup>(com.norronor.amap.R.id.frameLayout).getChildAt(0) as RecyclerView
        waitFor { list.adapter?.itemCount == 2 }
        // "West" matches Moto West by name and address and Fix West too, but Fix West is a Repair
        // dealer, so one row remains.
        activity.findViewById<EditText>(R.id.etSearch).setText("West")
        waitFor { list.adapter?.itemCount == 1 }
        // The clear button shows while a keyword is typed.
        assertTrue(activity.findViewById<View>(R.id.vClearSearch).isShown)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Tapping a dealer opens SubscribeTimeListDialog; single() fails if it opens twice.
        com.norronor.app.ui.tapInList(list, list.getChildAt(0))
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<com.norronor.app.ui.serve.distributor.dialog.time.SubscribeTimeListDialog>().single()
        val slots = dialog.requireView().findViewById<RecyclerView>(R.id.rvRight)
        val days = dialog.requireView().findViewById<RecyclerView>(R.id.rvLeft)
        // Day position 1 is tomorrow, so none of its slots can be in the past.
        com.norronor.app.ui.tapInList(days, days.layoutManager!!.findViewByPosition(1)!!)
        // Both lists need a layout pass before their item views and backgrounds can be read.
        listOf(days, slots).forEach { it.measure(0, 0); it.layout(0, 0, 540, 1920) }
        // the tapped day is highlighted, and its slots are open whatever the hour today
        assertEquals(activity.getColor(com.norronor.amap.R.color.c_ffffff),
            (days.layoutManager!!.findViewByPosition(1)!!.background as android.graphics.drawable.ColorDrawable).color)
        val slot = slots.layoutManager!!.findViewByPosition(0)!!
        // The first slot of tomorrow is enabled whatever the current hour.
        assertTrue(slot.isEnabled)
        slot.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tomorrow is now plus 86,400,000 ms, that is 24 hours, in yyyy-MM-dd, matching day
        // position 1.
        val tomorrow = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date(System.currentTimeMillis() + 86_400_000L))
        // The toast joins the dealer name, the day and the slot; the first slot is 09:00.
        assertEquals("Moto West 试驾：$tomorrow 09:00", ShadowToast.getTextOfLatestToast())
    }

    // Recreated (a rotation), the test-drive screen keeps the one dealer list restored
    @Test
    fun testDriveRecreatedKeepsOneList() {
        // recreate() tears the screen down and builds it again from saved state, as a rotation
        // does.
        val activity = Robolectric.buildActivity(com.norronor.app.ui.serve.testdriver.TestDriverActivity::class.java).setup().recreate().get()
        // Exactly one child means the restored screen did not add a second dealer list.
        assertEquals(1, activity.findViewById<android.view.ViewGroup>(com.norronor.amap.R.id.frameLayout).childCount)
    }
}
