/*
 * Runs a bound Android service that scans for one SPP Bluetooth device by MAC address, connects to
 * it through FscSppCentralApi, and streams queued byte packets to it. connectSPPBLE starts a
 * sender thread and registers TransparentDataPool listeners that fill a command queue and a capped
 * extend-data queue, then scans. The scan callbacks connect once the target MAC appears, and the
 * connect callbacks then replace them. The sender sends one packet at a time and blocks on two
 * semaphores, which are released by the library's progress and receive callbacks or by a 100 ms
 * watchdog timer after about two seconds. Connection results go to the caller's listener and to
 * the shared companion list, and on Android O and later a foreground notification is shown while
 * connected; release stops the thread, scan, connection, timer and listeners.
 */
package com.norronor.jianc.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.brinovia.common.bean.ConnectType
import com.brinovia.common.bean.FscDevice
import com.brinovia.spp.controler.FscSppCentralApi
import com.brinovia.spp.controler.FscSppCentralApiImp
import com.norronor.comunication.callback.TransparentDataPool
import com.norronor.jianc.R
import com.norronor.jianc.callback.SPPConnectListener
import com.norronor.lcomponent.BaseFun
import com.norronor.util.YMLogUtils
import debug.app.log.logDebug
import com.brinovia.spp.controler.SppCentralCallbacksAdapter
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Semaphore
import java.util.zip.CRC32

/**
 * Callers reach the instance through LocalBinder, call connectSPPBLE and later release;
 * onStartCommand only supplies the notification's title, icon and target activity.
 */
class JiancCommunicationService : Service() {
    private val TAG = JiancCommunicationService::class.java.simpleName

    /**
     * Scan start and the connect sequence are posted to the main thread through this handler.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private var appName: String? = null
    private var appIcon: Int = 0
    private var activityName: String? = null

    /**
     * Set false by connectSPPBLE and true by release; the sender loop exits once it is true.
     */
    private var isExit = false
    /**
     * Volatile, so a sender thread sees a newer assignment and leaves its loop.
     */
    @Volatile
    private var sendThread: Thread? = null

    private var isFindSppDevice = false       // 是不是已经找到设备了
    lateinit var mFscDevice: FscDevice       // 找到的MAC地址对应的信息体

    /**
     * Accumulates a CRC32 over every packet reported as sent through uiSendData; nothing shown
     * here resets it.
     */
    private var mSendCRC = CRC32()
    private var mReceiveCRC = CRC32()        // 发送和收到的校验码

    /**
     * Commands and their need-reply flags sit in two parallel queues, matched by position: the
     * n-th polled flag belongs to the n-th polled command.
     */
    private var sppSendCommandData: ConcurrentLinkedQueue<ByteArray> =
        ConcurrentLinkedQueue<ByteArray>() // 用于存放 SPP 需要发送的数据列表
    private var sppCommandNeedReplyData: ConcurrentLinkedQueue<Boolean> =
        ConcurrentLinkedQueue<Boolean>()
    private var sppSendExtendData: ConcurrentLinkedQueue<ByteArray> =
        ConcurrentLinkedQueue<ByteArray>() // 用于存放 SPP 需要发送的扩展指令数据列表

    /**
     * Starts with zero permits, so acquire blocks until a 100% progress report, a watchdog timeout
     * or release adds one.
     */
    private val sppSendProgressSem = Semaphore(0) // 用于 SPP 发送指令时等待
    /**
     * Gets a permit for each received packet, which ends a need-reply wait.
     */
    private val sppReceiveSem = Semaphore(0) // 用于 SPP 发送指令时等待

    private var sendSppTimer: Timer? = null
    /**
     * Counts of 100 ms watchdog ticks spent in the current receive or send wait; each resets to 0
     * when its wait ends.
     */
    private var sppReceiveWaitCount: Int = 0
    private var sppSendingWaitCount: Int = 0
    private var isNeedReceiveTimer = false
    private var isNeedSendingTimer = false
    /**
     * Used for log sizes: a 2560-byte packet is divided by 1000.0 and logged as "2.6KB".
     */
    private val decimalFormat = DecimalFormat("#.#") // 保留一位小数


    /**
     * At 100 ms per tick, 20 ticks means a stuck wait is forced open after about 2 seconds.
     */
    private val sppWaitCountMax = 20
    private var sppMAC = "" // 要连接的 SPP 的 MAC 地址
    /**
     * Guards connectSPPBLE against overlapping attempts; cleared on connect, disconnect, scan
     * stopped without a match, and release.
     */
    private var isConnecting = false // 是否正在连接



