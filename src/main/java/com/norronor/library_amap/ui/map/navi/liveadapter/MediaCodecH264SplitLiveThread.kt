/*
 * Renders a navigation presentation onto a virtual display whose surface feeds an H.264 encoder,
 * then streams the encoded frames, or compact simple-navigation data, to a peer through
 * CommunicationService. startLive must call createDisplay() before createVirtualDisplay(), because
 * the latter uses displayManager!!. When the virtual display appears, the display listener builds
 * and shows a NaviPresentation on it. The run loop drains encoder output, caches SPS/PPS and sends
 * them ahead of every IDR frame in map mode; in simple mode it sends road, icon and distance
 * buffers built by sendSimpleNaviInfo. Peer commands 0xa0 and 0x33 switch modes, and onDestroy
 * raises isStop before releasing the display and codec.
 */
package com.norronor.library_amap.ui.map.navi.liveadapter

import android.annotation.SuppressLint
import android.app.Presentation
import android.app.Service
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.navi.model.NaviInfo
import com.norronor.app.base.util.PermissionSettingUtil
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.lcomponent.BaseFun
import com.norronor.library_amap.model.enums.NaviModelEnum
import com.norronor.library_amap.ui.map.navi.presentation.NaviCustomPresentationInterface
import com.norronor.library_amap.ui.map.navi.presentation.NaviPresentation
import com.norronor.library_amap.utils.FileUtils
import com.norronor.library_amap.utils.H264Utils
import com.norronor.util.YMLogUtils

import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Semaphore

import library.common.App

