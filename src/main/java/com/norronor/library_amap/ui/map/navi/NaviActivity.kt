/*
 * Starts navigation on the shared AMapNavi engine, whose route was already selected on the route
 * map, and listens to its callbacks. In cast mode it binds CommunicationService, and once
 * connected, startLive builds the live thread. From then on, every location, guidance,
 * intersection, lane and camera callback is forwarded to that thread. The switch button sends a
 * mode request through the service on one worker thread, and the live thread reports the device's
 * answer through updateNaviTypeState. onDestroy tears this down in order: thread, service, worker,
 * engine.
 */
package com.norronor.library_amap.ui.map.navi

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewOptions
import com.amap.api.navi.enums.NaviType
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.norronor.common.ParamSettings
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.emuns.StreamType
import com.norronor.library_amap.R
import com.norronor.library_amap.model.bean.PointBean
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.model.enums.NaviModelEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.ui.map.navi.liveadapter.BaseLiveThread
import com.norronor.library_amap.ui.map.navi.liveadapter.ImageReaderLiveThread
import com.norronor.library_amap.ui.map.navi.liveadapter.MediaCodecH264LiveThread
import com.norronor.library_amap.ui.map.navi.liveadapter.MediaCodecH264SplitLiveThread
import java.util.concurrent.Executors

/**
 * The navigation page: runs GPS or simulated navigation on the route picked on the route map and
 * shows the guidance as text, over the navigation view in the map style MapService was given.
 * In cast navigation it also streams the navigation to the device
 * (a live thread chosen by ParamSettings.deviceStreamType: JPEG frames, H.264, or H.264 with
 * separate SPS/PPS), hands the thread every navigation update, and lets the user switch the device
 * between map and simple navigation.
 */
class NaviActivity : AppCompatActivity(), AMapNaviListener, BaseLiveThread.LiveCallBackListener {

    companion object {
        /**
         * Every extra read by onCreate and startLive is put here under the same key. naviModel
         * travels as a Serializable enum and the points travel as parcelables.
         */
        @JvmStatic
        fun start(
            activity: Activity,
            isGps: Boolean,
            naviModel: NaviModelEnum,
            start: PointBean,
            end: PointBean,
            vehicleId: String,
            mapsWidth: Int,
            mapsHeight: Int
        ) {
            activity.startActivity(Intent(activity, NaviActivity::class.java).apply {
                putExtra("isGps", isGps)
                putExtra("naviModel", naviModel)
                putExtra("start", start)
                putExtra("end", end)
                putExtra("vehicleId", vehicleId)
                putExtra("mapsWidth", mapsWidth)
                putExtra("mapsHeight", mapsHeight)
            })
        }
    }