    private var sppListener: SPPConnectListener? = null
    private var deviceId: String? = null

    //region fsc lib
    private val sFscSppCentralApi: FscSppCentralApi by lazy { FscSppCentralApiImp.getInstance(this) }

    //endregion

    private fun loopSendFcsSppData() {
        // Single sender thread: it sends one item, then blocks until the send finishes (or the
        // wait times out) before taking the next. The command queue is always drained before any
        // extend data is sent, so commands take priority. A sender of an earlier connect leaves its
        // loop once a new one replaces it.
        Thread {
            while (isExit.not() && sendThread == Thread.currentThread()) {
                try {
                    if (sppSendCommandData.isNotEmpty()) { // 如果有之前需要发送的数据，继续轮询发送
                        // Data and flag are polled together, in the same order the listeners add
                        // them, to keep the pair matched.
                        val data = sppSendCommandData.poll()
                        val isNeedReceive = sppCommandNeedReplyData.poll()
                        YMLogUtils.writeLog(
                            TAG,
                            "start send command data: ${BaseFun.GetHexStringFromBytes(data)}, need reply is $isNeedReceive"
                        )

                        // Permits from packets or progress reports that came while no wait was
                        // pending are dropped, so the waits below end on this send's own.
                        sppSendProgressSem.drainPermits()
                        sppReceiveSem.drainPermits()
                        sFscSppCentralApi.send(data)
                        // Blocks this thread until the send finishes (and, when a reply is needed,
                        // until a packet arrives) or the watchdog resets the wait.
                        waitSendFinishAcquireSem(isNeedReceive)
                    } else if (sppSendExtendData.isNotEmpty()) { // 如果有需要发送的扩展指令数据，继续轮询发送
                        // Extend data never waits for a reply, only for send completion.
                        val data = sppSendExtendData.poll()
                        YMLogUtils.writeLog(
                            TAG, "start send extend data，size is ${decimalFormat.format(data.size / 1000.0)}KB"
                        )

                        sppSendProgressSem.drainPermits()
                        sFscSppCentralApi.send(data)
                        waitSendFinishAcquireSem(false)
                    }
                } catch (e: Exception) {
                    // An exception ends only the current item; the loop continues with the next
                    // one.
                    e.printStackTrace()
                    YMLogUtils.writeLog(TAG, "loopSendFcsSppData is error -> ${e.message}")
                }
            }
            YMLogUtils.writeLog(TAG, "loopSendFcsSppData while is finish")
        }.also { sendThread = it }.start()
    }


    //region callback
    /**
     * 释放定时器
     */
    private fun releaseSppSendTimer() {
        // Nulling the field lets startSppTimeOutTask create a fresh timer on the next connection.
        sendSppTimer?.let {
            it.purge()
            it.cancel()
            sendSppTimer = null
        }
    }

