/*
 * Forwards the phone's status-bar notifications to a paired device over Wi-Fi or BLE. Each posted
 * or removed notification is queued on a single worker thread, so frames go out in arrival order
 * and the blocking reconnect wait stays off the listener callback thread. onCreate binds both
 * transport services, and their connection callbacks fill the service fields that the worker later
 * reads. For each notification the worker extracts title and text, drops unwanted ones, picks
 * Wi-Fi if it is online and otherwise BLE (polling once per second while reconnecting), then packs
 * package, title and text into a length-prefixed byte frame for the chosen service.
 */
package com.norronor.library_amap.service.version;

import android.app.Notification;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;

import com.norronor.common.ParamSettings;
import com.norronor.comunication.ble.notify.BLENotifyService;
import com.norronor.comunication.wifi.CommunicationService;
import com.norronor.library_amap.R;
import com.norronor.library_amap.service.NotifyBarService;
import com.norronor.util.YMLogUtils;
import com.norronor.util.YMSharedPreferenceManager;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 接收通知服务，将通知传输到 BLE 或 Wi-Fi 设备
 */
public class NotifyBarService_common extends NotificationListenerService {
    public static final String IN_CALL = "com.android.incallui";

    public static final String WX = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";
    public static final String MESSAGES = "com.google.android.apps.messaging";
    public static final String MMS = "com.android.mms";//短信应用的包名
    public static final String HONOR_MMS = "com.hihonor.mms";//荣耀消息，包名
    public static final String TAG = "NotifyBarService";//log标志

    // 单线程池，按顺序处理通知
    public ExecutorService messageThreadPool = Executors.newSingleThreadExecutor();

    /**
     * The send step routes the frame by this value, and UNCONNECTED means no frame is built at
     * all.
     */
    public enum ConnectType {
        UNCONNECTED,                    //未连接连接设备
        CommunicationService,           //Wi-Fi 设备
        BLENotifyService,               //BLE 设备
        JianChuangService
    }

    /**
     * Reset to UNCONNECTED at the start of every send and read at its end; only the single
     * executor thread writes it, so posted and removed tasks never interleave on it.
     */
    public ConnectType connectType;//连接模式

    /**
     * Consumed by the reconnect wait loop in both send methods and set again after that loop, so
     * each reconnect attempt gets a fresh budget of one-second polls.
     */
    public int retryCount = 5;//重连次数计数，用以限制重连次数

    /**
     * Null until the BLE binding connects and again after it disconnects; both send methods test
     * for null before using it.
     */
    public BLENotifyService bleNotifyService;
    public CommunicationService communicationService;