    private lateinit var tvInfo: TextView
    private lateinit var btnSwitch: Button
    /**
     * The same engine instance as the route map's, so startNavi runs the route picked there.
     */
    private val aMapNavi by lazy { AMapNavi.getInstance(applicationContext) }
    /**
     * One worker thread keeps device commands off the main thread and sends them in the order
     * given.
     */
    private val threadPool = Executors.newSingleThreadExecutor()
    private var communicationService: CommunicationService? = null
    /**
     * True only if bindService succeeded, so onDestroy unbinds only a real binding.
     */
    private var bound = false
    var liveThread: BaseLiveThread? = null
        private set

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // The LocalBinder cast requires the service to run in this process. Streaming starts
            // as soon as the service is reachable.
            communicationService = (binder as CommunicationService.LocalBinder).service
            startLive(communicationService!!)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            communicationService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.map_navi_title)
        setContentView(R.layout.navi_activity)
        tvInfo = findViewById(R.id.tvNaviInfo)
        btnSwitch = findViewById(R.id.btnNaviSwitch)
        // Until the first guidance update, the text shows the destination's title.
        tvInfo.text = intent.getParcelableExtra<PointBean>("end")?.poi?.title
        btnSwitch.setOnClickListener { switchNaviType() }
        findViewById<AMapNaviView>(R.id.naviView).viewOptions = AMapNaviViewOptions().apply { setMapStyle(MapService.INSTANCE.mapStyle, null) }
        aMapNavi.addAMapNaviListener(this)
        if (MapService.mapNaviTypeEnum == MapNaviTypeEnum.CastNavi) {
            // BIND_AUTO_CREATE creates the service if needed, and startLive runs later, from
            // onServiceConnected.
            bound = bindService(Intent(this, CommunicationService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        }
        // Uses GPS unless the caller passed isGps false, in which case the engine simulates the
        // drive.
        aMapNavi.startNavi(if (intent.getBooleanExtra("isGps", true)) NaviType.GPS else NaviType.EMULATOR)
    }

    private fun startLive(service: CommunicationService) {
        val naviModel = intent.getSerializableExtra("naviModel") as NaviModelEnum
        val width = intent.getIntExtra("mapsWidth", 0)
        val height = intent.getIntExtra("mapsHeight", 0)
        // Image selects JPEG frames and H264Split the split H.264 thread. Any other value,
        // including an unknown one, falls back to plain H.264.
        val thread = when (ParamSettings.deviceStreamType) {
            StreamType.Image.type -> ImageReaderLiveThread(this, width, height, naviModel, service)
            StreamType.H264Split.type -> MediaCodecH264SplitLiveThread(this, width, height, naviModel, service)
            else -> MediaCodecH264LiveThread(this, width, height, naviModel, service)
        }
        // The car is drawn on the device at the route's start until the first location update.
        intent.getParcelableExtra<PointBean>("start")?.poi?.latLonPoint?.let {
            thread.setCurrentLatLng(NaviLatLng(it.latitude, it.longitude))
        }
        // Set before startLive so mode reports coming back from the thread already reach this
        // activity.
        thread.liveCallBack = this
        liveThread = thread
        thread.startLive()
        // The switch appears only once a live thread exists to take the request.
        btnSwitch.visibility = View.VISIBLE
        showNaviType(naviModel)
    }

    /** Asks the device for the other mode; the thread switches when the device confirms. */
    private fun switchNaviType() {
        // A null result, or no live thread, means there is nothing to switch to.
        val target = liveThread?.updateHandleMapNaviType() ?: return
        // Mode byte 6 asks for map navigation and 5 for simple, the same codes updateNaviTypeState
        // reads back.
        val mode = byteArrayOf(if (target == NaviModelEnum.MapNaviType) 6 else 5)
        threadPool.execute { communicationService?.Trans_Ins(160, mode, 1) }
    }

    private fun showNaviType(naviModel: NaviModelEnum) {
        // The button names the mode to switch to, which is the one not shown now.
        btnSwitch.setText(if (naviModel == NaviModelEnum.MapNaviType) R.string.navi_switch_to_simple else R.string.navi_switch_to_map)
    }

    override fun updateNaviTypeState(naviTypeState: Int) {
        // runOnUiThread lets the thread report from any thread. Any state other than 6 counts as
        // simple.
        runOnUiThread {
            showNaviType(if (naviTypeState == 6) NaviModelEnum.MapNaviType else NaviModelEnum.SimpleNaviType)
        }
    }

    override fun onLocationChange(location: AMapNaviLocation) {
        // Replaces the start position set in startLive with the real one.
        liveThread?.setCurrentLatLng(location.coord)
        liveThread?.onLocationChange(location)
    }

    override fun onNaviInfoUpdate(naviInfo: NaviInfo) {
        // Remaining time rounds up to minutes, e.g. 150 s → 3 and 0 → 0.
        tvInfo.text = getString(R.string.map_navi_info, naviInfo.nextRoadName, naviInfo.pathRetainDistance,
            (naviInfo.pathRetainTime + 59) / 60)
        // The thread gets each update both as an event and as its stored latest info.
        liveThread?.onNaviInfoUpdate(naviInfo)
        liveThread?.updateLastNaviInfo(naviInfo)
    }

    override fun showCross(cross: AMapNaviCross) {
        liveThread?.showCross(cross)
    }

    override fun hideCross() {
        liveThread?.hideCross()
    }

    override fun showModeCross(cross: AMapModelCross) {
        liveThread?.showModeCross(cross)
    }

    override fun hideModeCross() {
        liveThread?.hideModeCross()
    }

    override fun showLaneInfo(laneInfo: AMapLaneInfo) {
        liveThread?.showLaneInfo(laneInfo)
    }

    override fun hideLaneInfo() {
        liveThread?.hideLaneInfo()
    }

    /** All cameras go to the device's map; the nearest one's speed limit to simple navigation. */
    override fun updateCameraInfo(infos: Array<AMapNaviCameraInfo>) {
        liveThread?.updateCameraInfo(infos)
        infos.firstOrNull()?.let { liveThread?.updateCameraInfo(it) }
    }

    override fun onDestroy() {
        // Stopped and cleared first, so navigation callbacks that arrive before the listener is
        // removed find no thread.
        liveThread?.onDestroy()
        liveThread = null
        if (bound) {
            unbindService(serviceConnection)
        }
        // The executor takes no new commands, but one already queued still runs.
        threadPool.shutdown()
        aMapNavi.stopNavi()
        // The engine is shared, so this activity's listener must be removed once navigation stops.
        aMapNavi.removeAMapNaviListener(this)
        super.onDestroy()
    }
}
