/*
 * Renders the navigation map off-screen and streams it to a connected device, or sends compact
 * turn-by-turn data instead. A Presentation, chosen by product model, draws onto a VirtualDisplay
 * whose surface belongs to an ImageReader. Each frame becomes a scaled JPEG stored in imgBuf under
 * dataUseSem. This thread's loop, woken every 100 ms through sendSem, copies that buffer and sends
 * it with a frame id, or sends the simple-navigation buffers when in that mode. Commands 51 and
 * 160 from CommunicationService switch modes; startLive must run first and onDestroy stops
 * everything.
 */
package com.norronor.library_amap.ui.map.navi.liveadapter

import android.annotation.SuppressLint
import android.app.Presentation
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.NaviInfo
import com.norronor.app.base.util.PermissionSettingUtil
import com.norronor.common.ParamSettings
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.emuns.ProductModelEnum
import com.norronor.lcomponent.BaseFun
import com.norronor.library_amap.model.enums.NaviModelEnum
import com.norronor.library_amap.ui.map.navi.presentation.BiaoZhiCustomPresentation
import com.norronor.library_amap.ui.map.navi.presentation.JianChuangCustomPresentation
import com.norronor.library_amap.ui.map.navi.presentation.NaviCustomPresentationInterface
import com.norronor.library_amap.ui.map.navi.presentation.NaviPresentation
import com.norronor.library_amap.utils.DeviceUtils
import com.norronor.util.YMLogUtils

import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Semaphore

import library.common.App

/**
 * run() performs the base-class work and then stays in the send loop until onDestroy sets isStop,
 * so this object is itself the sending thread.
 */
