/*
 * Listens for status-bar notifications being posted and removed, and forwards each one as a
 * length-prefixed byte frame to a paired accessory. onCreate binds three transport services (BLE,
 * a Wi-Fi socket and a JianChuang link), and their connection callbacks fill the service fields.
 * Each notification callback queues a task on one worker thread. The task skips notifications with
 * no title or with the foreground-service prompt text. It then chooses a transport and, if needed,
 * triggers a reconnect and polls once a second. Finally it packs package name, title and text into
 * a frame and sends it with code 0xA5 for a posting or 0xA6 for a removal. connectType and
 * retryCount are shared by all tasks, and the single worker thread keeps those tasks from
 * overlapping.
 */
package com.norronor.library_amap.service;

import android.app.Notification;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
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
import com.norronor.jianc.service.JiancCommunicationService;
import com.norronor.library_amap.R;
import com.norronor.util.YMLogUtils;
import com.norronor.util.YMSharedPreferenceManager;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 消息推送的信息
 */
public class NotifyBarService extends NotificationListenerService {

    public static final String TAG = "NotifyBarService";

    /*
    蓝牙服务
     */
    public BLENotifyService bleNotifyService;

    /*
    Wifi通讯服务
     */
    public CommunicationService communicationService;

    /*
    剑创服务
     */
    public JiancCommunicationService jiancCommunicationService;

    /*
    当前连接方式
     */
    public ConnectType connectType;

    /*
    剩余重试次数
     */
    public int retryCount = 5;

    public static final String QQ = "com.tencent.mobileqq";
    public static final String WX = "com.tencent.mm";
    public static final String MMS = "com.android.mms";
    public static final String MESSAGES = "com.google.android.apps.messaging";

    public static final String IN_CALL = "com.android.incallui";

    public static final String HONOR_MMS = "com.hihonor.mms";


    /*
    连接方式
     */
    public enum ConnectType {
        /*
        未连接
         */
        UNCONNECTED,
        /*
        Wifi连接
         */
        CommunicationService,
        /*
        蓝牙连接
         */
        BLENotifyService,
        /*
        剑创连接
         */
        JianChuangService
    }

    public NotifyBarService() {
    }

