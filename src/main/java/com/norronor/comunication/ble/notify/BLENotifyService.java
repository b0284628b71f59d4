/*
 * Keeps one BLE link from a bound Android service to a bonded device and sends framed commands
 * over it. ConnectToDevice checks a switch, permission, a configured name prefix and a 10 s
 * throttle. It then has connectRemoteDev pick a device through getBondedDevice, open GATT through
 * BluetoothNotifyOperator and poll the operator's state until it connects, fails or times out. The
 * service and write characteristic are then looked up from the stored UUID config. On success a
 * foreground notification starts, and the operator's onDisconnect hook later removes it and
 * returns connectionState to IDLE; Trans_Ins frames payloads and writes them in MTU-sized chunks.
 */
package com.norronor.comunication.ble.notify;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.norronor.bean.BleUUIDConfig;
import com.norronor.common.DeviceConfig;
import com.norronor.library_amap.R;
import com.norronor.util.YMLogUtils;
import com.norronor.util.YMSharedPreferenceManager;

import device.ble.notify.core.operator.BluetoothNotifyOperator;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BLENotifyService extends Service {
    /**
     * Kept by onStartCommand so startForegroundService can read its MainActivityName extra; it
     * stays null while the service is only bound.
     */
    public Intent startIntent;
    public final static int IDLE = 0;//空闲模式
    public final static int CONNECTING = 1;//正在连接终端模式
    public final static int CONNECTED = 2;//连接就绪模式

    /**
     * Created in onCreate; most methods dereference it without a null check, so they require
     * onCreate to have run first.
     */
    public BluetoothNotifyOperator notifyOperator;
    /**
     * Doubles as the "foreground started" guard: startForegroundService acts only while it is
     * null, and stopForegroundNotification clears it again.
     */
    public NotificationManager notificationManager;
    public NotificationChannel notificationChannel;

    //服务
    public BluetoothGattService gattService;
    //写入服务
    public BluetoothGattCharacteristic writeCharacteristic;

    public Timer timer = new Timer();    //定时器

    public boolean notifyServiceRunning = false; //服务是否在运行
    public boolean connectDeviceEnable = true;//连接开关，默认为true，为false时不再发起连接
    public boolean canOpenBluetooth= false;//是否允许自动打开蓝牙
    public boolean notifyEnable = false;//通知开关，关闭时断开当前连接
    /**
     * Service-level state, separate from notifyOperator.connectionState, which the connect and
     * write loops read to judge the GATT link itself.
     */
    public int connectionState = 0;// 设备的蓝牙连接状态 默认0：空闲状态，1：正在连接终端模式，2，已连接状态

    /**
     * Copied from notifyOperator.mtu once a connection succeeds; Trans_Ins uses mtuSize - 3 as its
     * chunk size, so the value only has meaning after connectRemoteDev returned true.
     */
    public int mtuSize;// 最大传输单元
    /**
     * Refreshed from shared preferences on every getBondedDevice call; it holds the colon-free
     * address form compared there.
     */
    public String lastDeviceAddress= "";
    public boolean multiDevice = false;

    /**
     * Epoch milliseconds of the last call that passed ConnectToDevice's checks, used for its 10 s
     * throttle.
     */
    public long lastConnectTime = 0;
    /**
     * Scheduled in onCreate with a 2 s delay and an 11 s period, cancelled in onDestroy. The body
     * is empty, so it only occupies the timer thread.
     */
    public TimerTask keepAliveTask = new TimerTask() {
        @Override
        public void run() {
            // 定时任务不执行任何操作
        }
    };
    public class LocalBinder extends Binder {
        public BLENotifyService getService() {
            return BLENotifyService.this;
        }
    }

    /**
     * Returned from onBind so in-process clients can call getService and use this instance
     * directly.
     */
    public final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    public boolean getNotifyServiceIsRunning() {

        return notifyServiceRunning;
    }

    public void setNotifyServiceIsRunning(Boolean isRunning) {
        notifyServiceRunning = isRunning;
    }

    public void setConnectDeviceEnable(boolean connectEnable) {
        connectDeviceEnable = connectEnable;
    }

    public boolean getConnectDeviceEnable() {
        return connectDeviceEnable;
    }

    /**
     * Persists the switch under "key_notify_enable", which onCreate reads back (default true) on
     * the next start; turning it off while CONNECTING or CONNECTED drops the link through the
     * operator.
     */
    public void setNotifyEnable(boolean notifyEnable) {
        this.notifyEnable = notifyEnable;
        YMSharedPreferenceManager.Companion.getInstance().putBoolean("key_notify_enable", notifyEnable);
        // 如果通知服务是关闭状态则断开连接
        if (!this.notifyEnable && connectionState != IDLE) {
            notifyOperator.disconnect();
        }
    }

    public boolean getNotifyEnable() {
        return notifyEnable;
    }

    /**
     * The adapter is enabled only when notifications are on, the adapter is off and the operator
     * reports the permission.
     */
    public void setCanOpenBluetooth(boolean canOpenBluetooth) {
        this.canOpenBluetooth = canOpenBluetooth;
        // Callers set this after binding, so onCreate's check has already run.
        if (notifyEnable && canOpenBluetooth && !notifyOperator.bluetoothAdapter.isEnabled() && notifyOperator.hasBluetoothPermission()) {
            notifyOperator.bluetoothAdapter.enable();
        }
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate() {
        super.onCreate();
        notifyOperator = new BluetoothNotifyOperator(this);
        timer.schedule(keepAliveTask, 2000, 11000);

        // 通知开关开启且允许打开蓝牙时，若蓝牙未开启则打开蓝牙
        notifyEnable = YMSharedPreferenceManager.Companion.getInstance().getBoolean("key_notify_enable", true); // 这里读取上次操作的状态用来初始化notifyEnable通知开关

        // canOpenBluetooth starts as false; setCanOpenBluetooth repeats this check.
        if (notifyEnable && canOpenBluetooth) {
            if (!notifyOperator.bluetoothAdapter.isEnabled()) {
                if (notifyOperator.hasBluetoothPermission()) {
                    notifyOperator.bluetoothAdapter.enable();
                }
            }
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startIntent = intent;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * ble connect to device
     */
    public synchronized void ConnectToDevice() {
            //判断是否开启了连接功能，没有则不进行后续功能
        if (!connectDeviceEnable) {
            return;
        }

        // Verify permissions, return if the permission is missing
        if (!checkBluetoothPermission()) {
            return;
        }
        //未配置设备蓝牙名称前缀则跳出
        if(DeviceConfig.getInstance().getBleStartName() == null){
            return;
        }
        //距上次连接不足10秒则跳出
        if (System.currentTimeMillis() - lastConnectTime < 10000L) {
            return;
        }
        // The timestamp is updated before the state check, so even a call made while CONNECTING or
        // CONNECTED starts a new window. Example: calls at 0 s and 4 s, and the second returns
        // early; a call at 10.5 s proceeds.
        lastConnectTime = System.currentTimeMillis();
        // 空闲且通知开关开启时连接设备，连接成功后启动前台服务
        if (connectionState == IDLE) {
            if (notifyEnable) {
                // connectRemoteDev can block for about 3 s (10 polls of 300 ms); synchronized
                // keeps callers from starting overlapping attempts.
                if (connectRemoteDev()) {
                    startForegroundService();
                }

            }
        }
    }

    /**
     * Runs once per connection, since notificationManager is the guard and
     * stopForegroundNotification resets it. Below API 26 the manager is fetched and the guard is
     * set, but no foreground notification is posted.
     */
    private void startForegroundService() {
        try {
            if (notificationManager == null) {
                YMLogUtils.writeLog("BLENotifyService", "start foreground service");
                // 开启前台服务
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationChannel = new NotificationChannel("channel_id_1", "Smart Meter", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(notificationChannel);
                    Notification.Builder builder = new Notification.Builder(this, notificationChannel.getId());
                    Intent actionIntent = new Intent(Intent.ACTION_MAIN);
                    actionIntent.setAction(Intent.ACTION_MAIN);
                    actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // The MainActivityName extra is the activity's full class name; without a start
                    // intent or the extra, the app's launcher activity is opened.
                    String mainActivityName = startIntent == null ? null : startIntent.getStringExtra("MainActivityName");
                    // The extra is used only when present and containing a dot; otherwise the
                    // package's launch intent supplies the component.
                    ComponentName cn = mainActivityName != null && mainActivityName.contains(".") ? new ComponentName(getApplication().getPackageName(), mainActivityName)
                            : getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent();
                    actionIntent.setComponent(cn);
                    actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    PendingIntent pendingIntent = null;
                    // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is
                    // added there; FLAG_UPDATE_CURRENT replaces the extras of an existing request
                    // code 0 intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingIntent = PendingIntent.getActivity(
                                this.getApplication().getApplicationContext(), 0, actionIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getActivity(
                                this.getApplication().getApplicationContext(), 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // Id 2: CommunicationService's notification has id 1.
                    startForeground(2, builder.setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.FrontServiceTips))
                            .setAutoCancel(true)//设置通知被点击一次是否自动取消
                            .setShowWhen(false)//设置是否显示时间
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(pendingIntent)
                            .build());
                }
            }
        } catch (IllegalArgumentException e) {
            // If notificationManager was already assigned before the exception, it stays set, so
            // no new attempt is made until a disconnect clears it.
            e.printStackTrace();
        }
    }

    /**
     * Installed as the operator's onDisconnect hook. Resetting to IDLE is what lets
     * ConnectToDevice try again, and stopForeground(true) also removes the notification.
     */
    private void stopForegroundNotification() {
        connectionState = IDLE;
        if (notificationManager != null) {
            stopForeground(true);
            notificationManager = null;
        }
    }

    /**
     * 连接已配对的目标设备并获取服务与写入特征
     */
    public boolean connectRemoteDev() {
        // Returns true only when a GATT link is up and both the configured service and write
        // characteristic exist. An existing CONNECTED state returns true at once and CONNECTING
        // returns false.
        BluetoothDevice bluetoothDevice = getBondedDevice();
        if (bluetoothDevice == null) {
            return false;
        }
        if (connectionState == CONNECTED) {
            return true;
        }
        if(connectionState == CONNECTING){
            return false;
        }

        // 检测配置是否存在
        if(YMSharedPreferenceManager.Companion.getInstance().getBleUUIDConfig() == null){
            return  false;
        }
        BleUUIDConfig bleUUIDConfig = YMSharedPreferenceManager.Companion.getInstance().getBleUUIDConfig();

        // Set before the wait so other callers and getBLEConnectStatus see CONNECTING; it goes
        // back to IDLE after the loop whatever the outcome.
        connectionState = CONNECTING;
        String address = bluetoothDevice.getAddress();
        boolean gattConnected = false;
        // With a null address, the adapter off or the permission missing, no connection is tried
        // and the method returns false after resetting to IDLE.
        if (address != null && notifyOperator.bluetoothAdapter.isEnabled() && notifyOperator.hasBluetoothPermission()) {
            // Closes any previous GATT client first so only one stays open. The operator fields
            // are also reset so the loop below cannot see results of an earlier attempt.
            BluetoothGatt oldGatt = notifyOperator.bluetoothGatt;
            if (oldGatt != null) {
                oldGatt.close();
                notifyOperator.bluetoothGatt = null;
            }
            notifyOperator.mtu = 20;
            notifyOperator.connectionState = 0;
            notifyOperator.connectFailed = false;
            YMLogUtils.writeLog("BluetoothNotifyOperator", "connecting to a device\uff1a" + address);
            BluetoothDevice remoteDevice = notifyOperator.bluetoothAdapter.getRemoteDevice(address);
            // TRANSPORT_LE, available from API 23, requests an LE link even for dual-mode devices;
            // autoConnect false makes a direct attempt.
            notifyOperator.bluetoothGatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? remoteDevice.connectGatt(notifyOperator.context, false, notifyOperator.gattCallback, BluetoothDevice.TRANSPORT_LE)
                    : remoteDevice.connectGatt(notifyOperator.context, false, notifyOperator.gattCallback);
            // 等待连接结果，最多等待10次，每次300ms
            notifyOperator.timeoutCounter = 10;
            // Polls fields the operator's gattCallback updates: connectionState 2 means connected
            // and connectFailed ends early. With the counter at 10 and 300 ms sleeps the wait ends
            // after about 3 s, and the pending connection is then disconnected.
            while (true) {
                if (notifyOperator.timeoutCounter <= 0) {
                    BluetoothGatt gatt = notifyOperator.bluetoothGatt;
                    if (gatt != null) {
                        gatt.disconnect();
                    }
                    YMLogUtils.writeLog("BluetoothNotifyOperator", "device connection timeout");
                    break;
                }
                if (notifyOperator.connectionState == 2) {
                    gattConnected = true;
                    break;
                }
                if (notifyOperator.connectFailed) {
                    break;
                }
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                notifyOperator.timeoutCounter = notifyOperator.timeoutCounter - 1;
            }
        }
        connectionState = IDLE;
        if (gattConnected) {
            //添加连接获取服务
            gattService = notifyOperator.bluetoothGatt.getService(UUID.fromString(bleUUIDConfig.getServiceUuid()));
            if (gattService == null) {
                notifyOperator.disconnect();
                return false;
            }
            //添加写入通道
            writeCharacteristic = gattService.getCharacteristic(UUID.fromString(bleUUIDConfig.getWriteUuid()));
            if (writeCharacteristic == null) {
                notifyOperator.disconnect();
                return false;
            }
            // The hook is set only after full success, so a later link loss clears the foreground
            // notification and returns the state to IDLE.
            notifyOperator.onDisconnect = () -> stopForegroundNotification();
            mtuSize = notifyOperator.mtu;
            connectionState = CONNECTED;
            YMLogUtils.writeLog("BLENotifyService", "The connection is successful, and all data is successfully obtained");
        }else{
            return false;
        }
        return true;
    }

    public int getBLEConnectStatus() {
        return connectionState;
    }

    public void disconnectBle() {
        if (notifyOperator != null) {
            notifyOperator.disconnect();
        }
    }

    public void disconnectRemoteDev() {
        notifyOperator.disconnect();
    }

    /**
     * 发送数据
     *
     * @param command 指令枚举
     * @param data    要发送的数据
     * @param len     数据长度
     */
    public void Trans_Ins(int command, byte[] data, int len) {
        // Frame layout is four 0xFE bytes, command, length high and low, the byte sum of those
        // two, the payload, then a checksum of bytes 4 through 7+len. Example: command 0x10 with
        // data {0x01, 0x02} and len 2 gives FE FE FE FE 10 00 02 02 01 02 17, which is 11 bytes.
        byte[] sendBuffer = new byte[len + 9];
        sendBuffer[0] = (byte) 0xFE;
        sendBuffer[1] = (byte) 0xFE;
        sendBuffer[2] = (byte) 0xFE;
        sendBuffer[3] = (byte) 0xFE;
        sendBuffer[4] = (byte) command;
        sendBuffer[5] = (byte) ((len) >> 8);
        sendBuffer[6] = (byte) ((len));
        // Example: len 300 gives bytes 0x01 and 0x2C, so byte 7 is 0x2D.
        sendBuffer[7] = (byte) (((sendBuffer[5] & 0x000000FF) + (sendBuffer[6] & 0x000000FF)) & 0x000000FF);

        if (len > 0) {
            System.arraycopy(data, 0, sendBuffer, 8, len);
        }
        int check_sum = 0;
        for (int i = 4; i < 8 + len; i++) {
            // The bytes are added as signed values, but only the low 8 bits are kept, and those
            // equal the low byte of the unsigned sum.
            check_sum += sendBuffer[i];
        }
        sendBuffer[8 + len] = (byte) (check_sum & 0x000000FF);
        //分包发送
        int remainLength = sendBuffer.length;
        int writeLength = 0;
        // Each chunk is at most mtuSize - 3 bytes, the ATT header taking 3. With mtuSize 20 an
        // 11-byte frame goes in one write, and a 40-byte frame goes as 17, 17 and 6.
        while (remainLength > 0) {
            if (remainLength > mtuSize - 3) {
                writeLength = mtuSize - 3;
            } else {
                writeLength = remainLength;
            }

            byte[] data_send = new byte[writeLength];

            System.arraycopy(sendBuffer, sendBuffer.length - remainLength, data_send, 0, writeLength);
            boolean writeCmdResult = false;
            YMLogUtils.writeLog("BLENotifyService", String.format("BLE send ---> %s", GetHexStringFromBytes(data_send)));

            // 写入失败时重试，直到成功；连接断开则停止发送
            while (true) {
                // A write is tried only while the operator reports state 2 and the permission.
                // Otherwise the loop repeats until the service state leaves CONNECTED, and it then
                // returns with the rest of the frame unsent.
                if (!notifyOperator.hasBluetoothPermission() || notifyOperator.connectionState != 2) {
                    writeCmdResult = false;
                } else {
                    writeCharacteristic.setValue(data_send);
                    // No-response writes get no acknowledgement from the device; when
                    // writeCharacteristic returns false, the same chunk is tried again.
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    writeCmdResult = notifyOperator.bluetoothGatt.writeCharacteristic(writeCharacteristic);
                }
                if (writeCmdResult) {
                    remainLength = remainLength - writeLength;
                    break;
                }
                if (connectionState != CONNECTED) {
                    return;
                }
            }
        }
    }

    private boolean checkBluetoothPermission() {
        // Below API 31 BLUETOOTH_CONNECT is not a runtime permission, so the check passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }


    @SuppressLint("MissingPermission")
    public BluetoothDevice getBondedDevice() {
        // 获取当前已经配对过的设备
        Set<BluetoothDevice> bondedDevices = new HashSet<>();
        // Pairing is read from the system adapter, not from notifyOperator; only DEVICE_TYPE_LE
        // entries are kept below, which excludes classic and dual-mode devices.
        Set<BluetoothDevice> pairedDevices = ((BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            bondedDevices.addAll(pairedDevices);
        }

        // 从获取到的配对列表中选出BLE设备
        Set<BluetoothDevice> bondedLeDevices = new HashSet<>();
        for (BluetoothDevice device : bondedDevices) {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                bondedLeDevices.add(device);
            }
        }

        BluetoothDevice bondedDevice = null;
        lastDeviceAddress = YMSharedPreferenceManager.Companion.getInstance().getLastConnectedDevice();
        if (bondedLeDevices.size() > 0) {
            boolean isFind = false;
            // 查找已配对设备中是否有上一次连接的设备
            for (BluetoothDevice device : bondedLeDevices) {
                // Among LE devices whose name passes DeviceConfig.verifyDeviceBleName, the stored
                // last device wins. Without it the result is the last matching device in HashSet
                // iteration order, which is unspecified, and null when none match.
                if (device.getName() != null && DeviceConfig.verifyDeviceBleName(device.getName())) {
                    //尚未找到上一次连接的设备时，记录当前符合条件的设备
                    if (!isFind) {
                        bondedDevice = device;
                    }

                    //与上一次连接的设备地址一致则不再更新
                    if (device.getAddress().replace(":", "").equals(lastDeviceAddress)) {
                        YMLogUtils.writeLog("BLENotifyService", String.format("The last connected device was found in the pairing list, MAC:%s", lastDeviceAddress));
                        isFind = true;
                    }
                }
            }
        }
        return bondedDevice;
    }



    public boolean getBluetoothAdapterEnabled() {
        //获取蓝牙适配器的开启状态
        return notifyOperator.bluetoothAdapter.isEnabled();
    }

    public boolean getIfMultiDevice() {
        return multiDevice;
    }

    /**
     * byte数组转成16进制字符串
     */
    public String GetHexStringFromBytes(byte[] bytes) {
        // Each byte becomes two lowercase hex digits and a space, e.g. {0x0A, 0xFF} gives "0a ff "
        // with a trailing space; & 0xff stops negative bytes from printing as ffffff-prefixed
        // values.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            sb.append(hex).append(" ");
        }
        return sb.toString();
    }

}
