/*
 * Manages one Bluetooth SPP (RFCOMM) link to a single device, driven by a queue of Request objects
 * for connecting, the encryption handshake, receiving, opening the AT engine and firmware upgrade.
 * pollRequest takes the next request and nextRequest(false) runs it; each step that finishes calls
 * nextRequest(true) to move on, and an empty queue registers the wrapper with the owning
 * FscSppCentralApiImp and reports the connection on the main thread. Reads run on an IO coroutine
 * kept in mOtaJob, which is either the general receive loop or the upgrade loop. Writes go through
 * chained send jobs so payloads leave in call order. Timeouts are Runnables posted on a
 * main-looper Handler and removed when the expected reply arrives, and release() tears down
 * queues, jobs, streams and the owner's maps.
 */
package com.brinovia.spp.bean

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.text.TextHelpers
import com.brinovia.common.bean.ConnectType
import com.brinovia.common.bean.Type
import com.brinovia.common.utils.bytesToHex
import com.brinovia.common.utils.getParam
import com.brinovia.common.utils.parsingVersion
import com.brinovia.common.utils.toHexString
import com.brinovia.encrypted.controler.FscEncryptApiImp
import com.brinovia.ota.bean.CmdStateT
import com.brinovia.ota.bean.DfuFileInfo
import com.brinovia.ota.bean.UpgradeHostOpcode
import com.brinovia.ota.utils.FileUtil
import com.brinovia.ota.utils.OtaUtils
import com.brinovia.ota.utils.TeaCode
import com.brinovia.ota.utils.XmodemUtils
import com.brinovia.spp.controler.FscSppCentralApiImp
import sdk.core.encrypt.api.EncryptApi
import sdk.core.log.LogPrinter
import sdk.core.ota.bean.ByteArrayHolder
import sdk.core.ota.bean.CmdFrame
import sdk.core.ota.bean.PacketTransport
import sdk.core.spp.binder.ByteArrayBinder
import sdk.core.spp.callback.SppCentralCallbacks
import app.bluetooth.spp.request.Request
import sdk.core.spp.service.OtaService
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.LinkedList
import java.util.NoSuchElementException
import java.util.Queue
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Equality and hashing use only the four constructor values. mConnectCallback is cast to
 * FscSppCentralApiImp in release, nextRequest and setSocket, so any other implementation fails
 * with a ClassCastException when that main-thread code runs.
 */
