/*
 * Turns a virtual display into an H.264 stream and sends the frames to the other end through
 * CommunicationService, or sends short text and number fields instead while the simple navigation
 * mode is active. startLive builds the encoder and a virtual display that draws into the encoder's
 * input surface. When the system reports that display, mDisplayListener puts a NaviPresentation on
 * it. run then loops in writeSocketH264Data, taking encoded frames out and sending them. The
 * cached SPS buffer is put in front of every IDR frame. Incoming 0x33 and 0xA0 commands change
 * curMapNaviType, which decides what the loop sends. onDestroy sets the volatile isStop flag,
 * which ends the loop, and then releases the display and the codec.
 */
package com.norronor.library_amap.ui.map.navi.liveadapter

import android.annotation.SuppressLint
import android.app.Presentation
import android.content.Context
import android.hardware.display.DisplayManager
import android.hardware.display.DisplayManager.DisplayListener
import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.NaviInfo
import com.norronor.app.base.util.PermissionSettingUtil
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.lcomponent.BaseFun
import com.norronor.library_amap.model.enums.NaviModelEnum
import com.norronor.library_amap.model.enums.NaviModelEnum.EmptyType
import com.norronor.library_amap.model.enums.NaviModelEnum.MapNaviType
import com.norronor.library_amap.model.enums.NaviModelEnum.SimpleNaviType
import com.norronor.library_amap.ui.map.navi.presentation.NaviPresentation
import com.norronor.library_amap.utils.DeviceUtils
import com.norronor.library_amap.utils.FileUtils
import com.norronor.library_amap.utils.H264Utils
import com.norronor.util.YMLogUtils
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Semaphore
import library.common.App