class ImageReaderLiveThread(
    context: AppCompatActivity,
    pMapWidth: Int,
    pMapHeight: Int,
    curMapNaviType: NaviModelEnum,
    service: CommunicationService
) : BaseLiveThread(context, pMapWidth, pMapHeight, curMapNaviType, service) {

    private val TAG = "ImageReaderLiveThread"
    /**
     * Request code handed to jumpOverlaySetting when the overlay permission is missing on Android
     * 6 and 7.
     */
    private val REQUEST_DIALOG_PERMISSION = 0x01
    private var virtualDisplay: VirtualDisplay? = null
    private val handler = Handler(Looper.getMainLooper())
    private var imageReader: ImageReader? = null
    /**
     * Prints at most one decimal place, so a 12345-byte image logs as 12.3KB.
     */
    private val decimalFormat = DecimalFormat("#.#")

    /**
     * sendCount sums bytes and picCount sums frames sent in the current second; countResetTask
     * copies them to the lastSecond fields and zeroes them.
     */
    private var sendCount = 0
    private var picCount = 0
    private var lastSecondSendCount = 0
    private var lastSecondPicCount = 0
    private val countTimer = Timer()
    private val sendTimer = Timer()
    /**
     * Holds only the newest JPEG, so frames encoded between two send ticks overwrite each other
     * and only the latest is sent.
     */
    private var imgBuf: ByteArray? = null
    /**
     * Used as a lock with one permit around imgBuf and the simple-navigation buffers; sendSem
     * starts at zero so the loop blocks until the first tick.
     */
    private val dataUseSem = Semaphore(1)
    private val sendSem = Semaphore(0)
    /**
     * Written by onDestroy and read by the send thread and the image listener, so it is volatile
     * to make the stop visible across threads.
     */
    @Volatile
    private var isStop = false
    /**
     * Id given to the next image frame; it advances after each attempt made while connected and
     * goes back to 0 with ResetFrameID.
     */
    private var currentWaitingFrameId = 0
    private var roadBuf: ByteArray? = null
    private var iconBuf: ByteArray? = null
    private var distanceBuf: ByteArray? = null
    private var limitSpeed: ByteArray? = null
    /**
     * Set whenever new simple-navigation data is built and cleared after sending, so each update
     * goes out once.
     */
    private var simp_navi_updated = false
    private var lastSimpleNaviInfo: NaviInfo? = null
    /**
     * Mode requested by updateHandleMapNaviType; it takes effect only when command 51 arrives,
     * then goes back to EmptyType.
     */
    private var handleMapNaviType = NaviModelEnum.EmptyType
    /**
     * Allows only one fallback attempt, so a second failure of createVirtualDisplay logs instead
     * of recursing again.
     */
    private var isTryCreateDisplay = false
    private var displayManager: DisplayManager? = null

    private var mDisplayListener = object : DisplayManager.DisplayListener {
        // Called for any display added while registered; only the virtual display gets the
        // presentation, not an external or cast screen.
        override fun onDisplayAdded(displayId: Int) {
            if (displayId != virtualDisplay?.display?.displayId) return
            createDisplay(displayId)
            presentation?.startDrawNaviPathToMap()
        }

        override fun onDisplayChanged(displayId: Int) {
            println("display changed" + displayId)
        }

        // Drops the presentation only when the virtual display is removed.
        override fun onDisplayRemoved(displayId: Int) {
            if (displayId != virtualDisplay?.display?.displayId) return
            presentation?.onDismiss()
            presentation?.onDestroy()
            presentation = null
            YMLogUtils.writeLog(TAG, "presentation is removed")
        }
    }

    // 发送间隔1秒检测
    private var countResetTask = object : TimerTask() {
        override fun run() {
            // Snapshot comes before the reset; for example, 15 frames of 20000 bytes in one second
            // leave lastSecondSendCount 300000 and lastSecondPicCount 15.
            lastSecondSendCount = sendCount
            lastSecondPicCount = picCount
            sendCount = 0
            picCount = 0
        }
    }

    // 发送间隔100毫秒检测
    private var sendTickTask = object : TimerTask() {
        override fun run() {
            sendSem.release()
        }
    }

    /**
     * Retries with fixed sizes that keep orientation: 1920x1080 becomes 1600x704, 1080x1920
     * becomes 704x1600, and a square becomes 1000x1000.
     */
    private fun tryCreateVirtualDisplay() {
        if (!isTryCreateDisplay) {
            isTryCreateDisplay = true
            if (mapWidth > mapHeight) {
                mapWidth = 1600
                mapHeight = 704
            } else if (mapWidth < mapHeight) {
                mapWidth = 704
                mapHeight = 1600
            } else {
                mapWidth = 1000
                mapHeight = 1000
            }
            // Density is recomputed because the size just changed and the display is created with
            // it.
            densityDpi = DeviceUtils.calculateDisplayDpi(mapWidth, mapHeight)
            YMLogUtils.writeLog(
                TAG, "tryCreateVirtualDisplay retry, mapWidth is " + mapWidth +
                        ", mapHeight is " + mapHeight +
                        ", densityDpi is " + densityDpi
            )
            createVirtualDisplay()
        } else {
            YMLogUtils.writeLog(TAG, "tryCreateVirtualDisplay function is try, device not support")
        }
    }

    @SuppressLint("WrongConstant")
    private fun createVirtualDisplay() {
        try {
            YMLogUtils.writeLog(TAG, "create virtual display")
            displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            displayManager!!.registerDisplayListener(mDisplayListener, null)
            imageReader =
                ImageReader.newInstance(mapWidth, mapHeight, PixelFormat.RGBA_8888, 2)
            // Frames are delivered on the main looper, so conversion and JPEG encoding run on the
            // main thread.
            imageReader!!.setOnImageAvailableListener(imageAvailableListener, Handler(Looper.getMainLooper()))
            virtualDisplay = displayManager!!.createVirtualDisplay(
                "NaviVirtualDisplay",
                mapWidth,
                mapHeight,
                densityDpi,
                imageReader!!.surface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                null,
                null
            )
            YMLogUtils.writeLog(
                TAG,
                if (virtualDisplay == null) "virtualDisplay create failure" else "virtualDisplay create successful"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            YMLogUtils.writeLog(
                TAG,
                "createVirtualDisplay configure function exception, error message is " + e.message
            )

            // 创建失败时换用默认尺寸重新尝试
            tryCreateVirtualDisplay()
        }
    }

    /**
     * Rows in the plane may be wider than the image. For example, width 1600 with pixelStride 4
     * and rowStride 6464 gives 64 padding bytes, so the bitmap is made 1616 pixels wide to match
     * the buffer layout, then cropped back to 1600. The result is scaled by imageScale and
     * compressed to JPEG at quality 60.
     */
    private val imageAvailableListener = ImageReader.OnImageAvailableListener { reader ->
        val image = reader.acquireNextImage()
        // acquireNextImage can return null when no image is queued, so frames are only processed
        // when one exists and the stream is running.
        if (!isStop && image != null) {
            val width = image.width
            val height = image.height
            val planes = image.planes
            val buffer = planes[0].buffer
            val pixelStride = planes[0].pixelStride
            val rowStride = planes[0].rowStride
            val rowPadding = rowStride - pixelStride * width
            var bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(buffer)
            val dst = Bitmap.createBitmap(bitmap, 0, 0, width, height)
            if (dst != null) {
                // 缩放图，压缩
                val matrix = Matrix()
                matrix.postScale(imageScale, imageScale)
                // 新的图片
                val scaledBitmap = Bitmap.createBitmap(dst, 0, 0, dst.width, dst.height, matrix, true)
                // 取出所有的数据
                val output = ByteArrayOutputStream()
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, output)
                // The lock is held only while the reference is swapped, so encoding stays outside
                // it and the send loop waits at most for that swap.
                try {
                    dataUseSem.acquire()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                imgBuf =  output.toByteArray()
                dataUseSem.release()
            }
            // Closing hands the buffer back to the reader, whose queue holds at most 2 images.
            image.close()
        }
    }

    private fun sendSocketImageData() {
        while (!isStop) {
            try {
                // Released by sendTimer every 100 ms, so this loop runs about ten times a second.
                // onDestroy also releases it so a blocked loop can see isStop.
                sendSem.acquire()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // 当前为地图导航状态并且又需要发送的图像时才进入if条件体
            if (getCurMapNaviType() == NaviModelEnum.MapNaviType && imgBuf != null) {
                // 本次等待发送的帧ID要小于上一次正在等待回弹的队列id，这里给予一点延时，所以添加3
                if (currentWaitingFrameId - communicationService.frame_handled_id < 3) {
                    var buf: ByteArray? = null
                    try {
                        dataUseSem.acquire()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    // A private copy is taken under the lock so the image listener can replace
                    // imgBuf while this copy is being sent.
                    buf = ByteArray(imgBuf!!.size)
                    System.arraycopy(imgBuf!!, 0, buf, 0, imgBuf!!.size)
                    dataUseSem.release()
                    val size = buf.size
                    // A 32-byte zeroed header whose only non-zero field set here is the frame id,
                    // written as 4 bytes starting at offset 8.
                    val transHead = ByteArray(32)
                    transHead[6] = 0
                    transHead[7] = 0
                    // 本次等待的frameid
                    BaseFun.IntToByte_SmallEnd(currentWaitingFrameId, transHead, 8, 4)
                    // When neither a network connection nor the transparent-data setting is
                    // active, nothing is sent and the frame id does not advance.
                    if (!isStop && (communicationService.netConnectionState || ParamSettings.isTransparentData)) {
                        // A return of -1 skips the counters, but the id still advances below, so a
                        // failed send uses up an id.
                        if (communicationService.Trans_Ins_Ex(buf,
                                transHead,
                                false) != -1) {
                            YMLogUtils.writeLog(TAG, "+++ map navigation send data, currentWaitingFrameId is " + currentWaitingFrameId + ", last rebound frameId is " + communicationService.frame_handled_id + ", image size is " + decimalFormat.format(buf.size.toDouble() / 1000) + "KB +++")
                            sendCount += size
                            picCount++
                        }
                        currentWaitingFrameId += 1
                    }
                } else {
                    YMLogUtils.writeLog(TAG, "--- frame drop processing, currentWaitingFrameId is " + currentWaitingFrameId + ", last rebound frameId is " + communicationService.frame_handled_id + " ---")
                }
            } else if (getCurMapNaviType() == NaviModelEnum.SimpleNaviType) {
                // 发送简易导航的信息（仅在简易导航数据有更新时发送）
                if (simp_navi_updated) {
                    YMLogUtils.writeLog(TAG, "+++ simple navigation send data +++")
                    if (roadBuf != null && roadBuf!!.isNotEmpty()) {
                        communicationService!!.Trans_Ins(162, roadBuf!!, roadBuf!!.size, false)
                    }
                    if (iconBuf != null && iconBuf!!.isNotEmpty()) {
                        communicationService!!.Trans_Ins(161, iconBuf, 1, false)
                    }
                    if (distanceBuf != null && distanceBuf!!.isNotEmpty()) {
                        communicationService!!.Trans_Ins(163, distanceBuf!!, distanceBuf!!.size, false)
                    }
                    val isLimitSpeedValid = limitSpeed != null && limitSpeed!!.isNotEmpty()
                    if (isLimitSpeedValid) {
                        communicationService!!.Trans_Ins(164, limitSpeed!!, limitSpeed!!.size, false)
                    }
                    simp_navi_updated = false
                }
            }
        }
    }

    /**
     * 在主线程绘制车标并开始绘制导航路线
     */
    private fun showPresentationDrawCarOverlay() {
        handler.post {
            getPointLatLng()?.let {
                presentation?.drawCarOverlay(it)
                presentation?.startDrawNaviPathToMap()
            }
        }
    }

    /**
     * For command 51 with a pending request, MapNaviType maps to state 6 and SimpleNaviType to
     * state 5; the state is applied and the request cleared. For command 160 the first data byte
     * is the state.
     */
    private val onRecvSpecialCmdListener = CommunicationService.OnRecvSpecialCmdListener { cmd, len, data ->
        // 导航状态切换
        if (cmd == 51) {
            if (handleMapNaviType != NaviModelEnum.EmptyType) {
                val alreadyNaviType = if (handleMapNaviType == NaviModelEnum.MapNaviType) 6 else 5
                updateNaviTypeState(alreadyNaviType)
                handleMapNaviType = NaviModelEnum.EmptyType
                return@OnRecvSpecialCmdListener
            }
        }
        if (cmd == 160) {
            updateNaviTypeState(data[0].toInt())
        }
    }

    /**
     * State 5 switches to simple mode and rebuilds the buffers. State 6 switches to map mode and
     * resets frame ids on both sides so the gap check restarts from 0. Every state, including
     * others, is passed on to liveCallBack.
     */
    private fun updateNaviTypeState(state: Int) {
        when (state) {
            5 -> {
                setCurMapNaviType(NaviModelEnum.SimpleNaviType)
                simp_navi_updated = true
                YMLogUtils.writeLog(TAG, "0x05 command received, switching simple navigation successful")
                sendSimpleNaviInfo()
            }
            6 -> {
                setCurMapNaviType(NaviModelEnum.MapNaviType)
                currentWaitingFrameId = 0
                communicationService.ResetFrameID()
                YMLogUtils.writeLog(TAG, "0x06 command received, switching map navigation successful")
            }
        }
        liveCallBack?.updateNaviTypeState(state)
    }

    /**
     * Builds the send buffers from the last stored NaviInfo while holding dataUseSem; for example,
     * a remaining distance of 350 goes into distanceBuf as 4 bytes. The send loop picks them up on
     * its next tick.
     */
    private fun sendSimpleNaviInfo() {
        if (getCurMapNaviType() == NaviModelEnum.SimpleNaviType && lastSimpleNaviInfo != null) {
            val naviInfo = lastSimpleNaviInfo!!
            try {
                dataUseSem.acquire()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            try {
                roadBuf = naviInfo.getNextRoadName().toByteArray(Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            iconBuf = ByteArray(1)
            iconBuf!![0] = naviInfo.getIconType().toByte()
            distanceBuf = ByteArray(4)
            BaseFun.IntToByte_SmallEnd(naviInfo.getCurStepRetainDistance(), distanceBuf, 0, 4)
            simp_navi_updated = true
            dataUseSem.release()
        }
    }

    /**
     * Runs on a new thread so the caller does not wait for the sends; it sends command 160 with
     * value 2 and then with value 5.
     */
    private fun sendExitDisplay() {
        Thread {
            val buf = byteArrayOf(2)
            communicationService.Trans_Ins(160, buf, 1, false)
            buf[0] = 5
            communicationService.Trans_Ins(160, buf, 1, false)
            YMLogUtils.writeLog(TAG, "send finish navigation commands")
        }.start()
    }

    /**
     * Looks up the display by id and builds the presentation for the configured product model.
     * Below Android 8 its window type becomes TYPE_SYSTEM_ALERT; on 6 and 7 without overlay
     * permission the settings screen opens and nothing is shown. Exceptions are logged and the
     * presentation may stay unshown.
     */
    private fun createDisplay(displayId: Int) {
        YMLogUtils.writeLog(TAG, "current displayId is $displayId")
        val display = (App.getInstance().application.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(displayId)
        if (display != null) {
            try {
                when (ProductModelEnum.of(ParamSettings.deviceProductModel)) {
                    ProductModelEnum.JianChuangSpp -> {
                        presentation = JianChuangCustomPresentation(context, display)
                    }
                    ProductModelEnum.BiaoZhi_Circle -> {
                        presentation = BiaoZhiCustomPresentation(context, display)
                    }
                    else -> {
                        // 默认处理
                        presentation = NaviPresentation(context, display)
                    }
                }
                // 对于Android 8以下的版本，需要使用TYPE_SYSTEM_ALERT
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    (presentation as Presentation).window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                    // 检查是否授予了权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(context)) {
                            // 未获得权限，请求权限
                            PermissionSettingUtil.jumpOverlaySetting(context, REQUEST_DIALOG_PERMISSION)
                        } else {
                            showPresentation()
                        }
                    } else {
                        showPresentation()
                    }
                } else {
                    showPresentation()
                }
                YMLogUtils.writeLog(TAG, "presentation create successful")
            } catch (e: Exception) {
                e.printStackTrace()
                YMLogUtils.writeLog(TAG, "presentation create throw exception:" + e.message)
            }
        } else {
            YMLogUtils.writeLog(TAG, "display is null")
        }
    }

    /**
     * Requests the opposite of the current mode and returns it; the mode itself does not change
     * until command 51 arrives.
     */
    override fun updateHandleMapNaviType(): NaviModelEnum {
        handleMapNaviType = if (getCurMapNaviType() == NaviModelEnum.MapNaviType) {
            NaviModelEnum.SimpleNaviType
        } else {
            NaviModelEnum.MapNaviType
        }
        return handleMapNaviType
    }

    /**
     * Resets the local counter together with the service's, keeping the gap check in the send loop
     * consistent.
     */
    fun resetFrameID() {
        currentWaitingFrameId = 0
        communicationService.ResetFrameID()
        YMLogUtils.writeLog(TAG, "reset frame id")
    }

    /**
     * Shows the presentation, then draws the car marker and route on the main thread.
     */
    override fun showPresentation() {
        presentation?.onShow()
        showPresentationDrawCarOverlay()
    }

    /**
     * The display is created before the thread starts and the timers are scheduled. The first
     * count reset fires after 1 s and the first send tick after 100 ms.
     */
    override fun startLive() {
        createVirtualDisplay()
        communicationService!!.addOnRecvSpecialCmdListener(onRecvSpecialCmdListener)
        start()
        // countTimer updates the per-second counters and sendTimer paces the send loop.
        countTimer.schedule(countResetTask, 1000, 1000)
        sendTimer.schedule(sendTickTask, 100, 100)
    }

    /**
     * The info is always stored, but buffers are rebuilt only in simple mode; otherwise they are
     * rebuilt when state 5 arrives.
     */
    override fun updateLastNaviInfo(lastSimpleNaviInfo: NaviInfo?) {
        this.lastSimpleNaviInfo = lastSimpleNaviInfo
        sendSimpleNaviInfo()
    }

    /**
     * The camera speed limit is stored as 2 bytes and sent as command 164 in simple mode.
     */
    override fun updateCameraInfo(naviCameraInfo: AMapNaviCameraInfo) {
        limitSpeed = ByteArray(2)
        BaseFun.IntToByte_SmallEnd(
            naviCameraInfo.cameraSpeed,
            limitSpeed,
            0,
            2
        )
    }

    /**
     * isStop is set first so the loop and the image listener stop working on frames. The reader's
     * listener is removed before the reader is closed. Releasing sendSem lets the blocked loop
     * wake up, check isStop and exit.
     */
    override fun onDestroy() {
        isStop = true
        sendExitDisplay()
        countTimer.cancel()
        sendTimer.cancel()
        liveCallBack = null
        destroyVirtualDisplay()
        imageReader?.setOnImageAvailableListener(null, null)
        imageReader?.close()
        displayManager?.unregisterDisplayListener(mDisplayListener)
        communicationService?.removeRecvSpecialCmdListener(onRecvSpecialCmdListener)
        sendSem.release()
        dataUseSem.release()
    }

    /**
     * 销毁虚拟屏和Presentation
     */
    private fun destroyVirtualDisplay() {
        // Does nothing when no virtual display exists; otherwise it releases the display and tears
        // down the presentation that drew on it.
        if (virtualDisplay != null) {
            virtualDisplay!!.release()
            virtualDisplay = null
            presentation?.onDismiss()
            presentation?.onDestroy()
            presentation = null
        }
    }

    /**
     * The send loop blocks the thread until onDestroy.
     */
    override fun run() {
        super.run()
        sendSocketImageData()
    }
}
