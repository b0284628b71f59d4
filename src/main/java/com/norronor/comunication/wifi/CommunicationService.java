/*
 * Runs a bound Android service that wraps each command in a frame (four 0xFE bytes, a command
 * byte, a two-byte length, a length-check byte, the payload and a checksum) and sends it over a
 * Wi-Fi TCP client, a BLE link split into MTU-sized writes, or the transparent-data listeners in
 * TransparentDataPool. After sending, a command waits on recvSemaphore until a reply arrives or it
 * times out. Bytes from every transport pass through handleRecvData into parseRecvData. That
 * method buffers them in recvBuff, finds and checks complete frames, and records the reply in
 * responseReceived, Len and lastError before releasing the semaphore. A 100 ms timer task counts
 * waitCounter while waitingResponse is set and releases the semaphore on timeout, so a waiting
 * sender always wakes. Callers must bind, call connectToWifi or connectToBle, and then use
 * Trans_Ins and its variants; onDestroy wakes any sender still waiting and releases both
 * transports.
 */
package com.norronor.comunication.wifi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.norronor.common.DeviceConfig;
import com.norronor.common.ParamSettings;
import com.norronor.comunication.ble.BluetoothOperator;
import com.norronor.comunication.callback.BleConnectListener;
import com.norronor.comunication.callback.NetworkConnectListener;
import com.norronor.comunication.callback.TransparentDataPool;
import com.norronor.lcomponent.BaseFun;
import com.norronor.library_amap.R;
import com.norronor.util.YMLogUtils;