class MediaCodecH264LiveThread(context: AppCompatActivity, mapWidth: Int, mapHeight:Int, curMapNaviType: NaviModelEnum,
                                   service: CommunicationService, ) :
    BaseLiveThread(context, mapWidth, mapHeight, curMapNaviType, service) {
    /**
     * Log tag used by every YMLogUtils.writeLog call in this class.
     */
    val TAG = "MediaCodecH264LiveThread"
    // 申请绘制透明窗口权限的请求码
    val REQUEST_DIALOG_PERMISSION = 1

    /**
     * Formats sizes with at most two decimals; 1536 bytes becomes 1.536 and logs as "1.54".
     */
    val decimalFormat = DecimalFormat("#.##")

    val FRAME_RATE = 10 //视频帧率
    val I_FRAME_INTERVAL = 2 //I帧间隙
    val frame_bit = 2000000 //视频码率
    val TIMEOUT_US: Long = 10000 //超时时间10ms

    var lastSimpleNaviInfo // 上次收到的简单导航信息
            : NaviInfo? = null
    /**
     * Kept so onDestroy can unregister mDisplayListener from the same manager.
     */
    var displayManager: DisplayManager? = null
    /**
     * Draws into the encoder's input surface; its display id is how mDisplayListener tells its own
     * events apart from other displays.
     */
    var virtualDisplay: VirtualDisplay? = null
    /**
     * Created and started in createVirtualDisplay, drained by the loop on run, stopped and
     * released in onDestroy.
     */
    var mediaCodec: MediaCodec? = null
    /**
     * Filled from the encoder's type-7 output and copied in front of every type-5 frame; it stays
     * null until the first type-7 output arrives.
     */
    var sps_pps_buf // sps、pps数据
            : ByteArray? = null
    var iconBuf // 路口引导标识
            : ByteArray? = null
    var roadBuf // 下个道路名称
            : ByteArray? = null
    var distanceBuf // 距离路口距离
            : ByteArray? = null
    var limitSpeed // 电子巡航限速
            : ByteArray? = null
    @Volatile
    var isStop = false // 标记是否停止投屏
    var isTryCreateDisplay = false // 标志是否已重试过创建虚拟屏幕
    /**
     * The lastSecond values hold the totals of the previous second, copied over by countResetTask.
     */
    var lastSecondSendCount = 0
    var sendCount = 0
    var lastSecondPicCount = 0
    var picCount = 0
    /**
     * Each java.util.Timer runs its tasks on its own background thread, not on the streaming
     * thread.
     */
    val countTimer = Timer()
    val sendTimer = Timer()
    /**
     * Once per second, the counts of the past second are copied into lastSecondSendCount and
     * lastSecondPicCount and the running counters are reset.
     */
    var countResetTask: TimerTask = object : TimerTask() {
        override fun run() {
            lastSecondSendCount = sendCount
            lastSecondPicCount = picCount
            sendCount = 0
            picCount = 0
        }

    }

    /**
     * Each tick adds one permit to sendSem, so permits build up at ten per second.
     */
    var sendTickTask: TimerTask = object : TimerTask() {
        override fun run() {
            sendSem.release()
        }
    }

    /**
     * One permit, so only one caller at a time can rebuild roadBuf, iconBuf and distanceBuf;
     * sendSimpleNaviInfo takes it around those writes.
     */
    val dataUseSem = Semaphore(1)
    /**
     * Starts with no permits, so an acquire waits until sendTickTask has released one.
     */
    val sendSem = Semaphore(0)

    // 简单导航信息是否有更新
    var simp_navi_updated = false
    /**
     * Target of a pending mode switch set by updateHandleMapNaviType; it goes back to EmptyType
     * once a 0x33 command confirms the switch.
     */
    var handleMapNaviType = EmptyType
    // Display事件监听
    var mDisplayListener: DisplayListener = object : DisplayListener {
        // Other displays (an external or cast screen) are left alone: only the virtual one gets the
        // presentation.
        override fun onDisplayAdded(displayId: Int) {
            if (displayId != virtualDisplay?.display?.displayId) return
            createDisplay(displayId)
        }

        override fun onDisplayChanged(displayId: Int) {
            println("display changed$displayId")
        }

        // Only the virtual display's removal drops the presentation.
        override fun onDisplayRemoved(displayId: Int) {
            if (displayId != virtualDisplay?.display?.displayId) return
            presentation?.onDismiss()
            presentation?.onDestroy()
            presentation = null
            YMLogUtils.writeLog(TAG, "presentation is removed")
        }
    }
    // 创建Presentation
    private fun createDisplay(displayId: Int) {
        // Looks the display up by id, wraps it in a NaviPresentation and shows it; any exception
        // is only logged, so presentation can stay null or stay unshown.
        YMLogUtils.writeLog(TAG, "current displayId is $displayId")
        val displayManager = App.getInstance().application.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val display = displayManager.getDisplay(displayId)
        if (display != null) {
            try {
                presentation = NaviPresentation(context, display)
                // From Android O the presentation is shown directly; below O its window becomes a
                // system alert window first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showPresentation()
                } else {
                    val window = (presentation as Presentation).window
                    window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                    // On M up to before O, with no overlay permission the user is sent to the
                    // overlay settings screen and the presentation is created but not shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                        PermissionSettingUtil.jumpOverlaySetting(context, REQUEST_DIALOG_PERMISSION)
                    } else {
                        showPresentation()
                    }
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

    @SuppressLint("WrongConstant")
    private fun createVirtualDisplay() {
        // Builds the encode path in order: the format is configured, the codec creates its input
        // surface, the virtual display renders into that surface, and only then does the codec
        // start.
        try {
            if (isStop) {
                return
            }
            YMLogUtils.writeLog(TAG, "create virtual display")
            // 创建Display管理对象，监听Display事件
            displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            // 注册监听事件，否则无法监听到其他display事件
            displayManager!!.registerDisplayListener(mDisplayListener, null)
            // Encoder settings: AVC at the current map size, constant bitrate of 2,000,000 bits
            // per second, 10 frames per second and a key frame every 2 seconds.
            val format: MediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mapWidth, mapHeight)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)
            format.setInteger(MediaFormat.KEY_BIT_RATE, frame_bit)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL)
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            mediaCodec!!.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // MediaCodec allows createInputSurface only after configure and before start, so this
            // call cannot move.
            val surface = mediaCodec!!.createInputSurface()
            // VIRTUAL_DISPLAY_FLAG_PRESENTATION allows Presentation windows on this display, and
            // the display's frames go straight into the encoder surface.
            virtualDisplay = displayManager!!.createVirtualDisplay("NaviVirtualDisplay",
                mapWidth, mapHeight, densityDpi, surface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, null, null)
            mediaCodec!!.start()
            YMLogUtils.writeLog(TAG, if (virtualDisplay == null) "virtualDisplay create failure" else "virtualDisplay create successful")
        } catch (e: Exception) {
            e.printStackTrace()
            YMLogUtils.writeLog(TAG, "createVirtualDisplay configure function exception, error message is " + e.message)
            // The failed attempt's display and codec are released before the retry makes new ones.
            virtualDisplay?.release()
            virtualDisplay = null
            mediaCodec?.release()
            mediaCodec = null
            tryCreateVirtualDisplay() // 配置失败时降低分辨率重试一次
        }
    }

    /**
     * The presentation is torn down only when a virtual display exists, because the presentation
     * lives on that display.
     */
    private fun destroyVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay!!.release()
            virtualDisplay = null
            presentation?.onDismiss()
            presentation?.onDestroy()
            presentation = null
        }
    }

    override fun showPresentation() {
        // Throws if presentation is null; createDisplay calls this only right after assigning
        // presentation.
        presentation!!.onShow()
    }

    override fun startLive() {
        // The encoder must exist before the streaming loop starts, because the loop dereferences
        // mediaCodec with !!.
        createVirtualDisplay()
        communicationService.addOnRecvSpecialCmdListener(onRecvSpecialCmdListener)
        this.start()
        // First run after 1 s, then every 1 s. sendTimer fires every 100 ms, ten times a second,
        // matching FRAME_RATE.
        countTimer.schedule(countResetTask, 1000, 1000)
        sendTimer.schedule(sendTickTask, 100, 100)
    }

    override fun updateHandleMapNaviType():NaviModelEnum {
        // Picks the other mode as the target: MapNaviType leads to SimpleNaviType, and
        // SimpleNaviType or EmptyType lead to MapNaviType.
        handleMapNaviType = if (curMapNaviType == MapNaviType) SimpleNaviType else MapNaviType
        return handleMapNaviType
    }

    override fun updateLastNaviInfo(lastSimpleNaviInfo: NaviInfo?) {
        // Stores the info and rebuilds the outgoing buffers at once; sendSimpleNaviInfo does
        // nothing unless the simple mode is active.
        this.lastSimpleNaviInfo = lastSimpleNaviInfo
        sendSimpleNaviInfo()
    }


    private fun sendExitDisplay() {
        // Runs on a new thread so onDestroy does not wait on the sends; the single one-byte buffer
        // is reused, and its value changes only after the first Trans_Ins call returns.
        Thread {
            val buf = ByteArray(1)
            buf[0] = 0x02
            communicationService.Trans_Ins(0xA0, buf, 1, false)
            buf[0] = 0x05
            communicationService.Trans_Ins(0xA0, buf, 1, false)
            YMLogUtils.writeLog(TAG, "send finish navigation commands")
        }.start()
    }

    private fun sendSimpleNaviInfo() {
        // Nothing happens outside SimpleNaviType or before any NaviInfo has arrived.
        if (curMapNaviType == SimpleNaviType) {
            val naviInfo = lastSimpleNaviInfo
            if (naviInfo != null) {
                try {
                    dataUseSem.acquire()
                } catch (e1: InterruptedException) {
                    e1.printStackTrace()
                }
                try {
                    val charset = Charset.forName("UTF-8")
                    val roadName: String = naviInfo.nextRoadName
                    roadBuf = roadName.toByteArray(charset)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                iconBuf = ByteArray(1)
                // Keeps only the low 8 bits of the icon type; 499 (0x1F3) is sent as 243 (0xF3).
                iconBuf!![0] = (naviInfo.iconType and 0xFF).toByte()
                distanceBuf = ByteArray(4)
                // The remaining distance is written into the 4-byte buffer by
                // BaseFun.IntToByte_SmallEnd, starting at offset 0.
                BaseFun.IntToByte_SmallEnd(naviInfo.curStepRetainDistance, distanceBuf, 0, 4)
                // Tells the send loop to push all four simple navigation fields on its next pass.
                simp_navi_updated = true
                dataUseSem.release()
            }
        }
    }

    override fun updateCameraInfo(naviCameraInfo: AMapNaviCameraInfo) {
        // Rebuilt without dataUseSem and without setting simp_navi_updated, so the new limit goes
        // out only with the next simple navigation update.
        limitSpeed = ByteArray(2)
        BaseFun.IntToByte_SmallEnd(naviCameraInfo.cameraSpeed, limitSpeed, 0, 2)
    }

    private fun sendSocketH264Data(frameType: Int, data: ByteArray) {
        // A 32-byte header that is zero except for bytes 6 and 7, passed with each frame to
        // Trans_Ins_Ex.
        val transHead = ByteArray(32)
        transHead[6] = 0
        transHead[7] = 2
        // Frames are dropped without a log while the connection is down or after isStop is set.
        if (communicationService.getNetConnectionState()) {
            if (!isStop) {
                val len = communicationService.Trans_Ins_Ex(data, transHead, false)
                // A return of -1 counts as a failed write and is only logged; nothing is retried.
                if (len != -1) {
                    // frameType only picks the log text and has no effect on what is sent. Callers
                    // pass 15, 5 or 1. Sizes are bytes/1000, e.g. 1536 bytes logs as "1.54".
                    if (15 == frameType) {
                        YMLogUtils.writeLog(TAG, "+++ sps pps size is " + decimalFormat.format(data.size / 1000.0) + "KB +++")
                        YMLogUtils.writeLog(TAG, "+++ sps pps data is " + BaseFun.GetHexStringFromBytes(data))
                    } else if (7 == frameType) {
                        YMLogUtils.writeLog(TAG, "+++ sps size is " + decimalFormat.format(data.size / 1000.0) + "KB +++")
                        YMLogUtils.writeLog(TAG, "+++ sps data is " + BaseFun.GetHexStringFromBytes(data))
                    } else if (8 == frameType) {
                        YMLogUtils.writeLog(TAG, "+++ pps size is " + decimalFormat.format(data.size / 1000.0) + "KB +++")
                        YMLogUtils.writeLog(TAG, "+++ pps data is " + BaseFun.GetHexStringFromBytes(data) + " +++")
                    } else if (5 == frameType) {
                        YMLogUtils.writeLog(TAG, "+++ idr size is " + decimalFormat.format(data.size / 1000.0) + "KB +++")
                    } else {
                        YMLogUtils.writeLog(TAG, "+++ image size is " + decimalFormat.format(data.size / 1000.0) + "KB +++")
                    }
                } else {
                    YMLogUtils.writeLog(TAG, "+++ data write error  +++")
                }
            }
        }
    }

    /**
     * Allows exactly one retry: the flag is never cleared, so a second failure of
     * createVirtualDisplay only logs. The catch in createVirtualDisplay calls this method, so the
     * flag also limits that recursion to one level.
     */
    private fun tryCreateVirtualDisplay() {
        if (!isTryCreateDisplay) {
            isTryCreateDisplay = true
            // The orientation picks a fixed size: 1920x1080 becomes 1600x704, 1080x1920 becomes
            // 704x1600, and any square size becomes 1000x1000.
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
            // The density is worked out again for the smaller size before the second attempt.
            densityDpi = DeviceUtils.calculateDisplayDpi(mapWidth, mapHeight)
            YMLogUtils.writeLog(TAG, "tryCreateVirtualDisplay retry, mapWidth is $mapWidth, mapHeight is $mapHeight, densityDpi is $densityDpi")
            createVirtualDisplay()
        } else {
            YMLogUtils.writeLog(TAG, "tryCreateVirtualDisplay function is try, device not support")
        }
    }

    /**
     * A 0x33 command with a switch pending confirms it and applies the target state: 0x06 for
     * MapNaviType, otherwise 0x05. Then the handler returns; with no switch pending, 0x33 matches
     * nothing below.
     */
    val onRecvSpecialCmdListener =
        CommunicationService.OnRecvSpecialCmdListener { cmd: Int, len: Int, data: ByteArray? ->
            if (cmd == 0x33) {
                if (handleMapNaviType != EmptyType) {
                    updateNaviTypeState(if (handleMapNaviType == MapNaviType) 0x06 else 0x05) // 表明切换成功
                    handleMapNaviType = EmptyType
                    return@OnRecvSpecialCmdListener
                }
            }
            // The first payload byte is the new state, and data!! throws if the payload is null.
            if (cmd == 0xA0) { //切换导航容器类型
                updateNaviTypeState(data!![0].toInt())
            }
        }

    private fun updateNaviTypeState(state: Int) {
        // States other than 0x05 and 0x06 leave the mode unchanged here but still reach
        // liveCallBack.
        when (state) {
            0x05 -> { //简单导航
                curMapNaviType = SimpleNaviType
                simp_navi_updated = true
                YMLogUtils.writeLog(TAG, "0x05 command received, switching simple navigation successful")
                sendSimpleNaviInfo() // 切换后立即更新简单导航数据
            }

            0x06 -> { // 地图导航
                curMapNaviType = MapNaviType
                // Frame numbering starts over each time video sending resumes in map mode.
                communicationService.ResetFrameID() // 重置帧ID
                YMLogUtils.writeLog(TAG, "0x06 command received, switching map navigation successful")
            }
        }
        if (liveCallBack != null) liveCallBack!!.updateNaviTypeState(state)
    }
    /**
     * Opens the file in append mode on each call and adds a newline byte after every frame, so
     * frames in the file are separated by a 0x0A byte.
     */
    private fun writeBytes(buf:ByteArray){
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(FileUtils.createExternalFile(context, 3, "ym_sdk").absolutePath + "/ym_mediadisplay.h264", true)
            outputStream.write(buf)
            outputStream.write('\n'.code)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
   /**
    * Same drain loop as writeSocketH264Data, but each frame goes to a local file through
    * writeBytes whatever the mode; any exception ends the loop.
    */
   private fun writeLocalH264Data(){
       var lastTime:Long = 0
       val bufferInfo:MediaCodec.BufferInfo = MediaCodec.BufferInfo()
       while (!isStop){
           try {
               // 每秒请求一次关键帧
               if (System.currentTimeMillis() - lastTime >= 1000) {
                   lastTime = System.currentTimeMillis()
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                       val params: Bundle = Bundle()
                       params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                       mediaCodec!!.setParameters(params)
                   }
               }
               // Waits up to 10 ms; a negative index (no output yet, or a format or buffer change)
               // skips that pass.
               val index: Int = mediaCodec!!.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
               if(index>=0){
                 val outData = mediaCodec!!.getOutputBuffer(index)
                   if (outData != null) {
                       var buf:ByteArray
                       val frameType = H264Utils.frameType(outData) //获取帧类型
                       when(frameType){
                           5 ->{ //关键帧要补发sps数据
                               val outBuffer = ByteArray(bufferInfo.size)
                               outData[outBuffer,0,outBuffer.size]
                               // Needs a type-7 buffer before the first type-5 frame; for example,
                               // a 30-byte config and a 5000-byte IDR give 5030 bytes, with the
                               // config first.
                               buf = ByteArray(sps_pps_buf!!.size+outBuffer.size)
                               System.arraycopy(sps_pps_buf!!, 0, buf, 0, sps_pps_buf!!.size)
                               System.arraycopy(outBuffer, 0, buf, sps_pps_buf!!.size, outBuffer.size)
                               YMLogUtils.writeLog(TAG, "current frame is IDR, data is ${BaseFun.GetHexStringFromBytes(buf)}" )
                           }
                           7 ->{ //sps数据保存起来
                               buf = ByteArray(bufferInfo.size)
                               outData[buf,0,buf.size]
                               sps_pps_buf = buf
                               YMLogUtils.writeLog(TAG, "current frame is SPS, data is ${BaseFun.GetHexStringFromBytes(buf)}" )
                           }
                           else -> { //非关键帧
                               buf = ByteArray(bufferInfo.size)
                               outData[buf, 0, buf.size]
                               YMLogUtils.writeLog(TAG, "current frame is OTHER" )
                           }
                       }
                       YMLogUtils.writeLog(TAG, "data size is ${decimalFormat.format(buf.size / 1000.0)} KB")
                       writeBytes(buf)
                   }
                   mediaCodec!!.releaseOutputBuffer(index,false)

               }

           }catch (e:Exception){
            e.printStackTrace()
               break
           }
       }
   }
    /**
     * The loop on run: it drains one encoder output per pass, sends video only in MapNaviType, and
     * pushes the simple navigation fields when they change. Any exception ends the whole loop.
     */
    private fun writeSocketH264Data(){
        try {
            var lastTime:Long = 0

            val bufferInfo:MediaCodec.BufferInfo = MediaCodec.BufferInfo()
            while (!isStop){
                // 每秒请求一次关键帧
                if (System.currentTimeMillis() - lastTime >= 1000) {
                    lastTime = System.currentTimeMillis()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val params: Bundle = Bundle()
                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                        mediaCodec!!.setParameters(params)
                    }
                }
                // The buffer is dequeued in every mode, so the encoder keeps running even while
                // its video is not sent.
                val index:Int = mediaCodec!!.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)

                if(curMapNaviType == MapNaviType ){
                    if(index >= 0){
                        YMLogUtils.writeLog(TAG, "+++ map navigation h264 is sending data +++")
                        val outbuf:ByteBuffer? = mediaCodec!!.getOutputBuffer(index)
                        if (outbuf != null) {
                            val frameType = H264Utils.frameType(outbuf) //获取帧类型
                            when(frameType){
                                5 ->{ //关键帧要补发sps数据
                                        val outData = ByteArray(bufferInfo.size)
                                        outbuf[outData,0,outData.size]
                                        // Same layout as the local file path: the config bytes
                                        // come first and the IDR follows, sent with log label 5.
                                        val buf = ByteArray(sps_pps_buf!!.size+outData.size)
                                        System.arraycopy(sps_pps_buf!!, 0, buf, 0, sps_pps_buf!!.size)
                                        System.arraycopy(outData, 0, buf, sps_pps_buf!!.size, outData.size)
                                        sendSocketH264Data(5,buf)
                                    }
                                7 ->{ //sps数据保存起来
                                        val buf = ByteArray(bufferInfo.size)
                                        outbuf[buf,0,buf.size]
                                        sps_pps_buf = buf
                                        // The config is cached for later IDR frames and also sent
                                        // on its own with log label 15.
                                        sendSocketH264Data(15,buf)
                                    }
                                else ->{
                                        val buf = ByteArray(bufferInfo.size)
                                        outbuf[buf,0,buf.size]
                                        sendSocketH264Data(1,buf)

                                    }
                            }
                        }
                        // Released only after its bytes are copied out, because the ByteBuffer is
                        // invalid once released.
                        mediaCodec!!.releaseOutputBuffer(index, false)
                    }
                }else if(index >= 0){
                    // Outside map navigation the output is not sent, but its buffer still goes back,
                    // or the encoder runs out of buffers and stalls.
                    mediaCodec!!.releaseOutputBuffer(index, false)
                }
                // Fields go out in a fixed order (0xA2 road, 0xA1 icon, 0xA3 distance, 0xA4
                // speed), and null or empty buffers are skipped. The icon length is fixed at 1
                // byte.
                if(curMapNaviType == SimpleNaviType ){
                    if(simp_navi_updated ){
                        YMLogUtils.writeLog(TAG, "+++ simple navigation send data +++")
                        if(roadBuf != null && roadBuf!!.isNotEmpty() ){
                            communicationService.Trans_Ins(0xA2, roadBuf, roadBuf!!.size, false)
                        }
                        if(iconBuf != null && iconBuf!!.isNotEmpty()){
                            communicationService.Trans_Ins(0xA1, iconBuf, 1, false)
                        }
                        if(distanceBuf != null && distanceBuf!!.isNotEmpty() ){
                            communicationService.Trans_Ins(0xA3, distanceBuf, distanceBuf!!.size, false)
                        }
                        if(limitSpeed != null && limitSpeed!!.isNotEmpty() ) {
                            communicationService.Trans_Ins(0xA4, limitSpeed, limitSpeed!!.size, false)
                        }
                        // Cleared after sending, so unchanged data is not sent again on every
                        // pass.
                        simp_navi_updated = false // 更新完成后重置标志位
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            YMLogUtils.writeLog(TAG, "write data error, message is ${e.message}" )
        }
    }

    override fun run() {
        // The base class run comes first; the encoder loop then holds this thread until isStop is
        // set or an exception occurs.
        super.run()
        // 循环从编码器取出h.264数据发给车机端
        writeSocketH264Data()
    }

    override fun onDestroy() {
        // isStop is set first, so the send loop and sendSocketH264Data stop before the codec is
        // released. A cancelled Timer cannot be scheduled again, so startLive cannot be called
        // again on this instance.
        isStop = true
        sendExitDisplay() // 销毁前发送命令告知车机退出MediaCodec投屏
        countTimer.cancel()
        sendTimer.cancel()
        liveCallBack = null
        // The display that draws into the encoder surface is released before the codec is stopped
        // and released.
        destroyVirtualDisplay()
        mediaCodec?.stop()
        mediaCodec?.release()
        // Unregistering and removing the listeners means no later display or command event reaches
        // this instance.
        displayManager?.unregisterDisplayListener(mDisplayListener)
        communicationService.removeRecvSpecialCmdListener(onRecvSpecialCmdListener)
    }

}