class BluetoothDeviceWrapper(
    val mAddress: String,
    val mDevice: BluetoothDevice,
    val mContext: Context,
    val mConnectCallback: ConnectCallback
) {
    /**
     * 连接超时任务
     */
    val mTimeOutRunnable = Runnable {
        // Posted for 6000 ms when an ENCRYPT request writes the password info. internalReceive
        // removes it on the first chunk that arrives while auth is still pending, so it fires only
        // if nothing came back in time.
        TextHelpers.logD("SPP mTimeOutRunnable => 连接超时断开连接")
        release()
        mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
    }

    /**
     * 打开AT引擎无回复超时任务
     */
    val mModifyTimeOutRunnable = Runnable {
        // Posted for 3000 ms by internalAt. Only the exact "$OK,Opened$" reply, received while the
        // current request is AT, removes it.
        release()
        TextHelpers.logD("SPP mModifyTimeOutRunnable 发送AT指令超过一段时间无回复断开连接")
        mFscSppCentralCallbacks.connectToModifyFail()
    }

    /**
     * ota更新超时任务
     */
    var mOtaTimeOutRunnable = Runnable {
        // Re-armed for 20000 ms after each upgrade frame is sent, and for 5000 ms after a resend.
        // It is posted with a 10 ms delay to end the upgrade quickly on ERROR_SEND or an
        // out-of-range length. release() removes it.
        release()
        mFscSppCentralCallbacks.otaProgressUpdate(mAddress, 0f, XmodemUtils.OTA_STATUS_FAILED)
    }
    /**
     * at命令超时任务
     */
    var mAtTimeOutRunnable = Runnable {
        // Posted for 6000 ms by internalVerifyOTA and removed by mOtaCallbacks once the module
        // model and version match. disconnect() already reports sppPeripheralDisconnected before
        // the AT failure status is sent.
        TextHelpers.logE("")
        disconnect()
        mFscSppCentralCallbacks.otaProgressUpdate(mAddress, 0f, XmodemUtils.OTA_STATUS_AT_FAILED)
    }

    var mOTAIng = false
    /**
     * Firmware image size in bytes for the framed upgrade, read from the decrypted file header. It
     * decides when the last DATA frame is sent and is the base for progress.
     */
    var length = 0
    /**
     * Last percentage reported. It is held at 99 during transfer, and only COMPLETE_IND reports
     * 100.
     */
    var progress = 0f

    /**
     * createSocket and setSocket replace the socket and its streams; closeStreams sets them back
     * to null.
     */
    var mBluetoothSocket: BluetoothSocket? = null
    var inputStream: InputStream? = null
    var mOutputStream: OutputStream? = null
    /**
     * Set in onServiceConnected. release() checks isInitialized so it never unbinds a service that
     * was never connected.
     */
    lateinit var mOtaService: OtaService
    /**
     * Module version parsed from an AT reply in the receive loop; internalVerifyOTA compares it
     * against the file's versionStart.
     */
    var mLocalVersion = 0
    /**
     * Result of OtaUtils.checkDfuFile. When it is null, both OTA entry points return without any
     * callback, and startOtaService does nothing.
     */
    var mDfuFileInfo: DfuFileInfo? = null
    /**
     * Image bytes sent in DATA frames, copied from offset 1024 of the decrypted file.
     */
    var mFirmware: ByteArray? = null

    /**
     * Set to true only when the framed in-app upgrade is chosen. It lets the OTA coroutine go on
     * into the frame exchange, and it makes release() skip unbinding the service.
     */
    var mOnWriteCallback = false
    /**
     * Coroutine of the CONNECT request; release() cancels it.
     */
    var mConnectionJob: Job? = null

    /**
     * Most recent send coroutine; each new send joins it first. It stays uninitialized until the
     * first write.
     */
    lateinit var mSendJob: Job
    /**
     * Current reader coroutine, either the receive loop or the upgrade loop. internalOTA cancels
     * it before starting its own reader.
     */
    var mOtaJob: Job? = null
    /**
     * Bound to the main looper, so every timeout Runnable and every update of the owner's maps
     * runs on the main thread.
     */
    val mHandler = Handler(Looper.getMainLooper())
    /**
     * Encrypted firmware file. It must be assigned before an OTA or VERIFY_OTA request runs,
     * otherwise reading it throws UninitializedPropertyAccessException.
     */
    lateinit var mFirmwareBytes: ByteArray
    /**
     * Start time used only to log how long connecting took.
     */
    var mCurrentTime = 0L
    var mLastTime = 0L

    // 请求队列
    private val mRequestQueue: Queue<Request> by lazy { LinkedList() }
    private val mOtaQueue: Queue<ByteArray> by lazy { LinkedList() }
    private val mBytesQueue: Queue<ByteArray> by lazy { LinkedList() }

    /**
     * AT commands sent one at a time: each reply received makes internalSendAtCommand send the
     * next one.
     */
    private val mAtCommandsQueue: Queue<String> by lazy { LinkedList() }

    /**
     * Command awaiting a reply. While it is null, received messages are not treated as AT replies.
     */
    var mCurrentATCommand: String? = null

    /**
     * Request being executed. When it is null, nextRequest treats the chain as finished and
     * reports the connection.
     */
    var mCurrentRequest: Request? = null

    /**
     * Every timeout and failure path calls this, so it must be set, through setSocket or by the
     * owner, before any request or timeout can run.
     */
    lateinit var mFscSppCentralCallbacks: SppCentralCallbacks

    /**
     * Installed by internalVerifyOTA. Once it is set, the receive loop forwards every chunk to it
     * as well.
     */
    lateinit var mOtaCallbacks: SppCentralCallbacks

    /**
     * When non-null, incoming data counts as authentication until mAuthData is stored. It is cast
     * to FscEncryptApiImp for verification.
     */
    var mFscEncryptApiImp: EncryptApi? = null
    /**
     * Written raw by the ENCRYPT request and must be non-null by then.
     */
    var mPasswordInfo: ByteArray? = null
    var mAuthData: ByteArray? = null
    /**
     * A MODIFY connection does not forward received data to
     * mFscSppCentralCallbacks.packetReceived.
     */
    var mConnectType: ConnectType = ConnectType.CONNECT

    /**
     * Chunk size the send job uses for each write to the output stream.
     */
    var mMaxPacketSize = 1024
    var mInitiative = true

    /**
     * Sent as the digit appended to the EnterDFU command: 1 when true, 0 when false.
     */
    var mEnterDfu = false

    /**
     * Raw buffer for one read in receiveCmdFrame; at most 512 bytes are parsed per call.
     */
    val mReadBuffer = ByteArray(512)
    /**
     * Copy of the last upgrade frame, kept for resending: a 2-byte big-endian length, then up to
     * 512 frame bytes, 514 in all.
     */
    val mCmdFrameError = ByteArray(514)
    /**
     * Parser state and collected frame bytes. It is created only on the framed-upgrade path, and
     * parseByte, resetParser and receiveCmdFrame all require it to be non-null.
     */
    var mCmdParser: ByteArrayHolder? = null
    /**
     * Opcode and length of the last decoded upgrade frame, read by the dispatch loop in
     * internalOTA.
     */
    var mCmdFrame: CmdFrame? = null
    /**
     * Set when a START_SYNC frame arrives; it keeps the inner dispatch loop running until the
     * upgrade ends or fails.
     */
    var mSync = false
    /**
     * Offset into mFirmware of the next byte to send; reset to 0 on START_SYNC.
     */
    var mSentBytes = 0
    /**
     * Read-only aliases of the fields above; mReceiveJob exposes whichever reader coroutine is
     * current.
     */
    val socket get() = mBluetoothSocket
    val fscCallbacks get() = mFscSppCentralCallbacks
    val address get() = mAddress
    val bluetoothDevice get() = mDevice
    val mReceiveJob get() = mOtaJob
    val handler get() = mHandler
    val atTimeOutRunnable get() = mAtTimeOutRunnable
    val modifyTimeOutRunnable get() = mModifyTimeOutRunnable
    /**
     * True only when a socket exists and reports itself connected.
     */
    val initialized get() = mBluetoothSocket?.isConnected == true
    val maxPacketSize get() = mMaxPacketSize
    /**
     * The isInitialized guard keeps this from throwing before the first write.
     */
    val sendPending get() = this::mSendJob.isInitialized && mSendJob.isActive
    val outputStream get() = mOutputStream
    val lastTime get() = mLastTime
    /**
     * Bound by startOtaService. Once the service connects, it takes over the upgrade for this
     * wrapper through startOta.
     */
    val otaServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            TextHelpers.logD("SPP onServiceConnected => 空中升级服务启动成功.")
            // Works only for a binder of type OtaService.LocalBinder, so the service must run in
            // the same process.
            mOtaService = (service as OtaService.LocalBinder).service
            mOtaService.startOta(this@BluetoothDeviceWrapper)
        }

        // Nothing is reset here, so mOtaService keeps its last value after the service
        // disconnects.
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    companion object {
        /**
         * 按字节反转十六进制字符串
         */
        @JvmStatic
        fun reverseHexString(wrapper: BluetoothDeviceWrapper, hexString: String): String {
            // Splits the string into 2-character pairs, parses each as base-16, reverses the byte
            // order and prints it back as uppercase hex. For example, "0A0B0C" becomes "0C0B0A",
            // which turns a little-endian field into one that toInt(16) reads correctly. Java's
            // formatter prints a negative Byte as its unsigned value, so 0xFF stays "FF". A
            // character that is not a hex digit throws NumberFormatException.
            val bytes = hexString.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            bytes.reverse()
            return bytes.joinToString("") { "%02X".format(it) }
        }

        /**
         * Decrypts the whole firmware file and binds OtaService with it. Upgrading then continues
         * in the service once otaServiceConnection is called back.
         */
        @JvmStatic
        fun startOtaService(wrapper: BluetoothDeviceWrapper) {
            // Logs whether the DFU info is missing, which is the case where nothing below runs.
            TextHelpers.logD("" + (wrapper.mDfuFileInfo == null))
            wrapper.mDfuFileInfo?.let {
                Intent(wrapper.mContext, OtaService::class.java).let { intent ->
                    val fileByte = TeaCode().brinovia_decryption(wrapper.mFirmwareBytes)
                    TextHelpers.logD("SPP  fileByte => " + fileByte.bytesToHex())
                    // The decrypted image goes to the service as a binder object inside the bundle
                    // extra, and the device model goes as a separate extra.
                    val bundle = Bundle()
                    bundle.putBinder("", ByteArrayBinder(fileByte))
                    intent.putExtra("bundle", bundle)
                    intent.putExtra("deviceModel", it.type_model)

                    // Binding uses the application context with BIND_AUTO_CREATE, so the service
                    // is created if needed; release() unbinds through the same context and
                    // connection.
                    TextHelpers.logD(
                        "SPP bindService: 启动服务 result => " + wrapper.mContext.applicationContext.bindService(
                            intent,
                            wrapper.otaServiceConnection,
                            Context.BIND_AUTO_CREATE
                        )
                    )
                }
            }
        }

        /**
         * Builds an unconnected RFCOMM socket for CUSTOM_SPP_UUID and stores it and its streams on
         * the wrapper. Callers must call connect() afterwards.
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun createSocket(wrapper: BluetoothDeviceWrapper) {
            if (FscSppCentralApiImp.CUSTOM_SPP_UUID.isNullOrBlank()) {
                FscSppCentralApiImp.CUSTOM_SPP_UUID = ""
            }
            val uuid = UUID.fromString(FscSppCentralApiImp.CUSTOM_SPP_UUID)
            // The insecure variant does not require an authenticated link key, so no pairing
            // confirmation is forced.
            val socket = wrapper.mDevice.createInsecureRfcommSocketToServiceRecord(uuid)
            wrapper.mBluetoothSocket = socket
            // 初始化输入输出流
            wrapper.inputStream = socket?.inputStream
            wrapper.mOutputStream = wrapper.mBluetoothSocket?.outputStream
        }
    }

    /**
     * 读取一段升级应答并解析出命令帧
     */
    fun receiveCmdFrame(wrapper: BluetoothDeviceWrapper) {
        // Does one blocking read of up to 512 bytes and feeds it byte by byte through parseByte.
        // It returns after the first complete frame, so any bytes after that frame in the same
        // read are dropped. A frame may also build up across several calls, because parser state
        // persists between them.
        try {
            val stream = wrapper.inputStream ?: return
            val read = stream.read(wrapper.mReadBuffer)
            // At end of stream it returns without touching the parser state.
            if (read == -1) {
                return
            }
            val bytes = ByteArray(read)
            System.arraycopy(wrapper.mReadBuffer, 0, bytes, 0, read)
            for (byte in bytes) {
                // Accepted bytes are appended to the parser buffer. A rejected byte restarts the
                // header search, so a frame has to arrive as one contiguous run.
                if (wrapper.parseByte(byte)) {
                    wrapper.mCmdParser!!.buffer[wrapper.mCmdParser!!.index++] = byte
                    // W4_PROCESS means "\r\n" was just seen. The opcode is buffer[2], the byte
                    // right after the two header bytes.
                    if (CmdStateT.CMD_PARSER_W4_PROCESS == wrapper.mCmdParser!!.state) {
                        wrapper.mCmdFrame!!.opcode = wrapper.mCmdParser!!.buffer[2]
                        // The length is taken from bytes 3 to 6 only when at least 15 bytes were
                        // collected; shorter frames keep the length the dispatch loop last set,
                        // which is 0 after each handled frame.
                        if (wrapper.mCmdParser!!.index >= 15) {
                            wrapper.mCmdFrame!!.length = TextHelpers.readUInt32(wrapper.mCmdParser!!.buffer, 3).toInt()
                            TextHelpers.readUInt32(wrapper.mCmdParser!!.buffer, 7)
                        }
                        // START_SYNC starts a transfer from scratch: syncing is switched on and
                        // the firmware offset goes back to 0.
                        if (wrapper.mCmdFrame!!.opcode.toInt() == UpgradeHostOpcode.UPGRADE_HOST_START_SYNC.value) {
                            wrapper.mSync = true
                            wrapper.mSentBytes = 0
                        }
                        // Resetting lets the next call start a new header search.
                        wrapper.resetParser()
                        return
                    }
                } else {
                    wrapper.resetParser()
                }
                // Drops a frame that reaches 320 bytes without its "\r\n" terminator.
                if (wrapper.mCmdParser!!.index >= 320) {
                    wrapper.resetParser()
                }
            }
        } catch (e: IOException) {
            // A read failure stops syncing, releases the link, reports the disconnection and then
            // reports OTA failure at the last progress value.
            e.printStackTrace()
            wrapper.mSync = false
            wrapper.disconnect()
            wrapper.mFscSppCentralCallbacks.otaProgressUpdate(
                wrapper.mDevice.address,
                wrapper.progress,
                XmodemUtils.OTA_STATUS_FAILED
            )
        }
    }

    /**
     * Header and terminator state machine. W4_HA wants 'F'; W4_HT wants 'S' and falls back to
     * W4_HA on anything else; W4_TR accepts any byte and moves on at '\r'; W4_TN moves to
     * W4_PROCESS on '\n' and otherwise back to W4_TR. For example, 'F','S',0x05,'\r','\n' moves
     * HA→HT→TR, then TR, TN, PROCESS, and all five bytes are accepted. A lone '\r' inside the
     * payload does not end the frame. It returns false in W4_PROCESS or when the parser is null.
     */
    fun parseByte(byte: Byte): Boolean {
        // A negative byte becomes a char above the ASCII range and so never matches any of the
        // four markers.
        val chReceived = byte.toInt().toChar()
        var accept = false
        when (mCmdParser?.state) {
            CmdStateT.CMD_PARSER_W4_HA -> {
                if ('F' == chReceived) {
                    mCmdParser?.state = CmdStateT.CMD_PARSER_W4_HT
                    accept = true
                }
            }

            CmdStateT.CMD_PARSER_W4_HT -> if ('S' == chReceived) {
                mCmdParser?.state = CmdStateT.CMD_PARSER_W4_TR
                accept = true
            } else {
                mCmdParser?.state = CmdStateT.CMD_PARSER_W4_HA
            }

            CmdStateT.CMD_PARSER_W4_TR -> {
                // 等待 '\r'
                if ('\r' == chReceived) {
                    mCmdParser?.state = CmdStateT.CMD_PARSER_W4_TN
                }
                accept = true
            }

            CmdStateT.CMD_PARSER_W4_TN -> {
                // 等待 '\n'
                if ('\n' == chReceived) {
                    mCmdParser?.state = CmdStateT.CMD_PARSER_W4_PROCESS
                } else {
                    mCmdParser?.state = CmdStateT.CMD_PARSER_W4_TR
                }
                accept = true
            }

            else -> {}
        }
        return accept
    }

    /**
     * Requires mCmdParser to be non-null; it starts a fresh search for the 'F' header.
     */
    fun resetParser() {
        mCmdParser!!.index = 0
        mCmdParser!!.state = CmdStateT.CMD_PARSER_W4_HA
    }

    /**
     * Tears down the link and may be called more than once. It unbinds the OTA service, removes
     * the upgrade timeout, cancels the connect and reader jobs, clears all queues and closes the
     * streams and socket. The other timeout Runnables stay posted.
     */
    fun release() {
        TextHelpers.logE("")
        // Unbinding is skipped on the framed-upgrade path and when the service never connected.
        // IllegalArgumentException, which is thrown when the connection is not bound, is caught.
        if (!mOnWriteCallback && this::mOtaService.isInitialized) {
            try {
                TextHelpers.logD("SPP unbindService => 注销服务")
                mContext.applicationContext.unbindService(otaServiceConnection)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        // Only the upgrade timeout is removed here.
        mHandler.removeCallbacks(mOtaTimeOutRunnable)
        mConnectionJob?.cancel()
        mCurrentRequest = null
        getAtCommandQueue().clear()
        mOtaQueue.clear()
        mBytesQueue.clear()
        getRequestQueue().clear()
        mOtaJob?.cancel()
        closeStreams()
        // The address is removed from the owner's maps on a later main-loop pass, not during this
        // call.
        mHandler.postDelayed({
            (mConnectCallback as FscSppCentralApiImp).let {
                it.deviceWrappers.remove(mAddress)
                it.connectedAddresses.remove(mAddress)
            }
        }, 0)

        mBluetoothSocket?.close()
    }

    /**
     * 组装升级帧（帧头、操作码、长度、数据、CRC、\r\n）并发送
     */
    @SuppressLint("MissingPermission")
    fun sendOtaPacket(bluetoothDeviceWrapper: BluetoothDeviceWrapper,
                      opcode: Byte,
                      data: ByteArray?,
                      length: Int) {
        // Frame layout: two header bytes, the opcode, a 2-byte big-endian data length, the data, a
        // 2-byte big-endian CRC and "\r\n", which is 7 bytes plus the data length. Data must be at
        // most 503 bytes so the frame fits in 512, and data must be non-null when length is
        // positive. For example, a 4-byte SYNC_REQ payload gives 9 bytes before the CRC and 13 in
        // all.
        val packet = ByteArray(512)
        var index = 0

        "".toByteArray().copyInto(packet, 0, 0, 2)
        index += 2

        // Opcode
        packet[index++] = opcode

        // Data Length
        packet[index++] = (length shr 8 and 0xFF).toByte()
        packet[index++] = (length and 0xFF).toByte()

        // Data
        if (length > 0) {
            // Only the first length bytes of data are copied.
            data!!.copyInto(packet, index, 0, length)
            index += length
        }

        // Calculate crc
        var crc = 0xFFFF
        // CRC-16 with polynomial 0x1021 and initial value 0xFFFF, processed MSB first with no
        // final XOR. It covers the header through the data, from packet[0] up to packet[index-1]
        // in order.
        var len = index
        while (len-- > 0) {
            // Only the low 16 bits are kept. Higher bits, including the sign extension of negative
            // bytes, only move further left and never reach bit 15, the only bit tested, or the
            // two bytes written.
            crc = crc xor (packet[index - len - 1].toInt() shl 8)
            var i = 0
            while (i < 8) {
                val temp = crc and 0x8000
                crc = crc shl 1
                if (temp != 0) {
                    crc = crc xor 0x1021
                }
                i++
            }
        }

        // crc
        packet[index++] = (crc shr 8 and 0xFF).toByte()
        packet[index++] = (crc and 0xFF).toByte()

        // Frame Footer (\r\n)
        "\r\n".toByteArray().copyInto(packet, index, 0, 2)
        index += 2


        // 保存本帧供重发：前两字节为帧长（高字节在前），帧长可达512
        bluetoothDeviceWrapper.mCmdFrameError[0] = (index shr 8).toByte()
        bluetoothDeviceWrapper.mCmdFrameError[1] = index.toByte()
        packet.copyInto(bluetoothDeviceWrapper.mCmdFrameError, 2, 0, index)
        val frame = packet.copyOf(index)

        // Pauses the calling thread for 5 ms up to API 27 and 3 ms on API 28–29, and not at all on
        // newer versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            Thread.sleep(5)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Thread.sleep(3)
        }
        // Writing goes through the send job, so this returns before the bytes are actually sent.
        bluetoothDeviceWrapper.write(frame)
    }

    /**
     * 异步接收数据
     */
    fun internalReceive() {
        // Reads on an IO coroutine until cancelled, end of stream or an IOException. Each read is
        // handled as one message and decoded as UTF-8, with no reassembly across reads.
        mOtaJob = GlobalScope.launch(Dispatchers.IO) {
            val readBuffer = ByteArray(1024)
            val stream = inputStream
            if (stream != null) {
                while (true) {
                    try {
                        // Checked before each blocking read, so cancelling stops the loop only
                        // once the current read returns.
                        if (!isActive) {
                            break
                        }
                        val byteCount = stream.read(readBuffer)
                        if (byteCount == -1) {
                            break
                        }
                        val data = readBuffer.copyOf(byteCount)
                        val startMsg = String(data, Charsets.UTF_8)
                        // Authentication phase, which lasts while an encryption API is set and no
                        // auth data is stored. Any chunk cancels the ENCRYPT timeout, and only a
                        // chunk containing "AUTH" is verified. Success stores the chunk and moves
                        // the queue on; failure releases the link and reports the disconnection.
                        // Nothing in this phase reaches packetReceived.
                        if (mFscEncryptApiImp != null && mAuthData == null) {
                            mHandler.removeCallbacks(mTimeOutRunnable)
                            if (startMsg.contains("AUTH")) {
                                if (!(mFscEncryptApiImp as FscEncryptApiImp).verifyAuth(data)) {
                                    TextHelpers.logD("")
                                    release()
                                    mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                                } else {
                                    mAuthData = data
                                    TextHelpers.logD("")
                                    nextRequest(true)
                                }
                            }
                        } else {
                            // MODIFY connections keep raw data from the main callback, while
                            // mOtaCallbacks, once set, always receives it.
                            if (mConnectType != ConnectType.MODIFY) {
                                mFscSppCentralCallbacks.packetReceived(mAddress, startMsg, data.bytesToHex(), data)
                            }
                            if (this@BluetoothDeviceWrapper::mOtaCallbacks.isInitialized) {
                                mOtaCallbacks.packetReceived(mAddress, startMsg, data.bytesToHex(), data)
                            }
                            // The exact engine-open reply moves the queue on only when the current
                            // request is AT.
                            if (startMsg == "\$OK,Opened\$") {
                                if (mCurrentRequest?.type == Type.AT) {
                                    mHandler.removeCallbacks(mModifyTimeOutRunnable)
                                    mFscSppCentralCallbacks.startATCommand()
                                    nextRequest(true)
                                }
                            } else {
                                // Any other message is treated as the reply to mCurrentATCommand.
                                // The third argument is 5 for a command without '=' and 6 for one
                                // with it. The fourth is 3 when the reply contains ERROR and 2
                                // otherwise. For a set command the parameter comes from the
                                // command itself; for a query it comes from the reply.
                                val command = mCurrentATCommand
                                if (command != null) {
                                    if (startMsg.contains("ERROR")) {
                                        if (!command.contains("=")) {
                                            mFscSppCentralCallbacks.atCommandCallBack(command, startMsg.getParam(), 5, 3)
                                        } else {
                                            mFscSppCentralCallbacks.atCommandCallBack(command, command.getParam(), 6, 3)
                                        }
                                    } else if (!command.contains("=")) {
                                        val param = startMsg.getParam()
                                        if (command == "" && param != null) {
                                            var version = 0
                                            // A version that fails to parse stores 0, which then
                                            // fails the versionStart check in internalVerifyOTA.
                                            try {
                                                version = Integer.parseInt(param.parsingVersion())
                                            } catch (e: Exception) {
                                                TextHelpers.logE("" + e)
                                            }
                                            mLocalVersion = version
                                        }
                                        TextHelpers.logE("" + mLocalVersion)
                                        mFscSppCentralCallbacks.atCommandCallBack(command, param, 5, 2)
                                    } else if (!command.contains("") && !command.contains("AT+ADDR=")) {
                                        mFscSppCentralCallbacks.atCommandCallBack(command, command.getParam(), 6, 2)
                                    } else {
                                        mFscSppCentralCallbacks.atCommandCallBack(command, command.getParam(), 6, 3)
                                    }
                                }
                                // Each such message sends the next queued AT command, so commands
                                // go out one per reply. An empty queue ends the session through
                                // endATCommand.
                                internalSendAtCommand()
                            }
                        }
                    } catch (e: IOException) {
                        // On a read failure the link is released, the disconnection is reported
                        // and this coroutine cancels itself and stops.
                        e.printStackTrace()
                        TextHelpers.logE(" IOException => " + e.message)
                        release()
                        mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                        cancel()
                        break
                    }
                }
            }
        }
        // Moves the queue on right after launching the reader, without waiting for any data.
        nextRequest(true)
    }

    /**
     * 上一个请求成功时取出下一个请求，否则执行当前请求
     */
    fun nextRequest(previousRequestSuccessful: Boolean) {
        // With true, it polls the next request; with false, it runs mCurrentRequest. pollRequest
        // calls back with false, and each request calls it with true once it completes. While
        // mCurrentRequest is null, nothing is polled, even with true: the connection is reported
        // at once.
        val request = mCurrentRequest
        if (request != null) {
            // A successful step hands off to pollRequest, which loads the next request and runs it
            // by calling back here with false.
            if (previousRequestSuccessful) {
                pollRequest()
            } else {
                when (request.type) {
                    Type.OTA -> {
                        internalOTA()
                    }

                    Type.VERIFY_OTA -> {
                        internalVerifyOTA()
                    }

                    // Writes the password info straight to the output stream on the calling
                    // thread, not through the send job. The queue moves on only when a valid AUTH
                    // reply arrives in the receive loop.
                    Type.ENCRYPT -> {
                        TextHelpers.logD("SPP internalSendEncrypt => 发送加密信息")
                        mHandler.postDelayed(mTimeOutRunnable, 6000)
                        TextHelpers.logD("SPP mSendPasswordInfo => " + mPasswordInfo!!.size)
                        mOutputStream?.write(mPasswordInfo)
                    }

                    Type.AT -> {
                        internalAt()
                    }

                    // Socket creation and the blocking connect run on an IO coroutine. A failure
                    // releases the link and reports the disconnection, which ends the chain.
                    Type.CONNECT -> {
                        mConnectionJob = GlobalScope.launch(Dispatchers.IO) {
                            // 建立RFCOMM连接后继续处理请求队列
                            try {
                                createSocket(this@BluetoothDeviceWrapper)
                                mBluetoothSocket?.connect()
                                nextRequest(true)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                release()
                                mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                            }
                        }
                    }

                    // release() clears the request queue, so the chain stops here.
                    Type.DISCONNECT -> {
                        TextHelpers.logD("SPP nextRequest => 手动断开连接")
                        release()
                        mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                    }

                    // Starts the reader, which moves the queue on itself.
                    Type.RECEIVE -> {
                        internalReceive()
                    }

                    else -> {
                        // Any other request type stops the chain without reporting anything.
                        return
                    }
                }
            }
        } else {
            // 没有待执行的请求时通知连接成功
            TextHelpers.logD("SPP nextRequest 连接时间为 => " + (System.currentTimeMillis() - mCurrentTime))
            mHandler.postDelayed({
                (mConnectCallback as FscSppCentralApiImp).let {
                    it.deviceWrappers[mAddress] = this
                    it.connectedAddresses.add(mAddress)
                }
                mFscSppCentralCallbacks.sppPeripheralConnected(mDevice, mConnectType)
            }, 0)
        }
    }

    /**
     * 取出下一个请求并执行
     */
    fun pollRequest() {
        // An empty queue yields null, which nextRequest(false) treats as finished. For example,
        // with the queue [CONNECT, RECEIVE]: CONNECT runs and calls nextRequest(true), then
        // RECEIVE runs and calls it again, the poll returns null, and the connection is reported.
        val request = try {
            getRequestQueue().remove()
        } catch (e: NoSuchElementException) {
            null
        }
        mCurrentRequest = request
        nextRequest(false)
    }

    /**
     * 进入DFU模式，并按模组应答完成升级数据传输
     */
    @SuppressLint("MissingPermission")
    fun internalOTA() {
        // The file is checked first. An invalid file returns silently, before EnterDFU is sent.
        mDfuFileInfo = OtaUtils.checkDfuFile(mFirmwareBytes)
        if (mDfuFileInfo == null) {
            return
        }
        // 接收任务（如带验证的OTA从其中调用至此）不再读取输入流，由升级任务独自读取
        mOtaJob?.cancel()
        // The upgrade reader first waits for the module-info reply to EnterDFU. It then either
        // hands the upgrade to OtaService or, for module types 80–89, continues in this same
        // coroutine into the framed command and response exchange.
        mOtaJob = GlobalScope.launch(Dispatchers.IO) {
            val data = ByteArray(512)
            val stream = inputStream
            if (stream != null) {
                // Stays true until the first reply has been handled. It decides whether a later
                // reply ends the job and whether a read failure is reported as an OTA failure.
                var first = true
                try {
                    while (isActive) {
                        val count = stream.read(data)
                        if (count == -1) {
                            break
                        }
                        val byteData = data.copyOf(count)
                        val startMsg = String(byteData, Charsets.UTF_8)
                        LogPrinter.print("" + startMsg)
                        // Replies of at least 15 characters carry module info and are also
                        // forwarded to packetReceived. Shorter replies skip the version and model
                        // checks.
                        if (startMsg.length >= 15 && startMsg.contains("")) {
                            mFscSppCentralCallbacks.packetReceived(
                                mAddress,
                                startMsg,
                                startMsg.toHexString(),
                                byteData
                            )
                            // Characters 3 to 6 hold the module version and characters 11 to 14
                            // the module type, both converted with FileUtil.stringToInt.
                            val moduleVersion = FileUtil.stringToInt(startMsg.substring(3, 7))
                            val firmwareVersion = mDfuFileInfo!!.versionStart
                            val moduleType = FileUtil.stringToInt(startMsg.substring(11, 15))
                            val typeAndModel = mDfuFileInfo!!.type_model
                            TextHelpers.logD("" + moduleVersion + "" + firmwareVersion + "" + moduleType + "" + typeAndModel)
                            // A module type that differs from the file's type_model ends the
                            // upgrade with VERIFY_MODEL_FAILED.
                            if (moduleType != typeAndModel) {
                                release()
                                mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                                mFscSppCentralCallbacks.otaProgressUpdate(
                                    mAddress,
                                    0f,
                                    XmodemUtils.OTA_STATUS_VERIFY_MODEL_FAILED
                                )
                                // After cancel(), continue goes back to the isActive check, which
                                // now ends the loop.
                                cancel()
                                continue
                            }
                            // For module types 80–89 the image size is a little-endian hex field
                            // in the decrypted header, reversed before parsing. The image starts
                            // at byte 1024, so the decrypted file must hold at least 1024 plus
                            // size bytes.
                            if (moduleType in 80..89) {
                                val decryptFirmByte = TeaCode().brinovia_decryption(mFirmwareBytes)
                                val sizeHex = decryptFirmByte.bytesToHex().substring(18, 30)
                                val size = reverseHexString(this@BluetoothDeviceWrapper, sizeHex.replace(" ", "")).toInt(16)
                                length = size
                                mFirmware = ByteArray(size)
                                System.arraycopy(decryptFirmByte, 1024, mFirmware!!, 0, size)
                                val header = mFirmware!!.bytesToHex().substring(0, 23)
                                // When the header check passes, the parser is created in its start
                                // state and the framed path is marked. break leaves the read loop
                                // without binding the service, and the frame exchange below
                                // begins. Otherwise the upgrade fails with
                                // VERIFY_APP_VERSION_FAILED.
                                if (FileUtil.hexToString(header.replace(" ", "")) == "") {
                                    mCmdParser = ByteArrayHolder()
                                    mCmdFrame = CmdFrame()
                                    mCmdParser!!.state = CmdStateT.CMD_PARSER_W4_HA
                                    mOnWriteCallback = true
                                    break
                                }
                                TextHelpers.logE("")
                                release()
                                mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                                mFscSppCentralCallbacks.otaProgressUpdate(
                                    mAddress,
                                    0f,
                                    XmodemUtils.OTA_STATUS_VERIFY_APP_VERSION_FAILED
                                )
                                cancel()
                                continue
                            }
                            // A module version below the file's versionStart rejects the upgrade.
                            if (moduleVersion < firmwareVersion) {
                                TextHelpers.logE("SPP internalOTA => App版本过低")
                                release()
                                mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                                mFscSppCentralCallbacks.otaProgressUpdate(
                                    mAddress,
                                    0f,
                                    XmodemUtils.OTA_STATUS_VERIFY_APP_VERSION_FAILED
                                )
                                cancel()
                                continue
                            }
                            // Only the first module-info reply starts an upgrade; any later one
                            // ends this job.
                            if (!first) {
                                return@launch
                            }
                            // When the file needs a reconnect, a child coroutine closes the
                            // socket, waits 3 s, opens and connects a new socket and then binds
                            // the service. If that fails, it reports FAILED and disconnects.
                            if (OtaUtils.needsReconnect(mFirmwareBytes)) {
                                TextHelpers.logE("")
                                // The outer loop still reads the old stream, whose socket is being
                                // closed here.
                                launch {
                                    // 重新连接后再启动升级服务
                                    try {
                                        mBluetoothSocket?.close()
                                        delay(3000)
                                        createSocket(this@BluetoothDeviceWrapper)
                                        mBluetoothSocket?.connect()
                                        startOtaService(this@BluetoothDeviceWrapper)
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                        mFscSppCentralCallbacks.otaProgressUpdate(mAddress, 0f, XmodemUtils.OTA_STATUS_FAILED)
                                        disconnect()
                                    }
                                }
                            } else {
                                TextHelpers.logE("")
                                startOtaService(this@BluetoothDeviceWrapper)
                            }
                        } else {
                            // A first reply shorter than 15 characters binds the service without
                            // the version and model checks.
                            if (!first) {
                                return@launch
                            }
                            startOtaService(this@BluetoothDeviceWrapper)
                        }
                        // Cleared after the first reply, so a later disconnect is left to the
                        // service or the reconnect child.
                        first = false
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    TextHelpers.logD("SPP interOTA 接收时断开连接2 IOException => " + e.message)
                    // 等待模组版本应答时断开则升级失败；之后由升级服务或重连处理
                    if (first) {
                        disconnect()
                        mFscSppCentralCallbacks.otaProgressUpdate(mAddress, 0f, XmodemUtils.OTA_STATUS_FAILED)
                    }
                }
            }
            // Only the framed path goes on past this point; otherwise the job ends once the read
            // loop exits.
            if (!mOnWriteCallback) {
                return@launch
            }
            // The outer loop waits for a frame that sets mSync. The inner loop then handles one
            // opcode at a time: it sends the reply frame and re-arms the 20 s timeout, and the
            // sequence goes START_SYNC, ABORT_CFM, SYNC_CFM, START_CFM, then DATA_BYTES_REQ
            // repeated, then the completion frames.
            while (isActive) {
                receiveCmdFrame(this@BluetoothDeviceWrapper)
                while (mSync && isActive) {
                    val opcode = mCmdFrame!!.opcode.toInt()
                    when (opcode) {
                        // A sync start is answered with an abort request, so the module begins
                        // from a clean state.
                        UpgradeHostOpcode.UPGRADE_HOST_START_SYNC.value -> {
                            mHandler.removeCallbacks(mOtaTimeOutRunnable)
                            sendOtaPacket(
                                this@BluetoothDeviceWrapper,
                                UpgradeHostOpcode.UPGRADE_HOST_ABORT_REQ.value.toByte(),
                                null,
                                0
                            )
                            mHandler.postDelayed(mOtaTimeOutRunnable, 20000)
                            mFscSppCentralCallbacks.otaProgressUpdate(mAddress, 0f, XmodemUtils.OTA_STATUS_BEGIN)
                        }

                        UpgradeHostOpcode.UPGRADE_HOST_ABORT_CFM.value -> {
                            mHandler.removeCallbacks(mOtaTimeOutRunnable)
                            // The sync payload is the four bytes 1, 2, 3, 4.
                            val syncData = ByteArray(4) { (it + 1).toByte() }
                            sendOtaPacket(
                                this@BluetoothDeviceWrapper,
                                UpgradeHostOpcode.UPGRADE_HOST_SYNC_REQ.value.toByte(),
                                syncData,
                                4
                            )
                            mHandler.postDelayed(mOtaTimeOutRunnable, 20000)
                        }

                        UpgradeHostOpcode.UPGRADE_HOST_SYNC_CFM.value -> {
                            mHandler.removeCallbacks(mOtaTimeOutRunnable)
                            sendOtaPacket(
                                this@BluetoothDeviceWrapper,
                                UpgradeHostOpcode.UPGRADE_HOST_START_REQ.value.toByte(),
                                null,
                                0
                            )
                            mHandler.postDelayed(mOtaTimeOutRunnable, 20000)
                        }

                        UpgradeHostOpcode.UPGRADE_HOST_START_CFM.value -> {
                            mHandler.removeCallbacks(mOtaTimeOutRunnable)
                            sendOtaPacket(
                                this@BluetoothDeviceWrapper,
                                UpgradeHostOpcode.UPGRADE_HOST_START_DATA_REQ.value.toByte(),
                                null,
                                0
                            )
                            mHandler.postDelayed(mOtaTimeOutRunnable, 20000)
                        }

                        UpgradeHostOpcode.UPGRADE_HOST_DATA_BYTES_REQ.value -> {
                            mHandler.removeCallbacks(mOtaTimeOutRunnable)
                            // The module asks for a number of bytes. For example, with length
                            // 1000, mSentBytes 0 and 256 requested, the frame carries flag 0 and
                            // 256 bytes, and progress becomes 256/10 = 25.6.
                            val requested = mCmdFrame!!.length
                            // 单帧数据须能放入512字节的发送帧（帧头、操作码、长度、标志、CRC与\r\n共10字节）
                            if (requested < 0 || requested > 512 - 10) {
                                mSync = false
                                mHandler.postDelayed(mOtaTimeOutRunnable, 10)
                            } else {
                                val packetTransport = PacketTransport()
                                // The last chunk is clamped to what remains. For example, with
                                // mSentBytes 900, 256 requested and length 1000, moreData becomes
                                // 1 and the chunk becomes 100 bytes.
                                if (mSentBytes + mCmdFrame!!.length < length) {
                                    packetTransport.moreData = 0
                                } else if (mSentBytes + mCmdFrame!!.length >= length) {
                                    packetTransport.moreData = 1
                                    mCmdFrame!!.length = length - mSentBytes
                                }
                                // The range runs from mSentBytes up to the possibly clamped
                                // length, so it never passes the end of the image.
                                packetTransport.data = mFirmware!!.copyOfRange(mSentBytes, mSentBytes + mCmdFrame!!.length)
                                val flag = ByteArray(1)
                                if (packetTransport.moreData == 0) {
                                    flag[0] = 0
                                } else {
                                    flag[0] = 1
                                }
                                // The payload is a one-byte flag, 1 on the last chunk, followed by
                                // the chunk.
                                val payload = ByteArray(packetTransport.data.size + 1)
                                System.arraycopy(flag, 0, payload, 0, 1)
                                System.arraycopy(packetTransport.data, 0, payload, 1, packetTransport.data.size)
                                // The offset moves on before sending; a later ERROR_RECEIVE
                                // resends the stored frame instead of rebuilding it.
                                mSentBytes += mCmdFrame!!.length
                                sendOtaPacket(
                                    this@BluetoothDeviceWrapper,
                                    UpgradeHostOpcode.UPGRADE_HOST_DATA.value.toByte(),
                                    payload,
                                    mCmdFrame!!.length + 1
                                )
                                // After the last chunk, a validity-check request follows 100 ms
                                // later.
                                if (packetTransport.moreData > 0) {
                                    delay(100)
                                    sendOtaPacket(
                                        this@BluetoothDeviceWrapper,
                                        UpgradeHostOpcode.UPGRADE_HOST_IS_CSR_VALID_DONE_REQ.value.toByte(),
                                        null,
                                        0
                                    )
                                }
                                mHandler.postDelayed(mOtaTimeOutRunnable, 20000)
                                // Progress is the share of the image sent. It is capped at 99: the
                                // clamped example above gives 1000/10 = 100, which is reported as
                                // 99.
                                val percent = mSentBytes / (length / 100f)
                                if (percent != progress) {
                                    progress = percent
                                    if (percent >= 99f) {
                                        progress = 99f
                                    }
                                    mFscSppCentralCallbacks.otaProgressUpdate(
                                        mAddress,
                                        progress,
                                        XmodemUtils.OTA_STATUS_PROCESSING
                                    )
                                }
                            }
                        }

                        // The transfer is acknowledged and the module restarts. The socket is then
                        // reopened up to three times, 3 s apart. The 20 s timeout is not re-armed
                        // during this, and a third failure reports FAILED and disconnects.
                        UpgradeHostOpcode.UPGRADE_HOST_TRANSFER_COMPLETE_IND.value -> {
                            mHandler.removeCallbacks(mOtaTimeOutRunnable)
                            sendOtaPacket(
                                this@BluetoothDeviceWrapper,
                                UpgradeHostOpcode.UPGRADE_HOST_TRANSFER_COMPLETE_RES.value.toByte(),
                                byteArrayOf(0),
                                1
                            )
                            // 模组重启后最多尝试三次重新连接
                            try {
                                // The acknowledgement goes through the send job, so it gets 200 ms
                                // to leave before the socket is closed.
                                delay(200)
                                if (mBluetoothSocket?.isConnected == true) {
                                    mBluetoothSocket?.close()
                                    delay(3000)
                                }
                                // receiveCmdFrame reads wrapper.inputStream afresh on every call,
                                // so after a reconnect it reads from the new socket.
                                createSocket(this@BluetoothDeviceWrapper)
                                TextHelpers.logD("SPP internalOTABT1038 第一次进行断开重连.")
                                mBluetoothSocket?.connect()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                try {
                                    delay(3000)
                                    createSocket(this@BluetoothDeviceWrapper)
                                    TextHelpers.logD("SPP internalOTABT1038 第二次进行断开重连.")
                                    mBluetoothSocket?.connect()
                                } catch (retryError: IOException) {
                                    retryError.printStackTrace()
                                    try {
                                        delay(3000)
                                        createSocket(this@BluetoothDeviceWrapper)
                                        mBluetoothSocket?.connect()
                                    } catch (lastError: IOException) {
                                        lastError.printStackTrace()
                                        TextHelpers.logE("SPP internalOTABT1038 => 升级失败断开连接.")
                                        mFscSppCentralCallbacks.otaProgressUpdate(
                                            mAddress,
                                            progress,
                                            XmodemUtils.OTA_STATUS_FAILED
                                        )
                                        disconnect()
                                    }
                                }
                            }
                        }

                        // A transfer confirmation is answered with an in-progress response
                        // carrying one zero byte.
                        UpgradeHostOpcode.UPGRADE_HOST_TRANSFER_COMPLETE_CFM.value -> {
                            mHandler.removeCallbacks(mOtaTimeOutRunnable)
                            sendOtaPacket(
                                this@BluetoothDeviceWrapper,
                                UpgradeHostOpcode.UPGRADE_HOST_IN_PROGRESS_RES.value.toByte(),
                                byteArrayOf(0),
                                1
                            )
                            mHandler.postDelayed(mOtaTimeOutRunnable, 20000)
                        }

                        // A commit request is confirmed with one zero byte.
                        UpgradeHostOpcode.UPGRADE_HOST_COMMIT_REQ.value -> {
                            mHandler.removeCallbacks(mOtaTimeOutRunnable)
                            sendOtaPacket(
                                this@BluetoothDeviceWrapper,
                                UpgradeHostOpcode.UPGRADE_HOST_COMMIT_CFM.value.toByte(),
                                byteArrayOf(0),
                                1
                            )
                            mHandler.postDelayed(mOtaTimeOutRunnable, 20000)
                        }

                        // Upgrade finished: syncing stops, 100 and FINISH are reported, and this
                        // job cancels itself, which ends both loops. The socket stays open.
                        UpgradeHostOpcode.UPGRADE_HOST_COMPLETE_IND.value -> {
                            mHandler.removeCallbacks(mOtaTimeOutRunnable)
                            mSync = false
                            delay(100)
                            mFscSppCentralCallbacks.otaProgressUpdate(mAddress, 100f, XmodemUtils.OTA_STATUS_FINISH)
                            // mOtaJob is this coroutine, so cancelling it stops the loops at their
                            // next isActive check.
                            mOtaJob?.cancel()
                        }

                        UpgradeHostOpcode.UPGRADE_HOST_ERROR_RECEIVE.value -> {
                            // 重发上一帧
                            val lastFrame = mCmdFrameError
                            // The length is decoded from the first two saved bytes, high byte
                            // first; for example 0x01, 0x00 gives 256.
                            val lastLength = ((lastFrame[0].toInt() and 0xFF) shl 8) or (lastFrame[1].toInt() and 0xFF)
                            if (lastLength > 0) {
                                val resend = ByteArray(lastLength)
                                System.arraycopy(lastFrame, 2, resend, 0, lastLength)
                                // The stored frame is written unchanged, so its CRC still matches,
                                // and the timeout is re-armed for 5 s.
                                write(resend)
                                mHandler.postDelayed(mOtaTimeOutRunnable, 5000)
                            }
                        }

                        // A send error from the module ends syncing and fails through the timeout
                        // 10 ms later.
                        UpgradeHostOpcode.UPGRADE_HOST_ERROR_SEND.value -> {
                            mSync = false
                            mHandler.postDelayed(mOtaTimeOutRunnable, 10)
                        }
                    }
                    // The opcode and length are cleared so a stale frame is not handled twice. If
                    // a read ends without a complete frame, the loop reads again.
                    if (mSync) {
                        mCmdFrame!!.opcode = 0
                        mCmdFrame!!.length = 0
                        receiveCmdFrame(this@BluetoothDeviceWrapper)
                    }
                }
            }
        }
        // Sent through the send job after the reader is launched; the reader handles the module's
        // reply.
        write(("EnterDFU" + (if (mEnterDfu) 1 else 0)).toByteArray())
    }

    /**
     * 带验证的OTA：校验固件后先打开AT引擎
     */
    private fun internalVerifyOTA() {
        // Checks the file and installs mOtaCallbacks, which watches every received chunk, then
        // opens the AT engine under the 3 s engine timeout and the 6 s AT timeout. When a chunk
        // contains the model name and mLocalVersion, set from AT replies, has reached
        // versionStart, internalOTA starts.
        TextHelpers.logE("SPP internalVerifyOTA 开始带验证的OTA升级")
        mDfuFileInfo = OtaUtils.checkDfuFile(mFirmwareBytes)
        if (mDfuFileInfo == null) {
            return
        }
        val modelName = OtaUtils.getModelName(mDfuFileInfo!!.type_model)
        val versionStart = mDfuFileInfo!!.versionStart

        // The callback runs on the receive coroutine. internalOTA cancels that coroutine as its
        // reader and takes the stream over.
        mOtaCallbacks = object : SppCentralCallbacks {
            override fun packetReceived(address: String, strValue: String, hexString: String, rawValue: ByteArray) {
                // 模组型号与版本满足固件要求时开始升级
                if (strValue.contains(modelName) && mLocalVersion >= versionStart) {
                    mHandler.removeCallbacks(mAtTimeOutRunnable)
                    internalOTA()
                }
            }
        }
        // The AT timeout is posted before the engine-open command is written.
        mHandler.postDelayed(mAtTimeOutRunnable, 6000)
        internalAt()
    }

    fun internalAt() {
        // Arms the 3 s engine timeout and writes the engine-open command. The receive loop handles
        // the "$OK,Opened$" reply.
        TextHelpers.logD("SPP internalAt => 发送OpenFscAtEngine")
        mHandler.postDelayed(mModifyTimeOutRunnable, 3000)
        write("".toByteArray())
    }

    /**
     * 发送at指令
     */
    fun internalSendAtCommand() {
        // Takes the next queued command; an empty queue yields null and ends the AT session.
        val atCommand: String? = try {
            getAtCommandQueue().remove()
        } catch (e: NoSuchElementException) {
            null
        }
        mCurrentATCommand = atCommand

        if (atCommand != null) {
            TextHelpers.logD("SPP internalSendATCommand => $atCommand")
            // Blocks the calling thread, normally the receive coroutine, for 100 ms before each
            // command, which is sent with "\r\n" appended.
            Thread.sleep(100)
            write((atCommand + "\r\n").toByteArray())
        } else {
            mFscSppCentralCallbacks.endATCommand()
        }
    }


    /**
     * 关闭输入输出流
     */
    fun closeStreams(): Boolean {
        // Closes the input stream, the output stream and the socket in that order, setting each
        // field to null. An exception stops the remaining closes and returns false, leaving the
        // later fields as they were.
        return try {
            inputStream?.close()
            inputStream = null
            mOutputStream?.close()
            mOutputStream = null
            mBluetoothSocket?.close()
            mBluetoothSocket = null

            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 通过发送任务写入数据
     */
    fun write(bytes: ByteArray) {
        // Bytes are dropped without error when there is no output stream or the socket is not
        // connected. Otherwise they are wrapped in a stream and handed to a new send job.
        mOutputStream?.run {
            if (mBluetoothSocket?.isConnected == true) {
                bytes.inputStream().run {
                    startSendJob(this)
                }
            }
        }
    }

    /**
     * 上一个发送任务仍在执行时，新任务等它结束后再发送
     */
    fun startSendJob(inputStream: InputStream): Boolean {
        // Each job joins the one before it, so payloads go out in call order even though every
        // call returns at once. It always returns true, even when the write later fails.
        val previous = if (this::mSendJob.isInitialized) mSendJob else null
        mSendJob = GlobalScope.launch(Dispatchers.IO) {
            previous?.join()
            // A 2500-byte payload, for example, is written in chunks of 1024, 1024 and 452 bytes.
            val buffer = ByteArray(mMaxPacketSize)
            try {
                while (true) {
                    // The output stream is looked up at write time, so queued data goes to
                    // whichever stream is current then, and it is skipped if the streams were
                    // closed. An IOException is only printed, and the next job still runs.
                    val count = inputStream.read(buffer)
                    if (count == -1) {
                        break
                    }
                    mOutputStream?.write(buffer, 0, count)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return true
    }

    /**
     * Adopts a socket that is already connected, starts the reader and then, on the main thread,
     * registers the wrapper and reports the connection. The stream getters may throw IOException.
     */
    @Throws(IOException::class)
    fun setSocket(
        socket: BluetoothSocket,
        fscSppCentralCallbacks: SppCentralCallbacks
    ) {
        mBluetoothSocket = socket
        mFscSppCentralCallbacks = fscSppCentralCallbacks
        inputStream = socket.inputStream
        mOutputStream = socket.outputStream
        // internalReceive also calls nextRequest(true), so queued requests start right away.
        internalReceive()
        // The registration mirrors the end of nextRequest.
        mHandler.post {
            (mConnectCallback as FscSppCentralApiImp).let {
                it.deviceWrappers[mAddress] = this
                it.connectedAddresses.add(mAddress)
            }
            TextHelpers.logD("SPP setSocket sppPeripheralConnected => Spp连接成功")
            fscSppCentralCallbacks.sppPeripheralConnected(mDevice, mConnectType)
        }
    }

    /**
     * 入队连接请求
     */
    fun enqueueConnect() {
        // Only adds the request; the chain starts when nextRequest runs.
        val request = Request(Type.CONNECT)
        getRequestQueue().add(request)
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        // Requires mFscSppCentralCallbacks to be set.
        TextHelpers.logD("SPP disconnect => 调用断开连接")
        release()
        mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
    }

    /**
     * Shared with the owner, which adds commands or requests to these queues.
     */
    fun getAtCommandQueue(): Queue<String> {
        return mAtCommandsQueue
    }

    fun getRequestQueue(): Queue<Request> {
        return mRequestQueue
    }

    /**
     * Only the constructor values are compared; sockets, queues and jobs are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BluetoothDeviceWrapper) return false

        return mAddress == other.mAddress &&
                mDevice == other.mDevice &&
                mContext == other.mContext &&
                mConnectCallback == other.mConnectCallback
    }

    /**
     * Combines the same four values as equals, so equal wrappers hash alike.
     */
    override fun hashCode(): Int {
        var result = mAddress.hashCode()
        result = 31 * result + mDevice.hashCode()
        result = 31 * result + mContext.hashCode()
        result = 31 * result + mConnectCallback.hashCode()
        return result
    }

    override fun toString(): String {
        return "BluetoothDeviceWrapper(mAddress=$mAddress, mDevice=$mDevice, mContext=$mContext, mConnectCallback=$mConnectCallback)"
    }

    /**
     * Declares no members. Every instance passed to this class is cast to FscSppCentralApiImp.
     */
    interface ConnectCallback {}
}