class MediaCodecH264SplitLiveThread(
    context: AppCompatActivity,
    width: Int,
    height: Int,
    curMapNaviType: NaviModelEnum,
    service: CommunicationService
) :
    BaseLiveThread(context, width, height, curMapNaviType, service) {

    private val TAG = "MediaCodecH264LiveThread"

    private var displayManager: DisplayManager? = null

    private var virtualDisplay: VirtualDisplay? = null

    private val REQUEST_DIALOG_PERMISSION: Int = 1

    /**
     * Volatile so the encoder loop running on this thread sees the write made by onDestroy; also
     * checked by createVirtualDisplay and writeLocalH264Data.
     */
    @Volatile
    private var isStop: Boolean = false

    /**
     * Latest info passed to updateLastNaviInfo; sendSimpleNaviInfo does nothing while this is
     * null.
     */
    private var lastSimpleNaviInfo: NaviInfo? = null


    /**
     * The road name as UTF-8 bytes, sent with command 0xa2 by the run loop.
     */
    private var roadBuf: ByteArray? = null

    /**
     * One byte holding the icon type, sent with command 0xa1.
     */
    private var iconBuf: ByteArray? = null

    /**
     * Four bytes filled by BaseFun.IntToByte_SmallEnd from the remaining step distance, sent with
     * command 0xa3.
     */
    private var distanceBuf: ByteArray? = null

    private val decimalFormat = DecimalFormat("#.##")

    /**
     * SPS and PPS are split by H264Utils.extractSpsAndPps from type 7 output and are resent before
     * each IDR, so a receiver can start decoding from any keyframe.
     */
    private var spsByte: ByteArray? = null

    private var ppsByte: ByteArray? = null

    /**
     * Set when the three simple-navigation buffers should go out; the run loop sends them once and
     * then clears it.
     */
    private var simp_navi_updated: Boolean = false

    private var mediaCodec: MediaCodec? = null
    /**
     * Whole type 7 output; writeLocalH264Data prefixes every IDR frame with it.
     */
    private var sps_pps_buf: ByteArray? = null

    // 视频编解码格式
    private val MIME_TYPE = "video/avc"

    // 帧率默认为10
    private val FRAME_RATE = 10

    // I帧间隔默认为2
    private val I_FRAME_INTERVAL = 2

    /**
     * 10000 µs, that is 10 ms, the longest a dequeueOutputBuffer call waits, so the loop rechecks
     * isStop and the simple-navigation flag at least this often when no output arrives.
     */
    private val TIMEOUT_US = 10000L

    private val countTimer: Timer = Timer()
    private val sendTimer: Timer = Timer()
    private var lastSecondSendCount: Int = 0
    private var lastSecondPicCount: Int = 0
    private var sendCount: Int = 0
    private var picCount: Int = 0

    /**
     * One permit, held by sendSimpleNaviInfo while it rebuilds roadBuf, iconBuf and distanceBuf.
     */
    private val dataUseSem: Semaphore = Semaphore(1)
    /**
     * Starts with no permits; sendTickTask adds one every 100 ms.
     */
    private val sendSem: Semaphore = Semaphore(0)

    private val retBuffer: ByteArray = ByteArray(30)

    /**
     * The mode waiting to be applied when the peer sends 0x33; EmptyType means nothing is pending.
     */
    private var handleMapNaviType: NaviModelEnum = NaviModelEnum.EmptyType

    /**
     * 创建显示器
     */
    private fun createDisplay() {
        displayManager = context.getSystemService(Service.DISPLAY_SERVICE) as DisplayManager
        // A null handler delivers the callbacks on the calling thread's looper.
        displayManager!!.registerDisplayListener(mDisplayListener, null)
    }

    private var mDisplayListener: DisplayManager.DisplayListener =
        object : DisplayManager.DisplayListener {
            // Only the virtual display gets the presentation, not an external or cast screen.
            override fun onDisplayAdded(displayId: Int) {
                if (displayId != virtualDisplay?.display?.displayId) return
                createDisplay(displayId)
            }

            override fun onDisplayChanged(displayId: Int) {
                // Only printed; the presentation is left as it is.
                println("display changed" + displayId)
            }

            // The presentation is dropped only when the virtual display is removed.
            override fun onDisplayRemoved(displayId: Int) {
                if (displayId != virtualDisplay?.display?.displayId) return
                presentation?.onDismiss()
                presentation?.onDestroy()
                presentation = null
                YMLogUtils.writeLog(TAG, "presentation is removed")
            }
        }

    /**
     * Looks the id up through the application's DisplayManager and builds a NaviPresentation on
     * it. Below API 26 the window becomes TYPE_SYSTEM_ALERT, and on API 23 to 25 it is shown only
     * if overlay permission is granted; otherwise the overlay settings screen opens with request
     * code 1 and the presentation stays unshown. Any exception is logged instead of rethrown.
     */
    private fun createDisplay(dispalyId: Int) {
        YMLogUtils.writeLog(TAG, "current displayId is $dispalyId")
        val display =
            (App.getInstance()
                .application.getSystemService(Service.DISPLAY_SERVICE) as DisplayManager).getDisplay(
                dispalyId
            )
        if (display != null) {
            try {
                presentation = NaviPresentation(context, display)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    (presentation as Presentation)?.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(context)) {
                            showPresentation()
                        } else {
                            PermissionSettingUtil.jumpOverlaySetting(context, REQUEST_DIALOG_PERMISSION)
                        }
                    } else {
                        showPresentation()
                    }
                } else {
                    showPresentation()
                }
                YMLogUtils.writeLog(TAG, "presentation create successful")
            } catch (ex: Exception) {
                ex.printStackTrace()
                YMLogUtils.writeLog(TAG, "presentation create throw exception:${ex.message}")
            }
        } else {
            YMLogUtils.writeLog(TAG, "display is null")
        }
    }

    /**
     * 创建虚拟显示器
     */
    @SuppressLint("WrongConstant")
    private fun createVirtualDisplay() {
        if (isStop) {
            return
        }

        YMLogUtils.writeLog(TAG, "create virtual display")

        // Bit rate is width times height, e.g. 800 x 480 gives 384000 bit/s, at 10 frames per
        // second with a 2 s I-frame interval.
        val bufferFormat =
            MediaFormat.createVideoFormat(MIME_TYPE, mapWidth, mapHeight)
        //配置MediaFormat编码参数
        bufferFormat.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        bufferFormat.setInteger(MediaFormat.KEY_BIT_RATE, mapWidth * mapHeight)
        bufferFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
        bufferFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL)

        // The encoder must be configured before createInputSurface, and the surface must exist
        // before start, as MediaCodec requires.
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE)
        //配置编码器
        mediaCodec!!.configure(bufferFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        //创建一个 Surface ,这是一个 Surface 我们要从中检查输出的 H264 ES 数据.
        val surface = mediaCodec!!.createInputSurface()

        // The display draws straight into the encoder's input surface; the PRESENTATION flag lets
        // a Presentation use it, and its appearance fires onDisplayAdded.
        virtualDisplay = displayManager!!.createVirtualDisplay(
            "NaviVirtualDisplay", mapWidth, mapHeight, densityDpi, surface,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, null, null
        )
        mediaCodec!!.start()
        YMLogUtils.writeLog(TAG, if (virtualDisplay == null) "virtualDisplay create failure" else "virtualDisplay create successful")
    }

    /**
     * 销毁虚拟显示器
     */
    private fun destroyVirtualDisplay() {
        // The presentation is torn down only when a virtual display exists.
        if (virtualDisplay != null) {
            virtualDisplay?.release()
            virtualDisplay = null

            presentation?.onDismiss()
            presentation?.onDestroy()
            presentation = null
        }
    }

    /**
     * 通知对方退出截屏并退出导航
     */
    private fun sendExitDisplay() {
        // Sent on its own thread so onDestroy does not wait on the transmission; command 0xa0 goes
        // out first with value 2, then with value 5.
        Thread {
            val buffer = ByteArray(1)
            //通知对方退出截屏部分
            buffer[0] = 2
            communicationService.Trans_Ins(0xa0, buffer, 1, false)
            //通知对方退出导航部分
            buffer[0] = 5
            communicationService.Trans_Ins(0xa0, buffer, 1, false)
            YMLogUtils.writeLog(TAG, "send finish navigation commands")
        }.start()
    }

    /**
     * Runs only in simple mode with a NaviInfo. If the acquire is interrupted, the buffers are
     * still rebuilt and a permit is still released. The icon type is truncated by toByte, e.g. 300
     * becomes 44.
     */
    private fun sendSimpleNaviInfo() {
        if (curMapNaviType == NaviModelEnum.SimpleNaviType && lastSimpleNaviInfo != null) {
            try {
                dataUseSem.acquire()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            val naviInfo = lastSimpleNaviInfo
            try {
                roadBuf = naviInfo!!.nextRoadName.toByteArray(Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            iconBuf = ByteArray(1)
            iconBuf!![0] = (naviInfo!!.iconType).toByte()
            distanceBuf = ByteArray(4)
            BaseFun.IntToByte_SmallEnd(naviInfo!!.curStepRetainDistance, distanceBuf, 0, 4)
            simp_navi_updated = true
            dataUseSem.release()
        }
    }

    /**
     * 发送 H264 数据
     * @param frameType frameType in stream
     * @param data H264 data
     */
    private fun sendSocketH264Data(frameType: Int, data: ByteArray) {
        // A 32-byte header that is zero except byte 6 = 0 and byte 7 = 2.
        val transHead = ByteArray(32)
        transHead[6] = 0
        transHead[7] = 2
        // Returns without logging when there is no connection or Trans_Ins_Ex returns -1;
        // frameType only selects the log label (7 SPS, 8 PPS, 5 IDR, anything else image).
        if (communicationService.getNetConnectionState()) {
            val len = communicationService.Trans_Ins_Ex(data, transHead, false)
            if (len == -1) {
                return
            }
        } else {
            return
        }
        if (7 == frameType) {
            // Size in KB with at most two decimals, e.g. 1536 bytes logs 1.54.
            YMLogUtils.writeLog(TAG, "+++ sps size is ${decimalFormat.format(data.size / 1000.0)}KB +++")
            YMLogUtils.writeLog(TAG, "+++ sps data is ${BaseFun.GetHexStringFromBytes(data)}")
        } else if (8 == frameType) {
            YMLogUtils.writeLog(TAG, "+++ pps size is ${decimalFormat.format(data.size / 1000.0)}KB +++")
            YMLogUtils.writeLog(TAG, "+++ pps data is ${BaseFun.GetHexStringFromBytes(data)} +++")
        } else if (5 == frameType) {
            YMLogUtils.writeLog(TAG, "+++ icp size is ${decimalFormat.format(data.size / 1000.0)}KB +++")
            YMLogUtils.writeLog(TAG, "+++ icp data is ${BaseFun.GetHexStringFromBytes(data)} +++")
        } else {
            YMLogUtils.writeLog(TAG, "+++ image size is ${decimalFormat.format(data.size / 1000.0)}KB +++")
            YMLogUtils.writeLog(TAG, "+++ image data is ${BaseFun.GetHexStringFromBytes(data)} +++")
        }
    }

    /**
     * 0x06 selects map mode and resets the frame ID; 0x05 selects simple mode and rebuilds the
     * buffers. Any other value changes nothing here, but every value is passed on to liveCallBack.
     */
    private fun updateNaviTypeState(state: Int) {
        when (state) {
            0x06 -> {
                curMapNaviType = NaviModelEnum.MapNaviType
                communicationService.ResetFrameID()
                YMLogUtils.writeLog(TAG, "0x06 command received, switching map navigation successful")
            }
            0x05 -> {
                curMapNaviType = NaviModelEnum.SimpleNaviType
                // Set even when no NaviInfo has arrived, so the run loop resends whatever buffers
                // it already holds.
                simp_navi_updated = true
                YMLogUtils.writeLog(TAG, "0x05 command received, switching simple navigation successful")
                sendSimpleNaviInfo()
            }
        }
        liveCallBack?.updateNaviTypeState(state)
    }

    /**
     * 在本地写入 H264 数据
     * @param data H264 data
     */
    private fun writeBytes(data: ByteArray?) {
        // Appends the data followed by one 0x0A byte to ym_mediadisplay.h264 inside the directory
        // from FileUtils.createExternalFile; the stream is opened and closed on each call, and an
        // IOException is only printed.
        var out: FileOutputStream? = null
        try {
            val dir = FileUtils.createExternalFile(
                context,
                3,
                "ym_sdk"
            )
            out = FileOutputStream("${dir.absolutePath}/ym_mediadisplay.h264", true)
            out.write(data)
            out.write(0X0A)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 在本地写入 H264 文件
     */
    private fun writeLocalH264Data() {
        // Same draining loop as writeSocketH264Data, but it writes to a local file: SPS is
        // written, then PPS, then the IDR with the full type 7 output in front; other frames are
        // written as they are. Any exception ends the loop.
        val bufferInfo = MediaCodec.BufferInfo()
        var lastTime: Long = 0L
        while (!isStop) {
            try {
                //request I frame per one second
                if (System.currentTimeMillis() - lastTime >= 1000) {
                    lastTime = System.currentTimeMillis()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val params = Bundle()
                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                        mediaCodec!!.setParameters(params)
                    }
                }
                // Negative results are try-again or format and buffer change notices; only indexes
                // of zero or more name an output buffer.
                val outputBufferIndex = mediaCodec!!.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
                if (outputBufferIndex >= 0) {
                    val encodedData = mediaCodec!!.getOutputBuffer(outputBufferIndex)
                    var exportBuf: ByteArray
                    if (encodedData != null) {
                        //将编码数据输出到文件
                        when (H264Utils.frameType(encodedData)) {
                            7 -> {
                                sps_pps_buf = ByteArray(bufferInfo.size)
                                encodedData.get(sps_pps_buf)
                                exportBuf = sps_pps_buf!!
                                YMLogUtils.writeLog(TAG, "current frame is SPS, data is ${BaseFun.GetHexStringFromBytes(exportBuf)}")
                                val spsAndPps = H264Utils.extractSpsAndPps(sps_pps_buf!!)
                                spsByte = spsAndPps.first
                                ppsByte = spsAndPps.second
                            }
                            5 -> {
                                val buffer = ByteArray(bufferInfo.size)
                                encodedData.get(buffer)
                                exportBuf = ByteArray(sps_pps_buf!!.size + buffer.size)
                                System.arraycopy(sps_pps_buf, 0, exportBuf, 0, sps_pps_buf?.size!!)
                                System.arraycopy(buffer, 0, exportBuf, sps_pps_buf?.size!!, buffer.size)
                                YMLogUtils.writeLog(TAG, "current frame is IDR, data is ${BaseFun.GetHexStringFromBytes(exportBuf)}")
                                writeBytes(spsByte)
                                writeBytes(ppsByte)
                            }
                            else -> {
                                exportBuf = ByteArray(bufferInfo.size)
                                encodedData.get(exportBuf)
                                YMLogUtils.writeLog(TAG, "current frame is OTHER")
                            }
                        }
                        YMLogUtils.writeLog(TAG, "data size is ${decimalFormat.format(exportBuf.size / 1000.0)} KB")
                        writeBytes(exportBuf)
                    }

                    // false means nothing is rendered; the buffer just goes back to the encoder.
                    mediaCodec!!.releaseOutputBuffer(outputBufferIndex, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }
        }
    }

    /**
     * 发送 H264 视频流
     */
    private fun writeSocketH264Data() {
        // Waits 500 ms, then loops until isStop. Each pass asks for a sync frame, drains one
        // output buffer, and sends simple-navigation data when flagged. Any exception ends the
        // loop for good and is logged.
        try {
            Thread.sleep(500)
            val bufferInfo = MediaCodec.BufferInfo()
            var lastTime: Long = 0L
            while (!isStop) {
                //request I frame per one second
                if (System.currentTimeMillis() - lastTime >= 1000) {
                    lastTime = System.currentTimeMillis()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val params = Bundle()
                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                        mediaCodec!!.setParameters(params)
                    }
                }
                val outputBufferIndex = mediaCodec!!.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
                if (curMapNaviType == NaviModelEnum.MapNaviType && outputBufferIndex >= 0) {
                    YMLogUtils.writeLog(TAG, "+++ map navigation h264 send data +++")
                    val encodedData = mediaCodec!!.getOutputBuffer(outputBufferIndex)
                    if (encodedData != null) {
                        val h264Data = ByteArray(bufferInfo.size)
                        encodedData.get(h264Data)
                        // Type 7 output is only cached, not sent. An IDR goes out as SPS, PPS,
                        // then the frame; everything else is sent labelled 1.
                        when (H264Utils.frameType(encodedData)) {
                            7 -> {
                                val spsAndPps = H264Utils.extractSpsAndPps(h264Data)
                                spsByte = spsAndPps.first
                                ppsByte = spsAndPps.second
                            }
                            5 -> {
                                if (spsByte != null) {
                                    sendSocketH264Data(7, spsByte!!)
                                }
                                if (ppsByte != null) {
                                    sendSocketH264Data(8, ppsByte!!)
                                }
                                sendSocketH264Data(5, h264Data)
                            }
                            else -> {
                                sendSocketH264Data(1, h264Data)
                            }
                        }
                    }
                    mediaCodec!!.releaseOutputBuffer(outputBufferIndex, false)
                } else if (outputBufferIndex >= 0) {
                    // Outside map navigation the output is not sent, but its buffer still goes back,
                    // or the encoder runs out of buffers and stalls.
                    mediaCodec!!.releaseOutputBuffer(outputBufferIndex, false)
                }
                if (curMapNaviType == NaviModelEnum.SimpleNaviType && simp_navi_updated) {
                    YMLogUtils.writeLog(TAG, "+++ simple navigation send data +++")
                    // Each field is copied to a local first, so the null check and the send use
                    // the same array even if sendSimpleNaviInfo replaces it meanwhile.
                    val road = roadBuf
                    if (null != road && road.isNotEmpty()) {
                        communicationService.Trans_Ins(0xa2, road, road.size, false)
                    }
                    val icon = iconBuf
                    if (null != icon && icon.isNotEmpty()) {
                        communicationService.Trans_Ins(0xa1, icon, 1, false)
                    }
                    val distance = distanceBuf
                    if (null != distance && distance.isNotEmpty()) {
                        communicationService.Trans_Ins(0xa3, distance, distance.size, false)
                    }
                    simp_navi_updated = false
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            YMLogUtils.writeLog(TAG, "write data error, message is ${ex.message}")
        }
    }

    /**
     * 0x33 applies the pending mode and clears it, e.g. after updateHandleMapNaviType in map mode
     * the pending mode is simple and 0x33 leads to updateNaviTypeState(0x05). 0xa0 passes its
     * first data byte on as the state.
     */
    private val onRecvSpecialCmdListener =
        CommunicationService.OnRecvSpecialCmdListener { cmd, len, data ->
            if (cmd == 0x33 && handleMapNaviType != NaviModelEnum.EmptyType) {
                updateNaviTypeState(if (handleMapNaviType == NaviModelEnum.MapNaviType) 0x06 else 0x05)
                handleMapNaviType = NaviModelEnum.EmptyType
            } else if (cmd == 0xa0) {
                updateNaviTypeState(data[0].toInt())
            }
        }

    /**
     * 启动直播
     */
    override fun startLive() {
        createDisplay()
        createVirtualDisplay()

        // The listener is added before start(), so mode commands are handled once the loop runs.
        communicationService.addOnRecvSpecialCmdListener(onRecvSpecialCmdListener)
        start()

        // The counters reset after 1 s and then every second; the send tick fires every 100 ms.
        countTimer.schedule(countResetTask, 1000, 1000)
        sendTimer.schedule(sendTickTask, 100, 100)
    }

    /**
     * 释放
     */
    override fun onDestroy() {
        // isStop comes first so the loops stop before the codec below is stopped and released.
        isStop = true

        sendExitDisplay()

        countTimer.cancel()
        sendTimer.cancel()

        // Cleared before teardown, so later mode changes are no longer reported.
        liveCallBack = null
        destroyVirtualDisplay()
        mediaCodec?.stop()
        mediaCodec?.release()
        displayManager?.unregisterDisplayListener(mDisplayListener)

        communicationService.removeRecvSpecialCmdListener(onRecvSpecialCmdListener)
    }

    /**
     * 线程执行
     */
    override fun run() {
        // The base class's run is called first; the encoder loop then blocks this thread until
        // isStop.
        super.run()
        // 发送 H264 数据到外部
        writeSocketH264Data()
    }

    /**
     * 每隔 1s 记录并清零发送计数
     */
    private var countResetTask: TimerTask = object : TimerTask() {
        // Moves this second's counts into lastSecondSendCount and lastSecondPicCount, then
        // restarts sendCount and picCount at zero.
        override fun run() {
            // Keeps the last second's counts in lastSecondSendCount and lastSecondPicCount, then
            // restarts both counters from zero.
            lastSecondSendCount = sendCount
            lastSecondPicCount = picCount
            sendCount = 0
            picCount = 0
        }
    }

    /**
     * 每隔 100ms 释放一个信号量
     */
    private var sendTickTask: TimerTask = object : TimerTask() {
        override fun run() {
            sendSem.release()
        }
    }

    override fun showPresentation() {
        // Needs presentation to be set; createDisplay(Int) calls this right after assigning it.
        presentation!!.onShow()
    }

    /**
     * 根据当前导航模式计算待切换的导航模式
     */
    override fun updateHandleMapNaviType(): NaviModelEnum {
        // Map mode gives a pending simple mode; simple or empty gives a pending map mode. It is
        // applied only when the peer answers with 0x33.
        handleMapNaviType =
            if (curMapNaviType == NaviModelEnum.MapNaviType) NaviModelEnum.SimpleNaviType else NaviModelEnum.MapNaviType
        return handleMapNaviType
    }

    /**
     * 外部传入 [NaviInfo] 对象，来表示地图当前状态
     */
    override fun updateLastNaviInfo(lastSimpleNaviInfo: NaviInfo?) {
        // Stores the info and immediately rebuilds the simple-navigation buffers, which happens
        // only in simple mode.
        this.lastSimpleNaviInfo = lastSimpleNaviInfo
        sendSimpleNaviInfo()
    }
}