    /**
     * 重置接收等待
     */
    internal fun resetSppReceiveWait() {
        try {
            // Clearing the flag stops the watchdog counting, and the release wakes a sender
            // blocked in waitSendFinishAcquireSem.
            sppReceiveWaitCount = 0
            isNeedReceiveTimer = false
            sppReceiveSem.release()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * 重置发送等待
     */
    internal fun resetSppSendWait() {
        try {
            sppSendingWaitCount = 0
            isNeedSendingTimer = false
            sppSendProgressSem.release()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    private val mBinder: IBinder = LocalBinder()


    //清除回调信息
    private fun clearCallback() {
        // Removes every send listener, including those added by setTransparentData, so a reconnect
        // does not register them twice.
        TransparentDataPool.clearSendListeners()
    }

    //设置透传引擎
    private fun setTransparentData() {
        // Notify and command sends share one queue and are sent in arrival order; each listener
        // returns true after queuing.
        TransparentDataPool.addSendNotifyListener { data, cmdId, needReply ->
            YMLogUtils.writeLog(
                TAG, "transparent notify thread received data: ${BaseFun.GetHexStringFromBytes(data)}"
            )
            // The flag is queued before the data, so once the sender sees the data it can already
            // poll the matching flag.
            sppCommandNeedReplyData.add(needReply)
            sppSendCommandData.add(data)
            true
        }
        TransparentDataPool.addSendCommandListener { data, cmdId, needReply ->
            YMLogUtils.writeLog(
                TAG, "transparent command thread received data: ${BaseFun.GetHexStringFromBytes(data)}"
            )
            sppCommandNeedReplyData.add(needReply)
            sppSendCommandData.add(data)
            true
        }
        TransparentDataPool.addSendExtendListener { data, cmdId, needReply ->
            YMLogUtils.writeLog(
                TAG, "transparent extend thread received data，size is ${decimalFormat.format(data.size / 1000.0)}KB"
            )
            // At most five extend items are held; when five are already queued, the new data is
            // not added and the oldest queued item is removed.
            if (sppSendExtendData.size < 5) {
                sppSendExtendData.add(data)
            } else {
                sppSendExtendData.poll()
            }
            YMLogUtils.writeLog(TAG, "sppSendExtendData size is ${sppSendExtendData.size}")
            true
        }
    }

    //断开spp
    private fun sppDisconnect () {
        // Disconnects only when the library reports a live connection.
        if (sFscSppCentralApi.isConnected) {
            YMLogUtils.writeLog(TAG,"SPP DISCOUNT")
            sFscSppCentralApi.disconnect()
        }
    }

    private val mScanSppRunnable = Runnable { sFscSppCentralApi.startScan() } // 开始扫描的线程方法
    private fun sppStartScan() {
        // Removing any pending post first collapses repeated calls into one scan start, 50 ms
        // after the last call.
        mHandler.removeCallbacks(mScanSppRunnable)
        mHandler.postDelayed(mScanSppRunnable, 50)
    }

    @SuppressLint("MissingPermission")
    private fun sppStopScan() {
        try {
            sFscSppCentralApi.stopScan()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startConnectDevice() {

        // Runs on the main thread and replaces the scan callbacks registered by startScanDevice
        // with connection callbacks.
        mHandler.post {
            sFscSppCentralApi.setCallbacks(object : SppCentralCallbacksAdapter() {

                override fun otaProgressUpdate(name: String?, progress: Float, status: Int) {

                }

                override fun sendDataStatus(status: Int) {

                }

                override fun packetReceived(address: String, strValue: String, hexString: String, data: ByteArray) {
                    YMLogUtils.writeLog(TAG, "BLE packetReceived ${BaseFun.GetHexStringFromBytes(data)}")

                    // Each receive listener gets the raw bytes and their length, then the receive
                    // wait is released.
                    if (TransparentDataPool.receiveListeners.isNotEmpty()) {
                        val iter = TransparentDataPool.receiveListeners.iterator()
                        while (iter.hasNext()) {
                            iter.next().invoke(data, data.size)
                        }
                    }

                    resetSppReceiveWait()
                }

                override fun packetSend(address: String, strValue: String, data: ByteArray) {
                    YMLogUtils.writeLog(TAG, "BLE packetSend ${BaseFun.GetHexStringFromBytes(data)}")

                    // Every packet the library reports as sent is folded into the send CRC.
                    uiSendData(data)
                }

                override fun sendPacketProgress(address: String, percentage: Int, sendByte: ByteArray) {
                    YMLogUtils.writeLog(TAG,
                        "BLE sendPacketProgress percentage=$percentage =》current packet size is ${sendByte.size} B")
                    // Only the 100% report ends the send wait; lower percentages are just logged.
                    if (percentage == 100) {
                        resetSppSendWait()
                    }
                }

                override fun connectSuccess() {

                }

                override fun connectFailed() {

                }

                override fun sppPeripheralConnected(device: BluetoothDevice, connectType: ConnectType) {
                    isConnecting = false
                    YMLogUtils.writeLog(TAG,
                        "sppPeripheralConnected: connect success, MAC is $sppMAC")

                    // Order on connect: caller's listener, foreground notification, watchdog
                    // timer, then shared listeners.
                    sppListener?.onConnectSuccess(deviceId)
                    createNotificationChannel()
                    startSppTimeOutTask()
                    jiancConnectListeners.forEach {
                        it.onConnectSuccess(deviceId)
                    }
                }

                override fun sppPeripheralDisconnected(address: String?) {
                    isConnecting = false
                    YMLogUtils.writeLog(TAG,
                        "sppPeripheralDisconnected: disconnected")
                    sppListener?.onConnectFail(deviceId)
                    // Leaving foreground also clears notificationManager, so the next connection
                    // rebuilds the notification.
                    appStopForeground()
                    jiancConnectListeners.forEach {
                        YMLogUtils.writeLog(TAG,
                            "sppPeripheralDisconnected: disconnected onDisConnected execute")
                        it.onDisConnected(deviceId)
                    }
                }

            })

            // mFscDevice is lateinit and set only when the scan finds the target MAC, so this
            // check avoids reading it before assignment.
            if (::mFscDevice.isInitialized) {
                YMLogUtils.writeLog(TAG, "SPP start connect")
                sFscSppCentralApi.connect(mFscDevice.address)
            }

        }

    }

    /**
     * 启动一个定时任务用于检测同步阻塞是否发送死锁
     */
    internal fun startSppTimeOutTask() {
        // Only one timer runs; repeated connects reuse it until releaseSppSendTimer cancels it.
        if (sendSppTimer == null) {
            sendSppTimer = Timer()
            // First tick after 100 ms, then every 100 ms.
            sendSppTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // Example: if a send wait never sees 100% progress, the count rises by one per
                    // tick; at tick 20 resetSppSendWait frees the sender, and once the flag is
                    // false the count drops back to 0.
                    if (isNeedSendingTimer) {
                        sppSendingWaitCount += 1
                        if (sppSendingWaitCount >= sppWaitCountMax) {
                            resetSppSendWait()
                            YMLogUtils.writeLog(TAG, "等待结束，开始重置")
                        } else {
                            YMLogUtils.writeLog(TAG, "等待中$sppSendingWaitCount")
                        }
                    } else {
                        sppSendingWaitCount = 0
                    }

                    if (isNeedReceiveTimer) {
                        sppReceiveWaitCount += 1
                        if (sppReceiveWaitCount >= sppWaitCountMax) {
                            resetSppReceiveWait()
                        }
                    } else {
                        sppReceiveWaitCount = 0
                    }
                }
            }, 100, 100)
        }
    }
    //endregion

    //region send data
    private fun waitSendFinishAcquireSem(isNeedReceive: Boolean) {
        try {
            YMLogUtils.writeLog(TAG, "run in waitSendFinishAcquireSem")
            // The flag is raised before blocking so the watchdog starts counting this wait.
            isNeedSendingTimer = true
            sppSendProgressSem.acquire()
            if (isNeedReceive) {
                isNeedReceiveTimer = true
                // The receive wait starts only after send completion, so a need-reply command
                // holds the queue for both waits in turn.
                sppReceiveSem.acquire()
            }

            // Pauses 5 ms after the waits end before the loop takes the next item.
            Thread.sleep(5)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    fun uiSendData(data: ByteArray) {
        mSendCRC.update(data)
    }
    //endregion

    fun appStopForeground() {
        // Clearing the manager reopens the null check in createNotificationChannel.
        notificationManager = null
        stopForeground(true)
    }


    //生命周期
    override fun onBind(intent: Intent?): IBinder? {
        return mBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.also {
            // Falls back to the launcher icon when the extra is missing.
            appIcon = it.getIntExtra("AppIcon", R.mipmap.ic_launcher)
            appName = it.getStringExtra("AppName")
            activityName = it.getStringExtra("ActivityName")
        }
        return super.onStartCommand(intent, flags, startId)
    }

    //启动连接
    fun connectSPPBLE(deviceId: String, mac: String, sppListener: SPPConnectListener?) {
        YMLogUtils.writeLog(TAG, "connect device mac is $mac")
        // A call made while a connect is in progress is ignored, including its deviceId, MAC and
        // listener.
        if (isConnecting) {
            return
        }
        isConnecting = true
        isExit = false
        sppMAC = mac
        this.deviceId = deviceId
        this.sppListener = sppListener
        // Each accepted connect starts a new sender thread, which replaces the previous one;
        // release stops it through isExit.
        loopSendFcsSppData()
        // Clearing before adding keeps exactly one set of send listeners per connection.
        clearCallback()
        setTransparentData()
        // Reports onStartConnect, then scans; connecting follows from sppPeripheralFound.
        startScanDevice()
    }

    //释放
    fun release() {
        // Setting isExit first and then releasing both semaphores wakes a sender blocked in
        // acquire so it sees the flag and leaves its loop.
        isExit = true
        isConnecting = false
        isFindSppDevice = false
        sppStopScan()
        sppDisconnect()
        appStopForeground()
        // Queued data is dropped, not sent, on release.
        sppSendCommandData.clear()
        sppCommandNeedReplyData.clear()
        sppSendExtendData.clear()
        sppSendProgressSem.release()
        sppReceiveSem.release()
        releaseSppSendTimer()
        clearCallback()
    }

    private var notificationChannel: NotificationChannel? = null
    private var notificationManager: NotificationManager? = null
    var notifyServiceIsRunning = false
    /**
     * Notification id passed to startForeground.
     */
    private val NOTIFICATION_FOREGROUND = 3
    fun createNotificationChannel() {
        try {
            // Builds and shows the notification only once per connection; later calls do nothing
            // until appStopForeground clears the manager.
            if (notificationManager == null) {
                notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // Below Android O no channel, notification or foreground start is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationChannel =
                        NotificationChannel("channel_id_2", "SmartMeter", NotificationManager.IMPORTANCE_HIGH)
                    notificationChannel?.let {
                        notificationManager?.createNotificationChannel(it)
                    }
                    val notificationBuilder: Notification.Builder =
                        Notification.Builder(this, notificationChannel!!.id)
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.action = Intent.ACTION_MAIN
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    val pkg = application.packageName
                    // The activity is the "ActivityName" extra from onStartCommand, a full class
                    // name.
                    val cls = "${activityName}"
                    intent.component = ComponentName(pkg, cls)
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    // From Android S a PendingIntent must declare mutability, so FLAG_IMMUTABLE is
                    // added there.
                    val pendingIntent =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.getActivity(
                        application.applicationContext, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        } else {
                                PendingIntent.getActivity(
                                    application.applicationContext, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT)
                            }


                    // Tapping the notification opens the activity named by the ActivityName extra,
                    // bringing its task forward.
                    val notification = notificationBuilder
                        .setContentTitle(appName)
                        .setContentText(getString(R.string.FrontServiceTips))
                        .setAutoCancel(true)
                        .setShowWhen(true)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(appIcon)
                        .setContentIntent(pendingIntent)
                        .build()


                    //forground就无法取消了，就紧紧的占着一个位置

                    startForeground(NOTIFICATION_FOREGROUND, notification)
                }
            }

        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is caught here; other exceptions propagate to the
            // caller.
            e.printStackTrace()
        }
    }


    //region scan
    fun startScanDevice() {
        // These scan callbacks stay in place until startConnectDevice replaces them.
        sppListener?.onStartConnect(deviceId)
        sFscSppCentralApi.setCallbacks(object : SppCentralCallbacksAdapter() {
            override fun connectFailed() {

            }

            override fun connectSuccess() {

            }

            override fun otaProgressUpdate(name: String?, progress: Float, status: Int) {

            }

            override fun sendDataStatus(status: Int) {

            }

            override fun startScan() {
                super.startScan()
                YMLogUtils.writeLog(TAG, "startScan function")
            }

            override fun stopScan() {
                super.stopScan()
                // A stop without a match ends the attempt as a failure; a stop after a match only
                // resets the flag, since connecting is already under way.
                if (!isFindSppDevice) {
                    //还没有找到
                    isConnecting = false
                    sppListener?.onConnectFail(deviceId)
                    YMLogUtils.writeLog(TAG, "stopScan function, not found!")
                } else {
                    //停止是因为找到了
                    isFindSppDevice = false
                    YMLogUtils.writeLog(TAG, "stopScan function, found")
                }
            }

            override fun sppPeripheralFound(sppDevice: FscDevice, rssi: Int) {
                super.sppPeripheralFound(sppDevice, rssi)
                logDebug("sppPeripheralFound: 发现设备")
                // The flag makes only the first matching result count, even if the device is
                // reported again before the scan stops.
                if (!isFindSppDevice && sppDevice.address == sppMAC) { // 发现设备且 MAC 为目标MAC
                    isFindSppDevice = true
                    mFscDevice = sppDevice
                    // Stopping the scan triggers the stopScan callback above, which sees the found
                    // flag and resets it.
                    sppStopScan()

                    YMLogUtils.writeLog(
                        TAG, "sppPeripheralFound, find device is ${sppDevice.name} mac is ${sppDevice.address}"
                    )
                    startConnectDevice() //开始连接
                } else {
                    YMLogUtils.writeLog(TAG, "sppPeripheralFound, device is ${sppDevice.name}")
                }
            }
        })
        sppStartScan() //开始扫描
    }
    //endregion
    inner class LocalBinder : Binder() {
        val service: JiancCommunicationService
            get() = this@JiancCommunicationService
    }

    companion object {
        /**
         * Shared by the whole process rather than one service instance; notified of every connect
         * and disconnect.
         */
        val jiancConnectListeners = arrayListOf<SPPConnectListener>()
        fun removeJiancConnectListener(listener: SPPConnectListener) {
            if (jiancConnectListeners.contains(listener)) {
                jiancConnectListeners.remove(listener)
            }
        }
    }

    /**
     * Reads the library's live state rather than any flag kept by this service.
     */
    val sppConnected: Boolean
        get() = sFscSppCentralApi.isConnected
}