    /**
     * One thread runs the tasks strictly one after another in arrival order, so connectType and
     * retryCount are never changed by two forwarding tasks at once, and a slow reconnect delays
     * every queued notification.
     */
    public ExecutorService messageThreadPool = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        // Delegates to the base class, which returns the binder the system uses to attach this
        // listener.
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YMLogUtils.writeLog(TAG, "NotifyBarService thread running");
        // BIND_AUTO_CREATE creates each service if needed; the fields stay null until the matching
        // onServiceConnected runs, which is why the forwarding code checks them for null.
        bindService(new Intent(this, BLENotifyService.class), bleServiceConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, CommunicationService.class), communicationServiceConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, JiancCommunicationService.class), jiancCommunicationServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YMLogUtils.writeLog(TAG, "NotifyBarService thread destroyed");
        // Notifications still queued are dropped and the worker thread ends.
        messageThreadPool.shutdownNow();
        // Unbinding does not stop the three services, because each connection callback also
        // started them.
        unbindService(bleServiceConnection);
        unbindService(communicationServiceConnection);
        unbindService(jiancCommunicationServiceConnection);
    }

    public final ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BLENotifyService.LocalBinder binder = (BLENotifyService.LocalBinder) iBinder;
            // The cast depends on BLENotifyService handing back its LocalBinder; the service is
            // also started so it keeps running after this listener unbinds.
            bleNotifyService = binder.getService();
            /*
            启动服务
             */
            startService(new Intent(NotifyBarService.this, BLENotifyService.class));
            /*
            服务在运行
             */
            bleNotifyService.setNotifyServiceIsRunning(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the field makes later tasks treat BLE as unbound and leave the notification
            // unsent.
            bleNotifyService = null;
        }
    };

    public final ServiceConnection communicationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            CommunicationService.LocalBinder binder = (CommunicationService.LocalBinder) iBinder;
            // Unlike the BLE and JianChuang callbacks, this one starts the service but sets no
            // running flag on it.
            communicationService = binder.getService();
            /*
            启动服务
             */
            NotifyBarService.this.startService(new Intent(NotifyBarService.this, CommunicationService.class));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            communicationService = null;
        }
    };

    public final ServiceConnection jiancCommunicationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            JiancCommunicationService.LocalBinder localBinder = (JiancCommunicationService.LocalBinder) iBinder;
            // The JianChuang service is marked as serving this listener right after it is started.
            jiancCommunicationService = localBinder.getService();
            /*
            启动服务
             */
            NotifyBarService.this.startService(new Intent(NotifyBarService.this, JiancCommunicationService.class));
            /*
            服务在运行
             */
            jiancCommunicationService.setNotifyServiceIsRunning(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            jiancCommunicationService = null;
        }
    };

    /*
    监听断开后请求重新绑定
     */
    @Override
    public void onListenerDisconnected() {
        // requestRebind exists only from API 24, so older releases skip the rebind request.
        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.N) {
            requestRebind(new ComponentName(
                    this, NotifyBarService.class));
        }
    }

    /**
     * 实现这个方法来接收来自通知栏的通知
     *
     * @param sbn sbn
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Only logging runs on the callback thread; the forwarding may sleep for several seconds,
        // so it is moved to the worker.
        YMLogUtils.writeLog(TAG, String.format("received a notification with the packet name %s", sbn.getPackageName()));
        messageThreadPool.execute(() -> forwardPostedNotification(sbn));
    }

    /**
     * Runs on the worker thread; it reads title and text, chooses a transport, builds a frame of
     * three length bytes followed by the three segments, and sends it with code 0xA5.
     */
    private void forwardPostedNotification(StatusBarNotification sbn) {
        /*
        获取包名
         */
        String pkgName = sbn.getPackageName();
        /*
        Title
         */
        String notifyTitle = null;
        /*
        Message
         */
        String notifyMessage = null;

        // Any exception while reading extras leaves notifyTitle null, and the title check below
        // then drops the notification.
        try {
            /*
            显示消息的title
             */
            notifyTitle = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);

            /*
            获取消息的内容
             */
            CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            // A null text or any CharSequence that is neither String nor SpannableString becomes
            // "", which later encodes to an empty segment with length 0.
            if (text instanceof String) {
                notifyMessage = (String) text;
            } else if (text instanceof SpannableString) {
                notifyMessage = text.toString();
            } else {
                notifyMessage = "";
            }
            String.format("The title is %s，The message is %s", notifyTitle, notifyMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
        如果标题为空或者拿到的信息为【是否允许前台服务】的话，直接返回
         */
        if (notifyTitle != null) {
            // This filter runs before any reconnect attempt, so dropped notifications never wake a
            // transport.
            if (getString(R.string.FrontServiceTips).equals(notifyMessage)) {
                return;
            }
        } else {
            return;
        }

        // Reset on every task, so a previous task's transport is never reused without being
        // checked again.
        connectType = ConnectType.UNCONNECTED;
        // When the last device matches the stored JianChuang code, only the JianChuang link is
        // tried and Wi-Fi or BLE are never considered.
        if (lastConnectedIsJianChuangDevice()) {
            /*
            剑创设备
             */
            if (jiancCommunicationService == null) {
                /*
                剑创服务未绑定，保持未连接
                 */
            } else if (jiancCommunicationService.getSppConnected()) {
                /*
                连接通畅
                 */
                connectType = ConnectType.JianChuangService;
            } else {
                /*
                连接，并且等待一段时间
                 */
                jiancCommunicationService.connectSPPBLE("", formatMacAddress(YMSharedPreferenceManager.Companion.getInstance().getLastConnectedDevice()), null);
                // With retryCount at 5 the loop sleeps and checks up to five times (values 5 down
                // to 1); it stops early once the link reports connected.
                while (retryCount-- > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (jiancCommunicationService.getSppConnected()) {
                        connectType = ConnectType.JianChuangService;
                        break;
                    }
                }
                // After any wait, the counter is set to 6, so later waits allow up to six
                // one-second checks.
                retryCount = 6;
            }
        } else {
            // An online Wi-Fi device is chosen ahead of BLE, and no BLE reconnect is attempted in
            // that case.
            if (communicationService != null && communicationService.deviceIsOnline()) {
                /*
                网络服务
                 */
                connectType = ConnectType.CommunicationService;
            } else {
                if (bleNotifyService == null) {
                    /*
                    蓝牙服务未绑定，保持未连接
                     */
                } else if (bleNotifyService.getBLEConnectStatus() == BluetoothProfile.STATE_CONNECTED) {
                    connectType = ConnectType.BLENotifyService;
                } else {
                    /*
                    重连
                     */
                    bleNotifyService.ConnectToDevice();
                    // Same polling as the JianChuang branch; if BLE never reaches STATE_CONNECTED,
                    // connectType stays UNCONNECTED and nothing is sent.
                    while (retryCount-- > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bleNotifyService.getBLEConnectStatus() == BluetoothProfile.STATE_CONNECTED) {
                            connectType = ConnectType.BLENotifyService;
                            break;
                        }
                    }
                    // Resets the counter shared with every other wait to 6 for the next reconnect.
                    retryCount = 6;
                }
            }
        }
        YMLogUtils.writeLog(TAG, String.format("current device connection status is %s", connectType));

        /*
        转发数据
         */
        if (connectType != ConnectType.UNCONNECTED) {
            // Every Java platform must support UTF-8, so in practice the catch is not reached and
            // pkgData is set.
            byte[] pkgData = null, title = null, msg = null;
            try {
                pkgData = pkgName.getBytes("UTF-8");
                // Title and text pass through fitLengthByte so each fits its one length byte;
                // notifyTitle is non-null here because of the earlier return.
                title = fitLengthByte(notifyTitle.getBytes("UTF-8"));
                if (notifyMessage != null) {
                    msg = fitLengthByte(notifyMessage.getBytes("UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            /*
            包名为空，不进行消息的推送
             */
            if (pkgData == null) {
                return;
            }
            /*
            第一个byte存包名长度，第二个byte存标题长度，第三个byte存内容长度
             */
            int[] datLen = new int[]{0, 0, 0};
            // The package name is not cut, so its length byte holds only the low eight bits of
            // that length.
            datLen[0] = pkgData.length;
            if (title != null) {
                datLen[1] = title.length;
            }
            if (msg != null) {
                datLen[2] = msg.length;
            }
            /*
            构建需要的推送内容
             */
            int index = 0;
            // Worked example: package "com.a" (5 bytes), title "Hi" (2 bytes) and empty text (0
            // bytes) give frameSize 10 and the frame [5,2,0,'c','o','m','.','a','H','i'].
            int frameSize = (datLen[0] + datLen[1] + datLen[2] + 3);
            byte[] frame = new byte[frameSize];

            // Each length fits its byte: a title or text past 255 bytes was cut above.
            frame[index++] = (byte) (datLen[0] & 0xFF);
            frame[index++] = (byte) (datLen[1] & 0xFF);
            frame[index++] = (byte) (datLen[2] & 0xFF);

            // The segments follow the three length bytes in the same order as the lengths:
            // package, title, text.
            System.arraycopy(pkgData, 0, frame, index, pkgData.length);
            index += pkgData.length;
            if (datLen[1] != 0) {
                System.arraycopy(title, 0, frame, index, title.length);
                index += title.length;
            }
            if (datLen[2] != 0) {
                System.arraycopy(msg, 0, frame, index, msg.length);
            }
            /*
            发送数据
             */
            if (connectType == ConnectType.JianChuangService) {
                String.format("JianChuangService send data：title is %s, message is %s", notifyTitle, notifyMessage);
                // The JianChuang case sets the transparent-data flag and then falls through to the
                // send at the end of the block, which uses the Wi-Fi service's Trans_InsNotify.
                ParamSettings.isTransparentData = true;
            } else if (connectType == ConnectType.CommunicationService) {
                String.format("CommunicationService send data：title is %s, message is %s", notifyTitle, notifyMessage);
                // The Wi-Fi path sends and returns, so the final send below runs only in the
                // JianChuang case.
                communicationService.Trans_InsNotify(0xA5, frame, frameSize);
                return;
            } else {
                String.format("BLENotifyService send data：title is %s, message is %s", notifyTitle, notifyMessage);
                // Any connectType that is neither JianChuang nor Wi-Fi reaches this point only as
                // BLENotifyService, so the frame goes out over BLE.
                bleNotifyService.Trans_Ins(0xA5, frame, frameSize);
                return;
            }
            communicationService.Trans_InsNotify(0xA5, frame, frameSize);
        }
    }

    /**
     * 实现这个方法来接收通知栏通知被移除的消息
     *
     * @param sbn sbn
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        YMLogUtils.writeLog(TAG, String.format("Received a removal message with package name %s", sbn.getPackageName()));
        // Removals go through the same single-thread queue, so they stay in order with postings.
        messageThreadPool.execute(() -> forwardRemovedNotification(sbn));
    }

    /**
     * Mirrors the posting path, but it packs the frame differently, with each length byte placed
     * directly before its own segment. It also sends with code 0xA6 and drops the removal when BLE
     * is unbound.
     */
    private void forwardRemovedNotification(StatusBarNotification sbn) {
        /*
        获取包名
         */
        String pkgName = sbn.getPackageName();
        /*
        Title
         */
        String notifyTitle = null;
        /*
        Message
         */
        String notifyMessage = null;
        // Here the text is read with getString, which yields null for styled text, so msg stays
        // null and the text's length byte is 0.
        try {
            /*
            显示消息的title
             */
            notifyTitle = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
            /*
            获取消息的内容
             */
            notifyMessage = sbn.getNotification().extras.getString(Notification.EXTRA_TEXT);
            String.format("The title is %s，The message is %s", notifyTitle, notifyMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
        如果标题为空或者拿到的信息为【是否允许前台服务】的话，直接返回
         */
        if (notifyTitle != null) {
            if (getString(R.string.FrontServiceTips).equals(notifyMessage)) {
                return;
            }
        } else {
            return;
        }

        // Reset here too, because the same field is shared with posting tasks.
        connectType = ConnectType.UNCONNECTED;

        if (lastConnectedIsJianChuangDevice()) {
            /*
            剑创设备
             */
            if (jiancCommunicationService == null) {
                /*
                剑创服务未绑定，保持未连接
                 */
            } else if (jiancCommunicationService.getSppConnected()) {
                /*
                连接通畅
                 */
                connectType = ConnectType.JianChuangService;
            } else {
                /*
                连接，并且等待一段时间
                 */
                jiancCommunicationService.connectSPPBLE("", formatMacAddress(YMSharedPreferenceManager.Companion.getInstance().getLastConnectedDevice()), null);
                while (retryCount-- > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (jiancCommunicationService.getSppConnected()) {
                        connectType = ConnectType.JianChuangService;
                        break;
                    }
                }
                retryCount = 6;
            }
        } else {
            if (communicationService != null && communicationService.deviceIsOnline()) {
                /*
                网络服务
                 */
                connectType = ConnectType.CommunicationService;
            } else {
                // Unlike the posting path, an unbound BLE service ends the task at once, without
                // logging a status.
                if (bleNotifyService == null) {
                    /*
                    蓝牙服务未绑定
                     */
                    return;
                } else if (bleNotifyService.getBLEConnectStatus() == BluetoothProfile.STATE_CONNECTED) {
                    connectType = ConnectType.BLENotifyService;
                } else {
                    /*
                    重连
                     */
                    bleNotifyService.ConnectToDevice();
                    while (retryCount-- > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bleNotifyService.getBLEConnectStatus() == BluetoothProfile.STATE_CONNECTED) {
                            connectType = ConnectType.BLENotifyService;
                            break;
                        }
                    }
                    // Shares the counter with the posting path, leaving it at 6 for the next wait.
                    retryCount = 6;
                }
            }
        }

        /*
        转发数据
         */
        if (connectType != ConnectType.UNCONNECTED) {
            byte[] pkgData = null, title = null, msg = null;
            try {
                pkgData = pkgName.getBytes("UTF-8");
                title = fitLengthByte(notifyTitle.getBytes("UTF-8"));
                if (notifyMessage != null) {
                    msg = fitLengthByte(notifyMessage.getBytes("UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            /*
            包名为空，不进行消息的推送
             */
            if (pkgData == null) {
                return;
            }
            /*
            每段数据（包名、标题、内容）前一个byte存其长度
             */
            int[] datLen = new int[]{0, 0, 0};
            datLen[0] = pkgData.length;
            if (title != null) {
                datLen[1] = title.length;
            }
            if (msg != null) {
                datLen[2] = msg.length;
            }
            /*
            构建需要的推送内容
             */
            int index = 0;
            // The frame size is the same as for a posting, three length bytes plus the segments;
            // only the byte order inside the frame differs.
            int frameSize = (datLen[0] + datLen[1] + datLen[2] + 3);
            byte[] frame = new byte[frameSize];

            // Worked example: package "com.a", title "Hi" and empty text give
            // [5,'c','o','m','.','a',2,'H','i',0]; index moves 0 to 1, 6, 7, 9 and then 10.
            frame[index++] = (byte) (datLen[0] & 0xFF);
            System.arraycopy(pkgData, 0, frame, index, pkgData.length);

            index += pkgData.length;
            frame[index++] = (byte) (datLen[1] & 0xFF);
            if (datLen[1] != 0) {
                System.arraycopy(title, 0, frame, index, title.length);
                index += title.length;
            }
            // The text length byte is written even when it is 0, so the frame always holds three
            // length bytes.
            frame[index++] = (byte) (datLen[2] & 0xFF);
            if (datLen[2] != 0) {
                System.arraycopy(msg, 0, frame, index, msg.length);
            }
            /*
            发送数据
             */
            if (connectType == ConnectType.JianChuangService) {
                String.format("JianChuangService send data：title is %s, message is %s", notifyTitle, notifyMessage);
                ParamSettings.isTransparentData = true;
            } else if (connectType == ConnectType.CommunicationService) {
                // Wi-Fi sends with code 0xA6 and returns; as with postings, the JianChuang case
                // falls through to the Wi-Fi send below.
                communicationService.Trans_InsNotify(0xA6, frame, frameSize);
                return;
            } else {
                bleNotifyService.Trans_Ins(0xA6, frame, frameSize);
                return;
            }
            communicationService.Trans_InsNotify(0xA6, frame, frameSize);
        }
    }

    /**
     * 每段数据的长度只占一个byte：超过255字节时在UTF-8字符边界处截断
     */
    public static byte[] fitLengthByte(byte[] data) {
        // Data of 255 bytes or less is returned whole, because the loop below is skipped when end
        // equals data.length.
        int end = Math.min(data.length, 0xFF);
        // A cut inside a character backs off to that character's first byte.
        while (end < data.length && (data[end] & 0xC0) == 0x80) {
            // Example: "a" followed by 3-byte characters puts a continuation byte at index 255 and
            // at 254, so end backs off to 253 and keeps "a" plus 84 whole characters.
            end--;
        }
        // Returns a new array holding the first end bytes, so the caller's array is left as it
        // was.
        return Arrays.copyOf(data, end);
    }

    /**
     * 格式化MAC地址，不带:格式，转带：格式
     *
     * @param mac:不带:的MAC地址
     * @return:带:格式的MAC地址
     */
    private String formatMacAddress(String mac) {
        // Example: "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF"; an odd length leaves a
        // single-character last group, and an empty string yields "".
        char addSeparator = ':';
        // 分割，可均分
        int splitSize = 2;
        StringBuilder stringBuilder = new StringBuilder();
        // A separator goes before every pair except the first, so no colon leads or trails.
        for (int index = 0; index < mac.length(); index += splitSize) {
            if (index > 0) {
                stringBuilder.append(addSeparator);
            }
            stringBuilder.append(mac, index, Math.min(index + splitSize, mac.length()));
        }
        return stringBuilder.toString();
    }

    /**
     * 检测最后连接的设备是否是剑创设备
     *
     * @return true / false
     */
    private boolean lastConnectedIsJianChuangDevice() {
        // Both values come from the shared preference store; the JianChuang code is read under its
        // own key with "" as the default.
        String lastConnectedDevice = YMSharedPreferenceManager.Companion.getInstance().getLastConnectedDevice();
        String lastJiancConnectedDevice = YMSharedPreferenceManager.Companion.getInstance().getString("key_last_jianc_device_code", "");
        YMLogUtils.writeLog(TAG, "lastConnectedIsJianChuangDevice->>> lastConnectedDevice=" + lastConnectedDevice + " lastJiancConnectedDevice=" + lastJiancConnectedDevice);
        // True only when a last device is stored and it exactly equals the stored JianChuang code.
        return lastConnectedDevice != null && lastConnectedDevice.equals(lastJiancConnectedDevice);
    }
}