    /**
     * Takes the service instance through its local binder, also starts it so it stays alive on its
     * own, then flags that the notify listener is running.
     */
    public final ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bleNotifyService = ((BLENotifyService.LocalBinder) iBinder).getService();
            // A started service is not destroyed when this listener unbinds in onDestroy, so the
            // transport keeps running after the listener stops.
            startService(new Intent(NotifyBarService_common.this, BLENotifyService.class));
            bleNotifyService.setNotifyServiceIsRunning(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleNotifyService = null;
        }
    };

    /**
     * Same pattern as the BLE connection, but without the running flag.
     */
    public final ServiceConnection communicationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            communicationService = ((CommunicationService.LocalBinder) iBinder).getService();
            startService(new Intent(NotifyBarService_common.this, CommunicationService.class));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            communicationService = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning the parent's binder is what lets the system connect to this listener and
        // deliver notifications.
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YMLogUtils.writeLog(TAG, "NotifyBarService thread running");
        // 绑定 BLENotifyService 和 CommunicationService
        bindService(new Intent(this, BLENotifyService.class), bleServiceConnection, Context.BIND_AUTO_CREATE);
        // Binding is asynchronous, so until the callbacks fire both service fields are null and
        // any notification handled meanwhile finds no device and is dropped.
        bindService(new Intent(this, CommunicationService.class), communicationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YMLogUtils.writeLog(TAG, "NotifyBarService thread destroyed");
        // 丢弃排队的通知，结束工作线程
        messageThreadPool.shutdownNow();
        // 解绑服务
        unbindService(bleServiceConnection);
        // Unbinding does not stop the two services, since onServiceConnected also started them.
        unbindService(communicationServiceConnection);
    }

    @Override
    public void onListenerDisconnected() {
        // 监听断开时请求重新绑定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // requestRebind exists only from API 24; on older systems the listener stays
            // disconnected here.
            NotificationListenerService.requestRebind(new ComponentName(this, NotifyBarService_common.class));
        }
    }

    /**
     * 监听发来的信息，并判定状态，起线程发送数据.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Only logging runs on the callback thread; the real work is queued so the callback
        // returns at once.
        YMLogUtils.writeLog(TAG, String.format("received a notification with the packet name %s", sbn.getPackageName()));
        //子线程发送数据
        messageThreadPool.execute(() -> sendPostedNotification(sbn));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        YMLogUtils.writeLog(TAG, String.format("Received a removal message with package name %s", sbn.getPackageName()));
        // Shares the same single-thread queue as posted notifications, so a removal is always
        // processed after any earlier post.
        messageThreadPool.execute(() -> sendRemovedNotification(sbn));
    }

    /**
     * 发送通知移除信息
     */
    private void sendRemovedNotification(StatusBarNotification sbn) {
        // Builds a removal frame in which each length byte sits directly before its data, and
        // sends it with code 166.
        String packageName = sbn.getPackageName();
        String title = null;
        String message = null;
        byte[] packageNameByte = null;
        byte[] titleByte = null;
        byte[] messageByte = null;
        try {
            Notification n = sbn.getNotification();
            title = n.extras.getString(Notification.EXTRA_TITLE);
            // Bundle.getString returns null when the extra is not a plain String, so styled text
            // arrives here as null and goes out as an empty message part.
            message = n.extras.getString(Notification.EXTRA_TEXT);
            String.format("The title is %s，The message is %s", title, message);
        } catch (Exception e) {
            // Any failure while reading extras leaves title null, so the check below returns
            // without sending.
            e.printStackTrace();
        }
        // 确定要发送的消息是否符合标准
        if (null == title || getString(R.string.FrontServiceTips).equals(message)) {
            return;
        }

        // 检测当前连接设备的状态，根据优先级排序就绪的设备连接
        connectType = ConnectType.UNCONNECTED;
        if (communicationService != null && communicationService.deviceIsOnline()) {
            // 【Wi-Fi】
            connectType = ConnectType.CommunicationService;
        } else if (bleNotifyService != null) {
            // 【BLE】
            if (bleNotifyService.getBLEConnectStatus() != BluetoothProfile.STATE_CONNECTED) {
                // 设备无在线的情况，重连
                bleNotifyService.ConnectToDevice();
                // 最多重试 retryCount 次
                while (retryCount-- > 0) {
                    try {
                        // 让线程休息1秒再尝试
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 连接成功，退出循环，发送数据
                    if (bleNotifyService.getBLEConnectStatus() == BluetoothProfile.STATE_CONNECTED) {
                        // Breaking early leaves retryCount partly used, which is why it is set
                        // again right after the loop.
                        connectType = ConnectType.BLENotifyService;
                        break;
                    }
                }
                // 重连计数恢复
                retryCount = 6;
            } else {
                connectType = ConnectType.BLENotifyService;
            }
        }

        // 已连接设备，开始数据传输
        if (connectType != ConnectType.UNCONNECTED) {
            try {
                // Java requires every runtime to support UTF-8, so in practice this catch does not
                // run.
                packageNameByte = packageName.getBytes("UTF-8");
                titleByte = NotifyBarService.fitLengthByte(title.getBytes("UTF-8"));
                if (message != null) {
                    messageByte = NotifyBarService.fitLengthByte(message.getBytes("UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 帧格式：包名长度 + 包名 + 标题长度 + 标题 + 内容长度 + 内容
            // Verify whether the packet name cannot be obtained before sending
            if (packageNameByte == null) return;
            int[] length = new int[3];
            // 获取需要写入的帧的总长度
            length[0] = packageNameByte.length;
            length[1] = (titleByte != null) ? titleByte.length : 0;
            length[2] = (messageByte != null) ? messageByte.length : 0;
            // The three extra bytes hold the lengths. Example: package "com.android.mms" (15
            // bytes), title "Hi" (2), empty message (0) gives 15+2+0+3 = 20.
            int packageLength = length[0] + length[1] + length[2] + 3;

            byte[] bytes = new byte[packageLength];
            int index = 0;
            // Each length fits its byte (a title or message past 255 bytes was cut above). Removal
            // frames interleave each length byte with its data: length, package, length, title,
            // length, message.
            bytes[index] = (byte) (length[0] & 0xFF);
            index += 1;
            System.arraycopy(packageNameByte, 0, bytes, index, packageNameByte.length);
            index += packageNameByte.length;
            bytes[index] = (byte) (length[1] & 0xFF);
            index += 1;
            // An empty part still writes its zero length byte, which keeps the receiver's field
            // positions aligned.
            if (length[1] != 0) {
                System.arraycopy(titleByte, 0, bytes, index, titleByte.length);
                index += titleByte.length;
            }
            bytes[index] = (byte) (length[2] & 0xFF);
            index += 1;
            if (length[2] != 0) {
                System.arraycopy(messageByte, 0, bytes, index, messageByte.length);
            }

            // Send a message
            if (connectType == ConnectType.JianChuangService) {
                String.format("JianChuangService send data：title is %s, message is %s", title, message);
                // The shared transparent-data setting is switched on before the Wi-Fi send on this
                // path only.
                ParamSettings.isTransparentData = true;
                communicationService.Trans_InsNotify(166, bytes, packageLength);
            } else if (connectType == ConnectType.CommunicationService) {
                communicationService.Trans_InsNotify(166, bytes, packageLength);
            } else {
                bleNotifyService.Trans_Ins(166, bytes, packageLength);
            }
        }
    }

    /**
     * 发送新通知
     */
    private void sendPostedNotification(StatusBarNotification sbn) {
        // Builds a posted-notification frame with all three length bytes at the front, and sends
        // it with code 165.
        String packageName = sbn.getPackageName();
        String title = null;
        String message = null;
        byte[] packageNameByte = null;
        byte[] titleByte = null;
        byte[] messageByte = null;
        try {
            Notification n = sbn.getNotification();
            title = n.extras.getString(Notification.EXTRA_TITLE);
            // Reading the text as a CharSequence accepts both String and SpannableString; a
            // missing text or any other CharSequence type becomes an empty message rather than
            // null.
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text instanceof String) {
                message = (String) text;
            } else if (text instanceof SpannableString) {
                message = text.toString();
            } else {
                // Handle other types or set to empty string
                message = "";
            }
            String.format("The title is %s，The message is %s", title, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 确定要发送的消息是否符合标准
        if (null == title || getString(R.string.FrontServiceTips).equals(message)) {
            return;
        }

        // 检测当前连接设备的状态，根据优先级排序就绪的设备连接
        connectType = ConnectType.UNCONNECTED;
        if (communicationService != null && communicationService.deviceIsOnline()) {
            // 【Wi-Fi】
            connectType = ConnectType.CommunicationService;
        } else if (bleNotifyService != null) {
            // 【BLE】
            if (bleNotifyService.getBLEConnectStatus() != BluetoothProfile.STATE_CONNECTED) {
                // 设备无在线的情况，重连
                bleNotifyService.ConnectToDevice();
                // 最多重试 retryCount 次
                while (retryCount-- > 0) {
                    try {
                        // 让线程休息1秒再尝试
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 连接成功，退出循环，发送数据
                    if (bleNotifyService.getBLEConnectStatus() == BluetoothProfile.STATE_CONNECTED) {
                        connectType = ConnectType.BLENotifyService;
                        break;
                    }
                }
                // 重连计数恢复
                retryCount = 6;
            } else {
                connectType = ConnectType.BLENotifyService;
            }
        }

        // The log records the final route chosen, including UNCONNECTED when both transports
        // failed.
        YMLogUtils.writeLog(TAG, String.format("current device connection status is %s", connectType));

        // 已连接设备，开始数据传输
        if (connectType != ConnectType.UNCONNECTED) {
            try {
                packageNameByte = packageName.getBytes("UTF-8");
                titleByte = NotifyBarService.fitLengthByte(title.getBytes("UTF-8"));
                if (message != null) {
                    messageByte = NotifyBarService.fitLengthByte(message.getBytes("UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 帧格式：包名长度 + 标题长度 + 内容长度 + 包名 + 标题 + 内容
            // Verify whether the packet name cannot be obtained before sending
            if (packageNameByte == null) return;
            int[] length = new int[3];
            // 获取需要写入的帧的总长度
            length[0] = packageNameByte.length;
            length[1] = (titleByte != null) ? titleByte.length : 0;
            length[2] = (messageByte != null) ? messageByte.length : 0;
            // Same total as the removal frame: for the example above, 20 bytes.
            int packageLength = length[0] + length[1] + length[2] + 3;

            byte[] bytes = new byte[packageLength];
            int index = 0;
            // Header first: the example becomes bytes 15, 2, 0, then "com.android.mms" and "Hi"
            // back to back, with no byte for the empty message.
            bytes[index] = (byte) (length[0] & 0xFF);
            bytes[index + 1] = (byte) (length[1] & 0xFF);
            bytes[index + 2] = (byte) (length[2] & 0xFF);
            index += 3;
            System.arraycopy(packageNameByte, 0, bytes, index, packageNameByte.length);
            index += packageNameByte.length;
            if (length[1] != 0) {
                System.arraycopy(titleByte, 0, bytes, index, titleByte.length);
                index += titleByte.length;
            }
            // No index update is needed after the message, because it is the last part and the
            // buffer was sized exactly.
            if (length[2] != 0) {
                System.arraycopy(messageByte, 0, bytes, index, messageByte.length);
            }

            // Send a message
            if (connectType == ConnectType.JianChuangService) {
                String.format("JianChuangService send data：title is %s, message is %s", title, message);
                ParamSettings.isTransparentData = true;
                // Both Wi-Fi branches pass the same code and buffer; only the transparent-data
                // setting differs.
                communicationService.Trans_InsNotify(165, bytes, packageLength);
            } else if (connectType == ConnectType.CommunicationService) {
                String.format("CommunicationService send data：title is %s, message is %s", title, message);
                communicationService.Trans_InsNotify(165, bytes, packageLength);
            } else {
                String.format("BLENotifyService send data：title is %s, message is %s", title, message);
                // Any connectType other than the two Wi-Fi kinds ends here, which after the checks
                // above means BLE.
                bleNotifyService.Trans_Ins(165, bytes, packageLength);
            }
        }
    }

    /**
     * 格式化蓝牙MAC地址
     */
    private String formatMacAddress(String macAddress) {
        // Inserts a colon before every pair of characters after the first, e.g. "AABBCCDDEEFF"
        // becomes "AA:BB:CC:DD:EE:FF". An odd length leaves a single last character, so "ABC"
        // becomes "AB:C".
        StringBuilder formattedMacAddress = new StringBuilder();

        for (int i = 0; i < macAddress.length(); i = i + 2) {
            if (i > 0) {
                formattedMacAddress.append(":");
            }
            // Math.min keeps substring inside the string when the final group has only one
            // character.
            formattedMacAddress.append(macAddress.substring(i, Math.min(i + 2, macAddress.length())));
        }
        return formattedMacAddress.toString();
    }

    /**
     * 判断最近连接的设备是否与记录的设备码相同
     *
     * @return 是否相同
     */
    private boolean lastConnectedIsJianChuangDevice() {
        // Compares the last connected device code with the code saved under the separate
        // preference key; a null last device gives false.
        String lastDevice = YMSharedPreferenceManager.Companion.getInstance().getLastConnectedDevice();
        String jianchuangLastDevice = YMSharedPreferenceManager.Companion.getInstance().getString("key_last_jianc_device_code", "");
        YMLogUtils.writeLog(TAG,"lastConnectedIsJianChuangDevice->>> lastConnectedDevice="+lastDevice+" lastJiancConnectedDevice="+jianchuangLastDevice);
        if(null!=lastDevice&&lastDevice.equals(jianchuangLastDevice)){
            return true;
        }else {
            return false;
        }
    }
}
