/*
 * Drives NaviActivity under Robolectric in cast-navigation mode against a DeviceLink, then reads
 * back the frames it sends, picked by type with link.next. setUp opens the link and requests a
 * drive route from home to office before any page exists. open() sets the stream type and builds
 * the activity with the two points, and tearDown destroys any page still held and resets the
 * shared ParamSettings. encode() feeds bytes into a live thread's encoder, and data() strips the
 * frame header from what reaches the device, so tests compare NAL units or JPEG bytes directly.
 */
package com.norronor.library_amap.ui.map.navi

import android.graphics.Bitmap
import android.media.ImageReader
import android.media.MediaCodec
import android.os.Looper
import android.view.View
import android.widget.Button
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.enums.MapStyle
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.norronor.app.ui.waitFor
import com.norronor.common.ParamSettings
import com.norronor.emuns.ProductModelEnum
import com.norronor.emuns.StreamType
import com.norronor.library_amap.DeviceLink
import com.norronor.library_amap.R
import com.norronor.library_amap.model.bean.PointBean
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.model.enums.NaviModelEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.ui.map.navi.liveadapter.ImageReaderLiveThread
import com.norronor.library_amap.ui.map.navi.liveadapter.MediaCodecH264LiveThread
import com.norronor.library_amap.ui.map.navi.presentation.JianChuangCustomPresentation
import com.norronor.library_amap.ui.map.navi.presentation.NaviPresentation
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** Cast navigation on the device stand-in: each live thread's frames, the presentations, the stop. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlaneImage::class])
class NaviActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val link = DeviceLink(app)
    /**
     * Held so tearDown can destroy a page a test left open; tests that destroy it themselves set
     * it to null so it is not destroyed twice.
     */
    private var page: ActivityController<NaviActivity>? = null
    /**
     * Same coordinates as the route requested in setUp, so the page's start and end agree with
     * that route.
     */
    private val home = PoiItem("", LatLonPoint(30.27, 120.13), "家", "")
    private val office = PoiItem("", LatLonPoint(30.29, 120.16), "公司", "")

    @Before
    fun setUp() {
        // Opened before the route request and before any activity starts, so the link is ready for
        // anything the page sends during setup.
        link.open()
        MapService.mapNaviTypeEnum = MapNaviTypeEnum.CastNavi
        AMapNavi.getInstance(app).calculateDriveRoute(listOf(NaviLatLng(30.27, 120.13)), listOf(NaviLatLng(30.29, 120.16)), null, 0)
        // Runs whatever the route request posted to the main looper, so it has been handled before
        // open() starts the activity.
        idle()
    }

    @After
    fun tearDown() {
        // The null-safe chain does nothing when a test already destroyed its page; the
        // ParamSettings values are shared, so clearing them keeps one test's device settings out
        // of the next.
        page?.pause()?.stop()?.destroy()
        link.close()
        ParamSettings.deviceStreamType = null
        ParamSettings.deviceProductModel = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Advances the main looper's clock by the given seconds, running the delayed messages due in
     * that window; the tests use one second to let guidance updates arrive.
     */
    private fun drive(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun open(stream: StreamType, model: NaviModelEnum): NaviActivity {
        // Set before the activity is built, so the value is in place when setup() runs onCreate
        // and the live thread for that stream type is created.
        ParamSettings.deviceStreamType = stream.type
        val intent = android.content.Intent(app, NaviActivity::class.java).putExtra("isGps", false)
            .putExtra("naviModel", model).putExtra("start", PointBean(0, home)).putExtra("end", PointBean(1, office))
            .putExtra("vehicleId", "").putExtra("mapsWidth", 800).putExtra("mapsHeight", 480)
        // setup() takes the activity through create, start and resume; the controller is kept for
        // the later pause, stop and destroy.
        page = Robolectric.buildActivity(NaviActivity::class.java, intent).setup()
        idle()
        return page!!.get()
    }

    /** What the encoder would output: the bytes go through the codec stand-in to its output. */
    private fun encode(codec: MediaCodec, vararg nal: Int) {
        // Puts the four-byte Annex B start code 0,0,0,1 in front of the NAL bytes, so
        // encode(codec, 0x65, 0x88) queues six bytes.
        val bytes = byteArrayOf(0, 0, 0, 1, *nal.map { it.toByte() }.toByteArray())
        // The timeout is in microseconds, so this waits up to ten seconds for a free input buffer.
        val index = codec.dequeueInputBuffer(10_000_000)
        codec.getInputBuffer(index)!!.put(bytes)
        // Flags are 0, so nothing marks the buffer as configuration or key frame; the tests rely
        // on the NAL header bytes alone.
        codec.queueInputBuffer(index, 0, bytes.size, 0, 0)
    }

    /**
     * Reads the data length from the first two payload bytes, low byte first, and returns that
     * many bytes from offset 32; payload[0] = 8 and payload[1] = 0 give payload[32 until 40].
     */
    private fun data(frame: com.motuofans.device.DeviceServer.Frame) =
        frame.payload.copyOfRange(32, 32 + (frame.payload[0].toInt() and 0xFF) + (frame.payload[1].toInt() and 0xFF shl 8))

    /**
     * Searches the class and each superclass for a declared field of that name, so fields
     * inherited from a base class are found too; first() throws if no class in the chain has it.
     */
    private fun field(owner: Any, name: String): Any? =
        generateSequence<Class<*>>(owner.javaClass) { it.superclass }.mapNotNull { c -> c.declaredFields.find { it.name == name } }
            .first().apply { isAccessible = true }.get(owner)

    // The map is drawn on a virtual display, each frame
    // goes to the device as JPEG in a bulk frame, guidance reaches the presentation; leaving the
    // page sends the stop frames
    @Test
    fun jpegFramesThenStop() {
        val thread = open(StreamType.Image, NaviModelEnum.MapNaviType).liveThread as ImageReaderLiveThread
        val presentation = thread.presentation as NaviPresentation
        assertTrue(presentation.isShowing)
        val surface = (field(thread, "imageReader") as ImageReader).surface
        // Locking and posting an empty canvas queues one frame into the ImageReader;
        // ShadowPlaneImage supplies the plane the frame is read from.
        surface.unlockCanvasAndPost(surface.lockCanvas(null))
        idle()
        val jpeg = data(link.next(0x1D))
        // 0xFFD8 is the JPEG start-of-image marker, read big-endian from the first two data bytes.
        assertEquals(0xFFD8, (jpeg[0].toInt() and 0xFF shl 8) or (jpeg[1].toInt() and 0xFF))
        drive(1)
        assertEquals("终点", presentation.viewBinding.tvNextRoadName.text.toString())
        page!!.pause().stop().destroy()
        // Cleared so tearDown skips the page already destroyed.
        page = null
        // Leaving the page sends two 0xA0 frames, payload 2 then payload 5, in that order.
        assertArrayEquals(byteArrayOf(2), link.next(0xA0).payload)
        assertArrayEquals(byteArrayOf(5), link.next(0xA0).payload)
    }

    // H.264 goes out as the encoder gives it, each key frame behind the saved SPS/PPS
    @Test
    fun h264FramesCarrySpsBeforeKeyFrames() {
        // The first encoded buffer holds SPS and PPS together; it goes out unchanged.
        val thread = open(StreamType.H264, NaviModelEnum.MapNaviType).liveThread as MediaCodecH264LiveThread
        encode(thread.mediaCodec!!, 0x67, 0x42, 0x68, 0xCE)
        assertArrayEquals(byteArrayOf(0, 0, 0, 1, 0x67, 0x42, 0x68, 0xCE.toByte()), data(link.next(0x1D)))
        encode(thread.mediaCodec!!, 0x65, 0x88)
        // The key frame is 6 bytes, but the 8-byte SPS/PPS buffer goes in front of it, giving 14.
        assertEquals(14, data(link.next(0x1D)).size)
    }

    // The split thread sends SPS, PPS and the key frame each on its own
    @Test
    fun splitH264SendsSpsAndPpsApart() {
        val thread = open(StreamType.H264Split, NaviModelEnum.MapNaviType).liveThread!!
        val codec = field(thread, "mediaCodec") as MediaCodec
        // One buffer holds SPS and PPS, each behind its own start code; the key frame comes in a
        // second buffer.
        encode(codec, 0x67, 0x42, 0, 0, 0, 1, 0x68, 0xCE)
        encode(codec, 0x65, 0x88)
        // Index 4 is the NAL header right after the start code: 0x67 SPS, then 0x68 PPS, then 0x65
        // key frame, as three separate frames.
        assertEquals(0x67, data(link.next(0x1D))[4].toInt())
        assertEquals(0x68, data(link.next(0x1D))[4].toInt())
        assertEquals(0x65, data(link.next(0x1D))[4].toInt())
    }

    // In simple navigation the encoder's output goes back to it unsent, so it
    // keeps encoding and the map streams again when the device switches back
    @Test
    fun h264StreamsAgainAfterSimpleNavigation() {
        // Both H.264 stream types must keep encoding through simple navigation, so each gets the
        // same steps; the page is destroyed at the end of each round so the next open() starts
        // fresh.
        for (stream in listOf(StreamType.H264, StreamType.H264Split)) {
            val thread = open(stream, NaviModelEnum.SimpleNaviType).liveThread!!
            val codec = field(thread, "mediaCodec") as MediaCodec
            repeat(11) { encode(codec, 0x41, 0x9A) } // more frames than the encoder has buffers
            drive(1)
            link.next(0xA2) // the guidance went out
            // The device pushes a 0xA0 frame with payload 6, and the live thread turns to map
            // navigation in response.
            link.device.push(0xA0, byteArrayOf(6))
            waitFor { thread.curMapNaviType == NaviModelEnum.MapNaviType }
            encode(codec, 0x41, 0x9A)
            // A 0x1D frame after eleven unsent frames shows the encoder still had free buffers, so
            // its outputs were given back while in simple mode.
            assertEquals(0x41, data(link.next(0x1D))[4].toInt())
            page!!.pause().stop().destroy()
            page = null
        }
    }

    // The chosen map style is set on the navigation view; simple
    // navigation sends road, icon, distance and the camera's limit; the page asks the device for
    // map navigation and switches when it confirms; the device switches back on its own
    @Test
    fun simpleNavigationDataAndModeSwitch() {
        // NIGHT is in effect only while the page is created and is reset to AUTO right after, so
        // the check shows the view kept the style it was built with.
        MapService.INSTANCE.setMapStyle(MapStyle.NIGHT)
        val activity = open(StreamType.Image, NaviModelEnum.SimpleNaviType)
        MapService.INSTANCE.setMapStyle(MapStyle.AUTO)
        assertEquals(MapStyle.NIGHT, activity.findViewById<AMapNaviView>(R.id.naviView).viewOptions.mapStyle)
        drive(1)
        // The road name is the whole payload of the 0xA2 frame.
        assertEquals("终点", String(link.next(0xA2).payload))
        assertTrue(link.next(0xA3).payload.size == 4)
        activity.updateCameraInfo(arrayOf(AMapNaviCameraInfo(60, 120.15, 30.28)))
        drive(1)
        // The camera's 60 arrives as two bytes, low byte first.
        assertArrayEquals(byteArrayOf(60, 0), link.next(0xA4).payload)

        val button = activity.findViewById<Button>(R.id.btnNaviSwitch)
        assertEquals(activity.getString(R.string.navi_switch_to_map), button.text)
        button.performClick()
        // The click only sends the request; the mode change is awaited below.
        assertArrayEquals(byteArrayOf(6), link.next(0xA0).payload)
        // One ten-second deadline covers both waits; a timeout simply ends the loops, and the
        // final assertEquals reports it.
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.liveThread!!.curMapNaviType != NaviModelEnum.MapNaviType && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // the thread takes the mode first and posts the button's new text after it
        waitFor { button.text.toString() == activity.getString(R.string.navi_switch_to_simple) }
        link.device.push(0xA0, byteArrayOf(5))
        while (activity.liveThread!!.curMapNaviType != NaviModelEnum.SimpleNaviType && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(NaviModelEnum.SimpleNaviType, activity.liveThread!!.curMapNaviType)
    }

    // The car display's screen: route, car and turn arrow, the
    // guidance panel, lanes, junction picture and model, cameras
    @Test
    fun carDisplayShowsGuidanceRouteAndJunctions() {
        // Set before the route and the page, so the activity builds the
        // JianChuangCustomPresentation screen.
        ParamSettings.deviceProductModel = ProductModelEnum.JianChuangSpp.model
        // a way point 11 m on: the first update is already on the second step, which gets its arrow
        AMapNavi.getInstance(app).calculateDriveRoute(listOf(NaviLatLng(30.27, 120.13)), listOf(NaviLatLng(30.29, 120.16)),
            listOf(NaviLatLng(30.2701, 120.13)), 0)
        idle()
        val activity = open(StreamType.Image, NaviModelEnum.MapNaviType)
        val p = activity.liveThread!!.presentation as JianChuangCustomPresentation
        // With this product model the live thread's map width is 1600, not the 800 passed in the
        // intent.
        assertEquals(1600, activity.liveThread!!.mapWidth)
        // The map is centred on the route's start latitude.
        assertEquals(30.27, p.mAMapNaviView.map.target.latitude, 1e-9)
        assertTrue(p.carOverlay.carMarker.isVisible)
        drive(1)
        val b = p.viewBinding
        assertEquals("终点", b.tvNextRoadName.text.toString())
        assertEquals(View.VISIBLE, b.layoutNextRoad.visibility)
        // The traffic bar's total is the full route length reported by AMapNavi.
        assertEquals(AMapNavi.getInstance(app).naviPath.allLength, b.trafficBar.total)
        assertEquals(2, p.mAMapNaviView.map.polylines.size) // the route and the turn arrow

        // Three lane entries give three lane views in driveWayView.
        activity.showLaneInfo(AMapLaneInfo(intArrayOf(0, 1, 8), intArrayOf(255, 1, 255)))
        activity.showCross(AMapNaviCross(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        assertEquals(3, b.driveWayView.childCount)
        // A junction picture replaces the first next-road panel and shows the second panel and the
        // second lane view.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE), listOf(b.zoomInIntersectionView,
            b.layoutNextRoad, b.layoutNextRoad2, b.driveWayView2).map { it.visibility })
        activity.hideCross()
        // Hiding the junction brings back the first panel and hides the picture and the second
        // lane view.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(b.zoomInIntersectionView, b.layoutNextRoad, b.driveWayView2).map { it.visibility })
        activity.showModeCross(AMapModelCross(byteArrayOf(1, 2)))
        assertArrayEquals(byteArrayOf(1, 2), p.mModeCrossView.shown)
        activity.updateCameraInfo(arrayOf(AMapNaviCameraInfo(60, 120.15, 30.28)))
        assertEquals(1, p.cameraOverlay.markers.size)
    }
}