import app.wifi.tcp.WifiTcpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class CommunicationService extends Service {

    /**
     * Size of recvBuff, 10240 bytes. A frame whose declared length plus 9 exceeds it is never
     * accepted; the parser drops it one byte at a time.
     */
    public static final int buffer_max_length = 1024 * 10;
    public static final int buffer_30_length = 30;
    public static final int Cmd_BTCtrol = 0xFA;
    /**
     * Values of commMode. Each send sets commMode, and each receive callback passes data on only
     * when commMode names its own transport.
     */
    public static final int COMM_TYPE_BLUETOOTH = 1;
    public static final int COMM_TYPE_NET = 2;
    public static final int COMM_TYPE_TRANSPARENT_DATA = 3;
    /**
     * Values held in lastError. A 0x34 reply frame can also store any device error code from 0 to
     * 255 there.
     */
    public static final int Err_Critical = 0xF0;
    public static final int Err_Disconnected = 0xFE;
    public static final int Err_NoError = 0;
    public static final int Err_Timeout = 0xFF;
    public static final boolean BluetoothConnect_Enabled = true;
    public static final boolean WifiConnect_Enabled = true;
    /**
     * Starts at 0, which matches no transport, so the receive callbacks discard all incoming bytes
     * until the first send picks a mode.
     */
    public int commMode = 0;
    /**
     * Values that Ins_End restores into retryCount and timeout after each command. Only the
     * ForAllInstances scope of setRetryMax or setTimeout changes them.
     */
    public int defaultRetryCount = 3;
    public int defaultTimeout = 20;
    /**
     * Set only by onDestroy. Once set, both connection-state getters report false, and a sender
     * woken from recvSemaphore returns -1 with Err_Disconnected.
     */
    public boolean destroyed = false;
    /**
     * Set true only when a 0x32 or 0x33 frame is parsed. A sender returns Len only if this is true
     * after it wakes.
     */
    public boolean responseReceived;
    /**
     * Filled from onStartCommand extras and used only when createNotificationChannel builds the
     * foreground notification.
     */
    public String appName;
    public String activityName;
    public int iconResId;
    public BluetoothOperator bluetoothOper;
    public WifiTcpClient networkOperator;
    /**
     * List passed to every BluetoothOperator that connectToBle creates; the Wi-Fi list below is
     * passed to each WifiTcpClient in the same way.
     */
    public List<BleConnectListener> bleCallbackListeners = new ArrayList<>();
    public NotificationChannel notificationChannel;
    public NotificationManager notificationManager;
    public List<NetworkConnectListener> networkCallbackListeners = new ArrayList<>();

    /**
     * Has no permits at first. A sender blocks on it after writing a frame. It is released by
     * parseRecvData after a 0x32, 0x33 or 0x34 frame, by tickTask on timeout, and by onDestroy.
     * Senders drain leftover permits before each attempt.
     */
    public Semaphore recvSemaphore = new Semaphore(0);
    /**
     * Bytes 0 to recvLength-1 are buffered input that has not yet been parsed. Bytes past
     * recvLength are stale leftovers of earlier shifts.
     */
    public byte[] recvBuff = new byte[buffer_max_length];
    /**
     * Receives the payload of every frame whose command is not 0x32, 0x33 or 0x34, so that it can
     * be handed to the special-command listeners.
     */
    public byte[] retBuffer_30 = new byte[buffer_max_length];

    public int lastError;
    public int recvLength = 0;
    // Held while received bytes are parsed and while a send clears them, so a send on another
    // thread can't empty the buffer between a chunk's copy and its parse and lose a whole frame.
    private final Object recvLock = new Object();
    /**
     * Array supplied by the caller through setRet_buffer. When it is null, a 0x32/0x33 payload is
     * not kept, but Len is still set.
     */
    public byte[] ret_buffer = null;
    /**
     * Payload length of the last 0x32/0x33 reply. The send methods return it on success, so an
     * empty reply returns 0, the same value as a send that does not wait.
     */
    public int Len = 0;

    /**
     * Remembered so that releaseWifi and releaseBle remove only the listener their own connect
     * call added.
     */
    public NetworkConnectListener networkListener_;
    public BleConnectListener bleListener_;
    public Timer timer = new Timer();
    /**
     * Runs every 100 ms once onCreate schedules it. With timeout 20, the 20th tick after
     * waitingResponse is set clears the flag, sets Err_Timeout and releases the semaphore, about 2
     * s after the send. A positive frameFlowCounter drops by one per tick, and frame_handled_id is
     * cleared when it reaches zero.
     */
    public TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {

            if (waitingResponse) {
                waitCounter++;
                // Clears waitingResponse here so that later ticks stop counting until the next
                // send sets it again.
                if (waitCounter >= timeout) {
                    waitCounter = 0;
                    responseReceived = false;
                    lastError = Err_Timeout;
                    waitingResponse = false;
                    YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "send data wait result timed out!");
                    // Wakes the sender blocked in recvSemaphore.acquire. The sender sees
                    // Err_Timeout and retries if it has attempts left.
                    recvSemaphore.release();
                }
            } else {
                // Resets the count whenever nobody is waiting, so each wait is measured from zero.
                waitCounter = 0;
            }
            if (frameFlowCounter > 0) {
                if (--frameFlowCounter == 0)
                    ResetFrameID();
            }
        }
    };
    public boolean waitingResponse = false;
    public int waitCounter = 0;
    public int timeout = 20;//命令响应超时，单位100ms
    public int retryCount = 3;//命令重试次数   默认3次
    /**
     * Called from parseRecvData while recvLock is held, once for each parsed frame that is not a
     * 0x34 error frame.
     */
    public List<OnRecvSpecialCmdListener> onRecvSpecialCmdListeners = new ArrayList<>();
    /**
     * Set by onStartCommand and read through getServiceRunStatus; nothing in this class clears it.
     */
    public boolean serviceRunning = false;
    public final IBinder binder = new LocalBinder();

    /**
     * Holds the number read from a 0xA0 frame whose first payload byte is 0. ResetFrameID sets it
     * back to 0.
     */
    public int frame_handled_id = 0;
    public int frameFlowCounter = 0;
    /**
     * Scope argument of setRetryMax and setTimeout. Any value other than ForAllInstances behaves
     * like OnlyForThisInstance.
     */
    public static final int ForAllInstances = 2;
    public static final int OnlyForThisInstance = 1;

    /**
     * Restores the one-command retry count and timeout to their defaults. The send methods call it
     * on their exits, so a setting made without ForAllInstances lasts for one command only.
     */
    private void Ins_End() {
        if (timeout != defaultTimeout)
            timeout = defaultTimeout;
        if (retryCount != defaultRetryCount)
            retryCount = defaultRetryCount;
    }

    /**
     * Removes the first matching entry only. A listener added twice needs two removals.
     */
    public void removeRecvSpecialCmdListener(OnRecvSpecialCmdListener listener) {
        if (onRecvSpecialCmdListeners.contains(listener)) {
            onRecvSpecialCmdListeners.remove(listener);
        }
    }

    /**
     * Does not check for duplicates, so a listener added twice is called twice for each frame.
     */
    public void addOnRecvSpecialCmdListener(OnRecvSpecialCmdListener listener) {
        onRecvSpecialCmdListeners.add(listener);
    }

    /**
     * scope == ForAllInstances (2) also stores max as the default that Ins_End restores. Any other
     * value affects only the next command.
     */
    public void setRetryMax(int max, int scope) {
        if (scope == ForAllInstances) {
            defaultRetryCount = max;
        }
        retryCount = max;
    }

    /**
     * Follows the same scope rule as setRetryMax. The value is counted in 100 ms ticks of
     * tickTask, so 50 means about 5 s.
     */
    public void setTimeout(int timeout, int scope) {
        if (scope == ForAllInstances) {
            defaultTimeout = timeout;
        }
        this.timeout = timeout;
    }

    /**
     * Drops col bytes from the front of recvBuff by shifting the whole array left. For example,
     * col 3 moves byte 3 to index 0 and lowers recvLength by 3. Callers keep col no larger than
     * recvLength.
     */
    private void MoveLeft(int col) {
        for (int i = 0; i < buffer_max_length - col; i++) {
            recvBuff[i] = recvBuff[i + col];
        }
        recvLength -= col;
    }

    /**
     * Callback in the form the Kotlin receive listener expects. It must return a Unit, and null is
     * returned because the value is ignored.
     */
    private Unit onTransparentRecvData(byte[] data, Integer len) {
        if (commMode == COMM_TYPE_TRANSPARENT_DATA)
            handleRecvData(data, len);
        return null;
    }

    /**
     * BLE bytes are parsed only when the current command went out over BLE. Bytes arriving in
     * another mode are discarded, not buffered.
     */
    private void onBleRecvData(byte[] data, int len) {
        if (commMode == COMM_TYPE_BLUETOOTH) {
            handleRecvData(data, len);
        }
    }

    private void onNetRecvData(byte[] data, int len) {
        if (commMode == COMM_TYPE_NET) {
            handleRecvData(data, len);
        }
    }

    private void handleRecvData(byte[] data, int len) {
        synchronized (recvLock) {
            parseRecvData(data, len);
        }
    }

    /**
     * Expects frames laid out as FE FE FE FE, a command byte, a big-endian payload length, a
     * length-check byte, the payload, and a checksum byte, 9 bytes plus the payload. For example,
     * a 2-byte 0x32 reply is FE FE FE FE 32 00 02 02 p0 p1 cs, and its packLen is 11. Several
     * frames in one chunk are all handled, and a partial frame stays buffered for the next chunk.
     */
    private void parseRecvData(byte[] data, int len) {
        int read_size = 0;
        // Guards against a negative recvLength, so the copy below never writes before the start of
        // the buffer.
        if (recvLength < 0)
            recvLength = 0;
        len = Math.max(0, Math.min(len, data.length));
        // Makes room by discarding the oldest buffered bytes. With recvLength 10000 and len 500,
        // 260 bytes are dropped, so 9740 + 500 fills the buffer exactly.
        if (len > buffer_max_length - recvLength) {
            MoveLeft(Math.min(recvLength + len - buffer_max_length, recvLength));
        }
        int offset = 0;
        // A single chunk larger than the whole buffer keeps only its last 10240 bytes. For a
        // 12000-byte chunk the copy starts at offset 1760.
        if (len > buffer_max_length) {
            offset = len - buffer_max_length;
            len = buffer_max_length;
        }
        System.arraycopy(data, offset, recvBuff, recvLength, len);
        recvLength += len;
        YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "callback receive data ：" + BaseFun.GetHexStringFromBytes(data, len));
        // Nine bytes is the smallest possible frame, one with an empty payload.
        while (recvLength >= 9) {
            // Slides forward one byte at a time until four 0xFE bytes are followed by a command
            // byte that is not 0xFE. Within a run of five or more 0xFE bytes, the last four
            // therefore count as the header.
            if (recvBuff[0] != (byte) 0xFE || recvBuff[1] != (byte) 0xFE || recvBuff[2] != (byte) 0xFE || recvBuff[3] != (byte) 0xFE || recvBuff[4] == (byte) 0xFE) {
                MoveLeft(1);
                continue;
            }
            // Length bytes 0x01 0x2C give 300 + 9 = 309.
            int packLen = (recvBuff[5] & 0xFF) * 256 + (recvBuff[6] & 0xFF) + 9;
            // The byte at index 7 must equal the low byte of the two length bytes added together,
            // 0x01 + 0x2C = 0x2D in the example. A mismatch or an oversize length treats the
            // header as false and rescans from the next byte.
            if (packLen > buffer_max_length || (byte) ((recvBuff[5] & 0xFF) + (recvBuff[6] & 0xFF) & 0xFF) != recvBuff[7]) {
                MoveLeft(1);
                continue;
            }
            // Waits for more data: the partial frame stays at the front of recvBuff.
            if (recvLength < packLen) {
                break;
            }
            // Adds the unsigned bytes from the command byte through the last payload byte, so the
            // length and length-check bytes count too. In the 2-byte example this is 0x32 + 0x00 +
            // 0x02 + 0x02 + p0 + p1, and its low byte must equal cs.
            int checkSum = 0;
            for (int i = 4; i <= packLen - 2; i++) {
                checkSum += recvBuff[i] & 0xFF;
            }
            // Drops only one byte rather than the whole frame, so a real header inside the damaged
            // bytes can still be found.
            if ((byte) (checkSum & 0xFF) != recvBuff[packLen - 1]) {
                YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "Check failure！");
                MoveLeft(1);
                continue;
            }
            switch (recvBuff[4]) {
                // Successful reply. The payload is copied only if ret_buffer can hold it, but Len
                // is set in every case, so Len can exceed what was copied.
                case (byte) 0x32:
                case (byte) 0x33:
                    if (ret_buffer != null) {
                        if (packLen > 9 && ret_buffer.length >= packLen - 9)
                            System.arraycopy(recvBuff, 8, ret_buffer, 0, packLen - 9);
                        Len = packLen - 9;
                    }
                    // Clearing waitingResponse stops tickTask from timing out this command. The
                    // semaphore itself is released only after the loop ends.
                    responseReceived = true;
                    lastError = Err_NoError;
                    waitingResponse = false;
                    // Marks that a reply arrived, so the semaphore gets a single permit after
                    // every frame in this chunk has been parsed.
                    read_size = 1;
                    //收到特殊命令回调函数
                    if (onRecvSpecialCmdListeners.size() > 0) {
                        //遍历所有监听回调
                        for (OnRecvSpecialCmdListener onRecvSpecialCmdListener : onRecvSpecialCmdListeners) {
                            //收到特殊指令回调接口
                            try {
                                // Passes ret_buffer, which may be null. Only AbstractMethodError
                                // is caught, so any other exception from a listener leaves
                                // handleRecvData with this frame still at the front of recvBuff.
                                onRecvSpecialCmdListener.OnRecvSpecialCmd(recvBuff[4] & 0xFF, Len, ret_buffer);
                            } catch (AbstractMethodError e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // Error reply. The first payload byte becomes lastError, and the waiting sender
                // returns -1 without retrying. A device code of 0xFF equals Err_Timeout, so that
                // code is retried like a timeout.
                case (byte) 0x34:
                    waitingResponse = false;
                    responseReceived = false;
                    read_size = 1;
                    lastError = recvBuff[8] & 0xFF;
                    YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "Communication returns an error: the code is 0x" + Integer.toHexString(recvBuff[8] & 0xFF));
                    break;
                // Any other command is treated as unsolicited. It is passed to the listeners and
                // never wakes a waiting sender.
                default:
                    // An empty payload copies nothing, so retBuffer_30 keeps the previous frame's
                    // bytes.
                    if (packLen > 9 && retBuffer_30.length >= packLen - 9)
                        System.arraycopy(recvBuff, 8, retBuffer_30, 0, packLen - 9);
                    //收到命令字, 匹配帧流水号
                    if (onRecvSpecialCmdListeners.size() > 0) {
                        for (OnRecvSpecialCmdListener onRecvSpecialCmdListener : onRecvSpecialCmdListeners) {
                            //收到特殊指令回调接口
                            try {
                                onRecvSpecialCmdListener.OnRecvSpecialCmd(recvBuff[4] & 0xFF, packLen - 9, retBuffer_30);
                            } catch (AbstractMethodError error) {
                                YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "onRecvSpecialCmdListeners回调异常" + error.getMessage());
                                error.printStackTrace();
                            }
                        }
                    }
                    //根据最后一包的帧id号匹配
                    if (recvBuff[4] == (byte) 0xA0 && retBuffer_30[0] == 0) {
                        //匹配对应的帧id
                        frameFlowCounter = 0;
                        // Reads the four bytes that follow the first payload byte.
                        frame_handled_id = BaseFun.ByteToInt_SmallEnd(retBuffer_30, 1, 4);
                        YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), String.format("processed frameId is %d", frame_handled_id));
                    }
            }
            // Consumes the handled frame so the loop can look for another one in the same chunk.
            MoveLeft(packLen);
        }
        if (read_size > 0) {
            recvSemaphore.release();
        }
    }

    /**
     * Leaves the foreground only when neither transport is connected. Setting notificationManager
     * to null lets the next createNotificationChannel call start the foreground notification
     * again.
     */
    private void releaseNotification() {
        if (!getNetConnectionState() && !getBluetoothConnectionState()) {
            stopForeground(true);
            notificationManager = null;
        }
    }

    public void ResetFrameID() {
        frame_handled_id = 0;
        YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "reset frame flow control");
    }

    /**
     * Waits for a reply, which makes it the usual request/response call.
     */
    public int Trans_Ins(int address, byte[] buff, int length) {
        return Trans_Ins(address, buff, length, true);
    }

    /**
     * Synchronized, so only one synchronized send method of this service runs at a time.
     * Transports are tried in the order transparent, Wi-Fi, BLE. Returns Len on a 0x32/0x33 reply
     * and Err_NoError (0) when res is false. Returns -1 when no transport is up, on disconnect, on
     * a device error, after all timeouts, after destroy, or on an exception.
     */
    public synchronized int Trans_Ins(int address, byte[] buff, int length, boolean res) {
        try {
            if (ParamSettings.isTransparentData) {
                commMode = COMM_TYPE_TRANSPARENT_DATA;
            } else if (getNetConnectionState()) {
                commMode = COMM_TYPE_NET;
            } else if (getBluetoothConnectionState()) {
                commMode = COMM_TYPE_BLUETOOTH;
            } else {
                return -1;
            }
            // Builds the same layout that parseRecvData checks on the way in.
            byte[] sendBuff = new byte[length + 9];
            sendBuff[0] = (byte) 0xfe;
            sendBuff[1] = (byte) 0xfe;
            sendBuff[2] = (byte) 0xfe;
            sendBuff[3] = (byte) 0xfe;
            sendBuff[4] = (byte) (address & 0xff);
            sendBuff[5] = (byte) (length >> 8);
            sendBuff[6] = (byte) (length & 0xff);
            // For length 300 the length bytes are 0x01 and 0x2C, so the check byte is 0x2D.
            sendBuff[7] = (byte) ((sendBuff[5] & 0xFF) + (sendBuff[6] & 0xFF) & 0xFF);
            if (length > 0) {
                System.arraycopy(buff, 0, sendBuff, 8, length);
            }

            // Adds signed bytes, but the low 8 bits of the sum match the unsigned sum that
            // parseRecvData compares.
            int checkSum = 0;
            for (int i = 4; i < 8 + length; i++) {
                checkSum = checkSum + sendBuff[i];
            }
            sendBuff[length + 8] = (byte) (checkSum & 0xff);
            // Makes retryCount attempts, and only a timeout leads to another attempt. A retryCount
            // of 0 skips the loop and returns -1 without sending anything.
            for (int iCount = retryCount; iCount > 0; iCount--) {
                // Clears leftovers before each attempt. Stale bytes or a permit from an earlier
                // reply would otherwise satisfy this attempt at once.
                synchronized (recvLock) { recvLength = 0; }
                Len = 0;
                recvSemaphore.drainPermits();
                responseReceived = false;
                waitingResponse = false;
                waitCounter = 0;
                lastError = Err_NoError;

                if (commMode == COMM_TYPE_NET) {
                    YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "network sending ---> " + BaseFun.GetHexStringFromBytes(sendBuff, sendBuff.length));
                    // Retries the write without delay for as long as the link stays connected. It
                    // gives up only when the connection drops.
                    while (!networkOperator.send(sendBuff, sendBuff.length)) {
                        YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "data sending failed");
                        if (!getNetConnectionState()) {
                            lastError = Err_Disconnected;
                            Ins_End();
                            return -1;
                        }
                    }
                } else if (commMode == COMM_TYPE_BLUETOOTH) {
                    // Each BLE write carries at most MTU-3 bytes, which leaves room for the ATT
                    // header. With MTU 23, a 45-byte frame goes out as 20, 20 and 5 bytes.
                    int pack_len = bluetoothOper.getMtu() - 3;
                    int sendTotalLen = sendBuff.length;
                    if (sendTotalLen > pack_len) {
                        for (int remainSize = sendTotalLen; remainSize > 0; ) {
                            byte[] temp = new byte[remainSize > pack_len ? pack_len : remainSize];
                            System.arraycopy(sendBuff, sendTotalLen - remainSize, temp, 0, temp.length);
                            YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "BLE sending ---> " + BaseFun.GetHexStringFromBytes(temp, temp.length));
                            while (!bluetoothOper.writeNoRsp(temp)) {
                                if (!getBluetoothConnectionState()) {
                                    lastError = Err_Disconnected;
                                    Ins_End();
                                    return -1;
                                }
                            }
                            remainSize -= temp.length;
                        }
                    } else {
                        YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "BLE sending ---> " + BaseFun.GetHexStringFromBytes(sendBuff, sendBuff.length));
                        while (!bluetoothOper.writeNoRsp(sendBuff)) {
                            if (!getBluetoothConnectionState()) {
                                lastError = Err_Disconnected;
                                Ins_End();
                                return -1;
                            }
                        }
                    }
                } else if (commMode == COMM_TYPE_TRANSPARENT_DATA) {
                    // Hands the whole frame to every registered send-command listener. The reply
                    // comes back through onTransparentRecvData.
                    List<Function3<byte[], Integer, Boolean, Boolean>> sendCommandListeners = TransparentDataPool.getSendCommandListeners();
                    for (Function3<byte[], Integer, Boolean, Boolean> listener : sendCommandListeners) {
                        listener.invoke(sendBuff, sendBuff.length, res);
                    }
                }
                // When no reply is wanted, the method returns right after sending and never
                // touches the semaphore.
                if (!res) {
                    Ins_End();
                    return Err_NoError;
                }
                // Set only after the frame is out, so the timeout counts from the send;
                // waitCounter was zeroed above.
                waitingResponse = true;
                try {
                    // Blocks until parseRecvData, a tickTask timeout or onDestroy releases a
                    // permit. An interrupt falls through to the checks below.
                    recvSemaphore.acquire();
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
                if (destroyed) {
                    lastError = Err_Disconnected;
                    Ins_End();
                    return -1;
                }
                if (responseReceived) {
                    Ins_End();
                    return Len;
                }
                // A device error, or a wake with no reply and no timeout, ends the retries at
                // once.
                if (lastError != Err_Timeout)
                    break;
            }
            Ins_End();
            return -1;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends one frame without waiting for a reply. It does not clear receive state, is not
     * synchronized, and prefers BLE over Wi-Fi. Failures are not returned; a disconnect shows only
     * as Err_Disconnected in lastError.
     */
    public void Trans_InsNotify(int address, byte[] buff, int length) {
        try {
            if (ParamSettings.isTransparentData) {
                commMode = COMM_TYPE_TRANSPARENT_DATA;
            } else if (getBluetoothConnectionState()) {
                commMode = COMM_TYPE_BLUETOOTH;
            } else if (getNetConnectionState()) {
                commMode = COMM_TYPE_NET;
            } else {
                return;
            }
            byte[] sendBuff = new byte[length + 9];
            sendBuff[0] = (byte) 0xfe;
            sendBuff[1] = (byte) 0xfe;
            sendBuff[2] = (byte) 0xfe;
            sendBuff[3] = (byte) 0xfe;
            sendBuff[4] = (byte) (address & 0xff);
            sendBuff[5] = (byte) (length >> 8);
            sendBuff[6] = (byte) (length & 0xff);
            sendBuff[7] = (byte) ((sendBuff[5] & 0xFF) + (sendBuff[6] & 0xFF) & 0xFF);
            if (length > 0) {
                System.arraycopy(buff, 0, sendBuff, 8, length);
            }

            int checkSum = 0;
            for (int i = 4; i < 8 + length; i++) {
                checkSum = checkSum + sendBuff[i];
            }
            sendBuff[length + 8] = (byte) (checkSum & 0xff);
            if (commMode == COMM_TYPE_NET) {
                YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "network sending ---> " + BaseFun.GetHexStringFromBytes(sendBuff, sendBuff.length));
                while (!networkOperator.send(sendBuff, sendBuff.length)) {
                    if (!getNetConnectionState()) {
                        lastError = Err_Disconnected;
                        return;
                    }
                }
            } else if (commMode == COMM_TYPE_BLUETOOTH) {
                int pack_len = bluetoothOper.getMtu() - 3;
                int sendTotalLen = sendBuff.length;
                if (sendTotalLen > pack_len) {
                    for (int remainSize = sendTotalLen; remainSize > 0; ) {
                        byte[] temp = new byte[remainSize > pack_len ? pack_len : remainSize];
                        System.arraycopy(sendBuff, sendTotalLen - remainSize, temp, 0, temp.length);
                        YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "BLE sending ---> " + BaseFun.GetHexStringFromBytes(temp, temp.length));
                        while (!bluetoothOper.writeNoRsp(temp)) {
                            if (!getBluetoothConnectionState()) {
                                lastError = Err_Disconnected;
                                return;
                            }
                        }
                        remainSize -= temp.length;
                    }
                } else {
                    YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "BLE sending ---> " + BaseFun.GetHexStringFromBytes(sendBuff, sendBuff.length));
                    while (!bluetoothOper.writeNoRsp(sendBuff)) {
                        if (!getBluetoothConnectionState()) {
                            lastError = Err_Disconnected;
                            return;
                        }
                    }
                }
            }else if (commMode == COMM_TYPE_TRANSPARENT_DATA) {
                // Uses the notify listeners and always passes false, since no reply is expected.
                List<Function3<byte[], Integer, Boolean, Boolean>> sendNotifyListeners = TransparentDataPool.getSendNotifyListeners();
                for (Function3<byte[], Integer, Boolean, Boolean> listener : sendNotifyListeners) {
                    listener.invoke(sendBuff, sendBuff.length, false);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends a block transfer with command 0x1D. Bytes 8 to 39 hold a 32-byte header, recv starts
     * at byte 40, and the result is padded with zeros to a multiple of 32. No trailing checksum is
     * added. There is a single attempt and no retry loop; it returns Len, Err_NoError when res is
     * false, or -1.
     */
    public synchronized int Trans_Ins_Ex(byte[] recv, byte[] buff, boolean res) {
        try {
            if (ParamSettings.isTransparentData) {
                commMode = COMM_TYPE_TRANSPARENT_DATA;
            } else if (getNetConnectionState()) {
                commMode = COMM_TYPE_NET;
            } else if (getBluetoothConnectionState()) {
                commMode = COMM_TYPE_BLUETOOTH;
            } else {
                return -1;
            }
            //按32字节对齐
            int length = 32;
            // The count is the header block plus recv rounded up to a multiple of 32. For a
            // 100-byte recv, 32 + 128 gives 160, and sendBuff is 168 bytes long.
            length += ((recv.length % 32 == 0) ? recv.length : ((recv.length / 32 + 1) * 32));
            byte[] sendBuff = new byte[length + 8];
            System.arraycopy(recv, 0, sendBuff, 40, recv.length);

            sendBuff[0] = (byte) 0xfe;
            sendBuff[1] = (byte) 0xfe;
            sendBuff[2] = (byte) 0xfe;
            sendBuff[3] = (byte) 0xfe;
            sendBuff[4] = 0x1d;
            // The length field counts 32-byte blocks, not bytes: 160 / 32 = 5 in the example, so
            // the check byte is also 5.
            BaseFun.IntToByte_BigEnd(length / 32, sendBuff, 5, 2);
            sendBuff[7] = (byte) ((sendBuff[5] & 0xFF) + (sendBuff[6] & 0xFF) & 0xFF);
            // A buff of any other length is ignored, leaving the header zero apart from the fields
            // written below.
            if (buff.length == 32) {
                System.arraycopy(buff, 0, sendBuff, 8, 32);
            }
            // These fields are written after the buff copy, so they overwrite its first six bytes.
            // Bytes 8 to 11 receive recv's length, and bytes 12 and 13 receive the value computed
            // below.
            BaseFun.IntToByte_SmallEnd(recv.length, sendBuff, 8, 4);
            // crc16 here is a plain sum of recv's unsigned bytes.
            int crc16 = 0;
            for (int i = 0; i < recv.length; ++i) {
                crc16 += recv[i] & 0x00FF;
            }
            BaseFun.IntToByte_SmallEnd(crc16, sendBuff, 12, 2);

            if (res) {
                synchronized (recvLock) { recvLength = 0; }
                Len = 0;
                responseReceived = false;
                lastError = Err_NoError;
                recvSemaphore.drainPermits();
                YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "network sending ---> " + BaseFun.GetHexStringFromBytes(sendBuff, sendBuff.length));
            }
            if (commMode == COMM_TYPE_NET) {
                while (!networkOperator.send(sendBuff, sendBuff.length)) {
                    if (!getNetConnectionState()) {
                        lastError = Err_Disconnected;
                        Ins_End();
                        return -1;
                    }
                }
            } else if (commMode == COMM_TYPE_BLUETOOTH) {
                int pack_len = bluetoothOper.getMtu() - 3;
                int sendTotalLen = sendBuff.length;
                if (sendTotalLen > pack_len) {
                    for (int remainSize = sendTotalLen; remainSize > 0; ) {
                        byte[] temp = new byte[remainSize > pack_len ? pack_len : remainSize];
                        System.arraycopy(sendBuff, sendTotalLen - remainSize, temp, 0, temp.length);
                        YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "BLE sending ---> " + BaseFun.GetHexStringFromBytes(temp, temp.length));
                        while (!bluetoothOper.writeNoRsp(temp)) {
                            if (!getBluetoothConnectionState()) {
                                lastError = Err_Disconnected;
                                Ins_End();
                                return -1;
                            }
                        }
                        remainSize -= temp.length;
                    }
                } else {
                    YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "BLE sending ---> " + BaseFun.GetHexStringFromBytes(sendBuff, sendBuff.length));
                    while (!bluetoothOper.writeNoRsp(sendBuff)) {
                        if (!getBluetoothConnectionState()) {
                            lastError = Err_Disconnected;
                            Ins_End();
                            return -1;
                        }
                    }
                }
            } else if (commMode == COMM_TYPE_TRANSPARENT_DATA) {
                List<Function3<byte[], Integer, Boolean, Boolean>> sendExtendListeners = TransparentDataPool.getSendExtendListeners();
                for (Function3<byte[], Integer, Boolean, Boolean> listener : sendExtendListeners) {
                    listener.invoke(sendBuff, sendBuff.length, res);
                }
            }
            if (!res) {
                return Err_NoError;
            }
            // Zeroed here because the res branch above does not reset waitCounter. waitingResponse
            // is set only after the send, so the timeout counts from it.
            waitCounter = 0;
            waitingResponse = true;
            try {
                recvSemaphore.acquire();
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            if (destroyed) {
                lastError = Err_Disconnected;
                Ins_End();
                return -1;
            }
            if (responseReceived) {
                Ins_End();
                return Len;
            }
            // No retry is made: a timeout, a device error or an interrupt all return -1.
            Ins_End();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return -1;
    }

    //实时数据发送检查是否在线。 离线丢掉，不存
    public synchronized int Trans_Realdata(int address, byte[] buff, int length, boolean res) {
        try {
            if (getNetConnectionState()) {
                commMode = COMM_TYPE_NET;
            } else if (getBluetoothConnectionState()) {
                commMode = COMM_TYPE_BLUETOOTH;
            } else if (ParamSettings.isTransparentData) {
                //透传数据蓝牙和wifi都连不上
                commMode = COMM_TYPE_TRANSPARENT_DATA;
            } else {
                return -1;
            }
            byte[] sendBuff = new byte[length + 9];
            sendBuff[0] = (byte) 0xfe;
            sendBuff[1] = (byte) 0xfe;
            sendBuff[2] = (byte) 0xfe;
            sendBuff[3] = (byte) 0xfe;
            sendBuff[4] = (byte) (address & 0xff);
            sendBuff[5] = 0;
            sendBuff[6] = (byte) 1;
            sendBuff[7] = (byte) 1;
            sendBuff[8] = (byte) 1;
            sendBuff[9] = (byte) 9;
            for (int iCount = retryCount; iCount > 0; iCount--) {
                synchronized (recvLock) { recvLength = 0; }
                Len = 0;
                recvSemaphore.drainPermits();
                responseReceived = false;
                waitingResponse = false;
                waitCounter = 0;
                lastError = Err_NoError;
                if (commMode == COMM_TYPE_NET) {
                    YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "network sending --->" + BaseFun.GetHexStringFromBytes(sendBuff, sendBuff.length));
                    while (!networkOperator.send(sendBuff, sendBuff.length)) {
                        if (!getNetConnectionState()) {
                            lastError = Err_Disconnected;
                            Ins_End();
                            return -1;
                        }
                    }
                } else if (commMode == COMM_TYPE_BLUETOOTH) {
                    int pack_len = bluetoothOper.getMtu() - 3;
                    int sendTotalLen = sendBuff.length;
                    if (sendTotalLen > pack_len) {
                        for (int remainSize = sendTotalLen; remainSize > 0; ) {
                            byte[] temp = new byte[remainSize > pack_len ? pack_len : remainSize];
                            System.arraycopy(sendBuff, sendTotalLen - remainSize, temp, 0, temp.length);
                            YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "BLE sending ---> " + BaseFun.GetHexStringFromBytes(temp, temp.length));
                            while (!bluetoothOper.writeNoRsp(temp)) {
                                if (!getBluetoothConnectionState()) {
                                    lastError = Err_Disconnected;
                                    Ins_End();
                                    return -1;
                                }
                            }
                            remainSize -= temp.length;
                        }
                    } else {
                        YMLogUtils.writeLog(CommunicationService.class.getSimpleName(), "BLE sending ---> " + BaseFun.GetHexStringFromBytes(sendBuff, sendBuff.length));
                        while (!bluetoothOper.writeNoRsp(sendBuff)) {
                            if (!getBluetoothConnectionState()) {
                                lastError = Err_Disconnected;
                                Ins_End();
                                return -1;
                            }
                        }
                    }
                } else if (commMode == COMM_TYPE_TRANSPARENT_DATA) {
                    List<Function3<byte[], Integer, Boolean, Boolean>> sendExtendListeners = TransparentDataPool.getSendExtendListeners();
                    for (Function3<byte[], Integer, Boolean, Boolean> listener : sendExtendListeners) {
                        // Hands the raw buff to the extend listeners, not the framed sendBuff.
                        listener.invoke(buff, buff.length, res);
                    }
                }
                if (!res) {
                    Ins_End();
                    return Err_NoError;
                }
                waitingResponse = true;
                try {
                    recvSemaphore.acquire();
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
                if (destroyed) {
                    lastError = Err_Disconnected;
                    Ins_End();
                    return -1;
                }
                if (responseReceived) {
                    Ins_End();
                    return Len;
                }
                if (lastError != Err_Timeout)
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached when the retries run out, after a non-timeout failure ends the loop, and after
        // an exception.
        Ins_End();
        return -1;
    }

    public int getLastError() {
        return lastError;
    }

    /**
     * The array stays in use for every later 0x32/0x33 reply until it is replaced. The parser
     * writes into it while holding recvLock.
     */
    public void setRet_buffer(byte[] retBuffer) {
        ret_buffer = retBuffer;
    }

    /**
     * A null listener does nothing; ip is only the name passed back to the listeners. The listener
     * is kept so releaseWifi can remove exactly this one. A client of an earlier call is released
     * first; the Wi-Fi config stays for the new one.
     */
    public void connectToWifi(String ip, NetworkConnectListener listener) {
        if (listener != null) {
            if (networkOperator != null) {
                // releaseWifi clears the stored Wi-Fi config, so it is read before the release and
                // written back afterwards.
                DeviceConfig.WifiConfig wifiConfig = DeviceConfig.getInstance().getWifiConfig();
                releaseWifi();
                DeviceConfig.getInstance().setWifiConfig(wifiConfig);
            }
            networkListener_ = listener;
            networkCallbackListeners.add(listener);
            networkOperator = new WifiTcpClient(CommunicationService.this, ip, networkCallbackListeners);
            // Routes incoming TCP bytes to onNetRecvData, which parses them only while commMode is
            // COMM_TYPE_NET.
            networkOperator.receiveListener = (data, len) -> onNetRecvData(data, len);
        }
    }

    /**
     * A null listener does nothing; address_ble is only the name passed back to the listeners. The
     * listener is kept so releaseBle can remove exactly this one. A connection of an earlier call
     * is released first; the BLE config stays for the new one.
     */
    public void connectToBle(String address_ble, BleConnectListener listener) {
        if (listener != null) {
            if (bluetoothOper != null) {
                // Saved and restored because releaseBle clears the BLE config.
                DeviceConfig.BleConfig bleConfig = DeviceConfig.getInstance().getBleConfig();
                releaseBle();
                DeviceConfig.getInstance().setBleConfig(bleConfig);
            }
            bleListener_ = listener;
            bleCallbackListeners.add(listener);
            bluetoothOper = new BluetoothOperator(CommunicationService.this, address_ble, bleCallbackListeners);
            // Routes BLE notifications to onBleRecvData, which parses them only while commMode is
            // COMM_TYPE_BLUETOOTH.
            bluetoothOper.SetOnReceiveListener((data, len) -> onBleRecvData(data, len));
        }
    }

    public void addNetworkCallbackListener(NetworkConnectListener callback) {
        networkCallbackListeners.add(callback);
    }

    /**
     * Removes one occurrence. Listeners added here are not touched by releaseWifi, which removes
     * only networkListener_.
     */
    public void removeNetworkCallbackListener(NetworkConnectListener callback) {
        if (networkCallbackListeners.contains(callback)) {
            networkCallbackListeners.remove(callback);
        }
    }

    public void addBleCallbackListener(BleConnectListener callback) {
        bleCallbackListeners.add(callback);
    }

    public void removeBleCallbackListener(BleConnectListener callback) {
        if (bleCallbackListeners.contains(callback)) {
            bleCallbackListeners.remove(callback);
        }
    }

    /**
     * Transparent mode is not counted, so this can be false while transparent sends still work.
     */
    public boolean deviceIsOnline() {
        return getNetConnectionState() || getBluetoothConnectionState();
    }

    public boolean getNetConnectionState() {
        // Reports false once destroyed, even while a client object still exists.
        if (networkOperator != null && !destroyed) {
            return networkOperator.isConnected();
        }
        return false;
    }

    /**
     * 获取蓝牙连接状态
     */
    public boolean getBluetoothConnectionState() {
        if (bluetoothOper != null && !destroyed) {
            return bluetoothOper.getConnectState();
        }
        return false;
    }

    /**
     * cmd is the command byte as 0 to 255. data is either ret_buffer, which may be null, or
     * retBuffer_30, and only its first len bytes belong to the current frame.
     */
    public interface OnRecvSpecialCmdListener {
        void OnRecvSpecialCmd(int cmd, int len, byte[] data);
    }

    public void appStopForeground() {
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first tick runs after 100 ms and then every 100 ms. This period is the unit of
        // timeout.
        timer.schedule(tickTask, 100, 100);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceRunning = true;
        // A null intent or a missing extra leaves the previous value in place. Without any icon
        // extra so far, the library launcher icon is used.
        if (intent != null) {
            // The second argument is only the fallback used when the intent has no AppIcon extra.
            iconResId = intent.getIntExtra("AppIcon", iconResId == 0 ? R.mipmap.ic_launcher : iconResId);
            if (intent.hasExtra("AppName")) appName = intent.getStringExtra("AppName");
            if (intent.hasExtra("ActivityName")) activityName = intent.getStringExtra("ActivityName");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the semaphore is released, so a sender woken by that release sees destroyed
        // and returns -1 instead of retrying.
        destroyed = true;
        timer.cancel();
        timer = null;
        // Wakes a sender that may be blocked in acquire. Without this release it would wait
        // forever, because the timer is already cancelled.
        recvSemaphore.release();
        releaseWifi();
        releaseBle();
    }

    /**
     * 释放wifi占用的资源
     */
    public void releaseWifi() {
        if (networkOperator != null) {
            try {
                //停止wifi重连, 注意：先关闭定时器
                networkOperator.stopped = true;
                // Timers are stopped before the executor shuts down and the socket closes, so no
                // reconnect is scheduled during the teardown.
                networkOperator.cancelTimers();
                if (networkOperator.retryTimer != null) {
                    networkOperator.retryTimer.purge();
                    networkOperator.retryTimer.cancel();
                    networkOperator.retryTimer = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //彻底关闭线程池
                if (!networkOperator.executor.isTerminated()) {
                    networkOperator.executor.shutdownNow();
                }
                networkOperator.receiveStarted = false;
                //断开连接
                networkOperator.disconnect();
                YMLogUtils.writeLog("NetworkOperator", "destroy wifi process destruction");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if the teardown threw, so getNetConnectionState reports false
            // afterwards.
            networkOperator = null;
            removeNetworkCallbackListener(networkListener_);
            DeviceConfig.getInstance().clearWifiConfig();
            // Leaves the foreground only if BLE is also down.
            releaseNotification();
        }
    }

    public void releaseBle() {
        // Does nothing when no BLE connection was made. Otherwise it tears the link down, removes
        // only bleListener_, clears the BLE config and may leave the foreground.
        if (bluetoothOper != null) {
            bluetoothOper.onDestroy();
            bluetoothOper = null;
            removeBleCallbackListener(bleListener_);
            DeviceConfig.getInstance().clearBleConfig();
            releaseNotification();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public boolean getServiceRunStatus() {
        return serviceRunning;
    }

    public void removeBond() {
        if (bluetoothOper != null)
            bluetoothOper.removeBond();
    }

    /**
     * For in-process binding only: getService returns this same service object.
     */
    public class LocalBinder extends Binder {
        public CommunicationService getService() {
            return CommunicationService.this;
        }
    }

    /**
     * The pool is shared. If any receive listener is already registered, this service adds none of
     * its own, so transparent data reaches it only if its own listener was the first one added.
     */
    public void createTransparentReceiveListener() {
        //只注册一次透传数据接收回调
        if (TransparentDataPool.getReceiveListeners().size() == 0) {
            TransparentDataPool.addReceiveListener((data, len) -> onTransparentRecvData(data, len));
        }
    }

    /**
     * Does nothing while notificationManager is already set. Below Android O it stores the manager
     * but starts no foreground, and later calls then do nothing until releaseNotification clears
     * the manager. Only IllegalArgumentException is caught.
     */
    public void createNotificationChannel() {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    notificationChannel = new NotificationChannel("channel_id_1", "SmartMeter", importance);
                    notificationManager.createNotificationChannel(notificationChannel);
                    Notification.Builder builder = new Notification.Builder(this, notificationChannel.getId());
                    Intent nfIntent = new Intent(Intent.ACTION_MAIN);
                    nfIntent.setAction(Intent.ACTION_MAIN);//设置为主Activity
                    nfIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // activityName from onStartCommand is the activity's full class name; without
                    // one, the app's launcher activity is opened.
                    ComponentName cn = activityName != null && activityName.contains(".") ? new ComponentName(getApplication().getPackageName(), activityName)
                            : getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent();
                    nfIntent.setComponent(cn);
                    nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    PendingIntent pendingIntent = null;
                    // Android 12 and later require a PendingIntent to declare its mutability, so
                    // FLAG_IMMUTABLE is added there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android 12 需指定PendingIntent的可变性
                        pendingIntent = PendingIntent.getActivity(getApplication().getApplicationContext(), 0,
                                nfIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getActivity(getApplication().getApplicationContext(), 0,
                                nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    Notification notification = builder
                            .setContentTitle(appName)
                            .setContentText(getString(R.string.FrontServiceTips))
                            .setAutoCancel(true)
                            .setShowWhen(true)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(iconResId)
                            .setContentIntent(pendingIntent).build();
                    // Notification id 1. The same notification stays until releaseNotification or
                    // appStopForeground calls stopForeground.
                    startForeground(1, notification);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
