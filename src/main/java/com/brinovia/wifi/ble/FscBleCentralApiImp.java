/*
 * Acts as a BLE central that reports scanned devices with parsed beacon data and runs one GATT
 * connection through a fixed chain of steps. Connect leads to an MTU request, then service
 * discovery, then notification enable and a write of initPayload. The first notification must pass
 * encryptApi.verifyResponse, after which "$OpenFscAtEngine$" is sent and "$OK,Opened$" marks the
 * link as opened. Later notifications go to the OTA callbacks if set, else to the network-setup
 * callbacks, else to bleCallbacks. Timeouts and the periodic IP query are Runnables on one
 * main-looper Handler and are cancelled by disconnect and on disconnection. Writes may run on
 * worker threads that first poll the stack's busy flag.
 */
package com.brinovia.wifi.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.brinovia.wifi.bean.BluetoothDeviceWrapper;

import shared.core.ble.bean.Beacon;
import shared.core.ble.callback.BleCentralEvents;
import shared.core.ble.callback.OtaCallbacks;
import shared.core.ble.util.BeaconParser;
import shared.core.encrypt.api.EncryptApi;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FscBleCentralApiImp {

    public BluetoothDevice device;
    public EncryptApi encryptApi;
    /**
     * Written to the device as soon as services are discovered, so it must be set before
     * connecting.
     */
    public byte[] initPayload;
    /**
     * Each of these callback holders is set to null once it has reported a final outcome, so every
     * outcome is reported at most once.
     */
    public FscNetworkCentralCallbacks networkCallbacks;
    public OtaCallbacks otaCallbacks;

    // 重连次数
    public int reconnectCount;

    public BleCentralEvents bleCallbacks;

    /**
     * Target of the OTA command; it is matched against ipV4Regex to choose the command form, so it
     * must be non-null before an OTA "+LIP=" reply arrives.
     */
    public String ipAddress;
    public String ipV4Regex = "((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))";

    public Runnable connectRetryTask = this::retryConnect;

    /**
     * Null until service discovery finds a write characteristic; while it is null, sendCommand
     * drops commands silently.
     */
    public BluetoothGattCharacteristic writeChar = null;

    /**
     * Null means the next notification is taken as the handshake reply; it is cleared again on
     * every disconnection.
     */
    public String openResponse;

    public boolean connectInProgress = false;
    public boolean gattReady = false;

    /**
     * The negotiated MTU minus the 3-byte ATT header; with the 185 requested below, this is 182
     * bytes.
     */
    public int mtuPayloadSize;
    public BluetoothGatt gatt;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once "$OK,Opened$" arrives; openTimeoutTask checks it 5 s after the handshake.
     */
    public boolean opened = false;

    /**
     * UUIDs in the Bluetooth base range; 0x2902 is the standard Client Characteristic
     * Configuration descriptor, which is what enables notifications.
     */
    public final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public final UUID notifyCharUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public final UUID writeCharUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Cancelled at the start of every connection-state change.
     */
    public Runnable disconnectTask = () -> {
        if (connectInProgress) {
            gattReady = false;
        }
        disconnect();
    };
    /**
     * Reposts itself every 1000 ms until something removes it: disconnect, a disconnection, a
     * non-zero IP during network setup, or networkTimeoutTask.
     */
    public Runnable ipRequestTask = new Runnable() {
        // 每s发一次AT+LIP指令
        @Override
        public void run() {
            sendCommand("AT+LIP\r\n".getBytes());
            mainHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Posted 60 s after an OTA command is sent and cancelled when "$OTA=1" or "$OTA=0" arrives;
     * clearing the callbacks means a late result is no longer delivered to them.
     */
    public Runnable otaTimeoutTask = () -> {
        if (otaCallbacks != null) {
            otaCallbacks.otaFailed();
            otaCallbacks = null;
        }
    };
    /**
     * Stops the IP polling before reporting failure, so no further AT+LIP queries go out after the
     * timeout.
     */
    public Runnable networkTimeoutTask = () -> {
        mainHandler.removeCallbacks(ipRequestTask);
        if (networkCallbacks != null) {
            networkCallbacks.failure();
            networkCallbacks = null;
        }
    };

    /**
     * Static helper that tears down one instance's connection state. If gatt is null, getClass
     * throws inside the try, the exception is caught, and close is then skipped. It clears device,
     * so a later reconnect needs device set again.
     */
    public static void resetConnection(FscBleCentralApiImp fscBleCentralApiImp, BluetoothGatt gatt) {
        fscBleCentralApiImp.connectInProgress = false;
        fscBleCentralApiImp.gattReady = false;
        fscBleCentralApiImp.mainHandler.removeCallbacks(fscBleCentralApiImp.mOnConnectTimeoutCallback);
        // 清除底层GATT缓存
        try {
            gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gatt != null) gatt.close();
        fscBleCentralApiImp.writeChar = null;
        fscBleCentralApiImp.device = null;
    }

    /**
     * Callback for the legacy scan API. If beacon or location parsing throws, the exception is
     * printed and the finally block still reports the device, so every result reaches
     * bleCallbacks, which must be non-null.
     */
    public final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BluetoothDeviceWrapper fscBleDevice = new BluetoothDeviceWrapper(device, rssi);
            // 执行回调
            try {
                Beacon beacon = BeaconParser.parseBeacon(scanRecord);
                if (beacon != null){
                    fscBleDevice.setBeacon(beacon);
                }
                String locationName = BeaconParser.parseLocationName(scanRecord);
                fscBleDevice.setLocationName(locationName);
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                bleCallbacks.blePeripheralFound(fscBleDevice, rssi, scanRecord);
            }
        }
    };

    /**
     * Only asks the stack to disconnect; the cleanup of the handshake state happens later in
     * onConnectionStateChange. The pending callbacks are dropped without being notified.
     * otaTimeoutTask stays posted, but it then finds otaCallbacks null and does nothing.
     */
    @SuppressLint("MissingPermission")
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
        mainHandler.removeCallbacks(openTimeoutTask);
        mainHandler.removeCallbacks(disconnectTask);
        mainHandler.removeCallbacks(ipRequestTask);
        mainHandler.removeCallbacks(networkTimeoutTask);
        otaCallbacks = null;
        networkCallbacks = null;
    }

    /**
     * The write runs on a new thread. It polls the busy flag every 6 ms; if reading the flag
     * throws, it waits 100 ms and writes anyway. Returns true even when writeChar is null and
     * nothing is sent. One command at a time sets the shared characteristic's value and writes it.
     */
    public boolean sendCommand(byte[] cmd) {
        if (null != writeChar) {
            new Thread(() -> {
                synchronized (FscBleCentralApiImp.this) {
                    writeChar.setValue(cmd);
                    while (true) {
                        try {
                            // isDeviceBusy throws when gatt is null or the field cannot be read,
                            // and the loop then takes the 100 ms path.
                            if (!isDeviceBusy()) break;
                            Thread.sleep(6);
                        } catch (Exception e) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                            break;
                        }
                    }
                    writeCharacteristic(writeChar);
                }
            }).start();
        }
        return true;
    }

    /**
     * Reads the private mDeviceBusy field of the platform BluetoothGatt by reflection. It throws
     * where that field is absent or access is refused, and callers treat any throw as "wait 100 ms
     * and write".
     */
    public final boolean isDeviceBusy() throws IllegalAccessException, NoSuchFieldException {
        Field busyField = gatt.getClass().getDeclaredField("mDeviceBusy");
        busyField.setAccessible(true);
        return (boolean) busyField.get(gatt);
    }

    public void retryConnect(){
        throw new NullPointerException();
    }

    @Keep
    public Runnable mOnConnectTimeoutCallback = new Runnable() {
        @Override
        public void run() {
            if (FscBleCentralApiImp.this.openResponse == null) {
                disconnect();
            }
        }
    };

    /**
     * Posted when the handshake reply is verified; it disconnects if "$OK,Opened$" has not arrived
     * within 5 s.
     */
    public final Runnable openTimeoutTask = () -> {
        if (!opened) {
            disconnect();
        }
    };

    /**
     * A report delay of 0 delivers each result at once through onScanResult instead of batching
     * them.
     */
    public ScanSettings scanSettings = new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(0)
            .build();

    /**
     * Does the same wrapping and parsing as leScanCallback, but for the newer scanner API.
     */
    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            byte[] scanRecord = result.getScanRecord().getBytes();

            BluetoothDeviceWrapper fscBleDevice = new BluetoothDeviceWrapper(device, rssi);
            // 执行回调
            try {
                Beacon beacon = BeaconParser.parseBeacon(scanRecord);
                if (beacon != null){
                    fscBleDevice.setBeacon(beacon);
                }
                String locationName = BeaconParser.parseLocationName(scanRecord);
                fscBleDevice.setLocationName(locationName);
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                bleCallbacks.blePeripheralFound(fscBleDevice, rssi, scanRecord);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * Every callback here may run on a Binder thread, not the main thread. That is why timers go
     * through mainHandler and the writes that wait on the busy flag use their own threads.
     */
    @SuppressLint("MissingPermission")
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Closes the failed gatt first, then reconnects after 200 ms.
        private void scheduleReconnect(BluetoothGatt gatt) {
            if (gatt != null) gatt.close();

            mainHandler.postDelayed(() -> {
                reconnectGatt(gatt);
            }, 200);
        }

        // Starting from 0, the count lets calls at 0 through 5 reconnect, which is six attempts;
        // the seventh call resets the connection instead. On API 23 and above, TRANSPORT_LE forces
        // a Low Energy link, and autoConnect false makes a direct, one-time attempt.
        private void reconnectGatt(BluetoothGatt gatt) {
            if (reconnectCount <= 5) {
                reconnectCount++;
                FscBleCentralApiImp.this.gatt = Build.VERSION.SDK_INT >= 23
                        ? device.connectGatt(null, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                        : device.connectGatt(null, false, gattCallback);
            } else {
                FscBleCentralApiImp.resetConnection(FscBleCentralApiImp.this, gatt);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            mainHandler.removeCallbacks(disconnectTask);  // 停止断开连接的Runnable

            logBleState("status: " + status + ",newState: " + newState);

            // Status 133 closes the gatt right away. If the new state is also disconnected, the
            // branch below schedules a reconnect as well.
            if (status == 133) {
                gatt.close();
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The MTU reply drives the next step in onMtuChanged, so service discovery does
                // not start until the stack answers this request.
                gatt.requestMtu(185);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Cleanup for any disconnection. Clearing openResponse and opened makes the next
                // connection start the handshake over, and the pending OTA and network callbacks
                // are dropped without being notified.
                mainHandler.removeCallbacks(ipRequestTask);
                mainHandler.removeCallbacks(networkTimeoutTask);
                otaCallbacks = null;
                networkCallbacks = null;
                // A new connection starts the handshake over.
                openResponse = null;
                opened = false;
                try {
                    // status == 133: 连接失败
                    if (status == 133) {
                        // Posting first and then delaying 200 ms inside scheduleReconnect lets
                        // this callback return before the reconnect starts.
                        mainHandler.post(() -> {
                            scheduleReconnect(gatt);
                        });

                    } else if (status == 22) {
                        // Status 22 reconnects at once, without the 200 ms delay, under the same
                        // limit of six attempts.
                        if (gatt != null) gatt.close();

                        if (reconnectCount <= 5) {
                            reconnectCount++;
                            FscBleCentralApiImp.this.gatt = Build.VERSION.SDK_INT >= 23
                                    ? device.connectGatt(null, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                                    : device.connectGatt(null, false, gattCallback);
                        } else {
                            FscBleCentralApiImp.resetConnection(FscBleCentralApiImp.this, gatt);
                        }
                    } else {
                        // Any other disconnection status resets the connection fully, with no
                        // reconnect.
                        FscBleCentralApiImp.resetConnection(FscBleCentralApiImp.this, gatt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Discovery starts whatever the MTU status is; mtu is the value the stack reports.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            gatt.discoverServices();
            mtuPayloadSize = mtu - 3;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Status 0 is GATT_SUCCESS; on any other status, nothing is written and no handshake
            // timer is posted.
            if (status == 0) {
                BluetoothGattService service = gatt.getService(serviceUuid);
                // If the fixed service is absent, each service except Device Information (0x180A)
                // is scanned for a notify and a write characteristic. For a UUID such as
                // "0000180a-0000-1000-8000-00805f9b34fb", substring(4, 8) yields "180a".
                if (service == null) {
                    for (BluetoothGattService svc : gatt.getServices()) {
                        // 遍历所有的服务
                        if (svc == null) continue;
                        String name = svc.getUuid().toString().substring(4, 8);
                        if (!"180a".equals(name.toLowerCase(Locale.ROOT))) {
                            BluetoothGattCharacteristic notify = null;
                            BluetoothGattCharacteristic write = null;
                            // 按属性查找通知特征和写特征
                            for (BluetoothGattCharacteristic ch : svc.getCharacteristics()) {
                                if (ch == null) continue;
                                try {
                                    int property = ch.getProperties();
                                    if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                                        notify = ch;
                                    if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
                                        write = ch;
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Each service with both kinds of characteristic enables its notify
                            // characteristic and overwrites writeChar, so the last such service
                            // supplies writeChar. Within a service, the last characteristic with
                            // each property wins, and one characteristic can serve as both.
                            if (write != null && notify != null) {

                                enableNotification(gatt, notify, true, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                writeChar = write;
                            }
                        }
                    }
                } else {
                    // Either characteristic may be missing; enableNotification ignores a null, and
                    // the writeChar check below handles a missing write characteristic.
                    writeChar = service.getCharacteristic(writeCharUuid);

                    BluetoothGattCharacteristic characteristicResponse = service.getCharacteristic(notifyCharUuid);
                    enableNotification(gatt, characteristicResponse, true, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                // Without a write characteristic from the paths above there is no handshake.
                if (writeChar == null) {
                    disconnect();
                    return;
                }
                writeChar.setValue(initPayload);
                mainHandler.postDelayed(mOnConnectTimeoutCallback, 6 * 1000);

                // Waiting on the busy flag keeps this write from being refused while the CCCD
                // descriptor write started above is still pending.
                new Thread(() -> {
                    while (true) {
                        try {
                            if (!isDeviceBusy()) break;
                            Thread.sleep(6);
                        } catch (Exception e) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                            break;
                        }
                    }
                    writeCharacteristic(writeChar);
                }).start();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Decoded with the platform default charset.
            String text = new String(characteristic.getValue());
            // The first notification of a connection is treated as the handshake reply; every later
            // one goes to the branch below.
            if (openResponse == null) {
                // After verification succeeds, the open command is written directly from this
                // callback thread, without the busy-wait used by sendCommand.
                if (encryptApi.verifyResponse(characteristic.getValue())) {
                    openResponse = text;
                    mainHandler.postDelayed(openTimeoutTask, 5 * 1000);
                    writeChar.setValue("$OpenFscAtEngine$");
                    writeCharacteristic(writeChar);
                } else {
                    disconnect();
                }

            } else {
                // Exact match only; any extra bytes, such as a trailing CRLF, send the message to
                // the branches below.
                if ("$OK,Opened$".equals(text)) {
                    opened = true;
                    bleCallbacks.blePeripheralConnected(gatt, gatt.getDevice());
                } else {
                    String hex = bytesToHex(characteristic.getValue());

                    // OTA takes priority, then network setup, then general packets; while
                    // otaCallbacks is set, no notification reaches packetReceived.
                    if (otaCallbacks != null) {
                        if (text.contains("+LIP=")) {
                            String value = text.split("=")[1];
                            String[] elements = value.split("\r\n");
                            String ip = elements[0];
                            if (ip.equals("0.0.0.0")) {
                                otaCallbacks.ipNotObtained();
                            } else {
                                if (ipAddress.matches(ipV4Regex)) {
                                    // 输入的是v4地址
                                    sendCommand(("AT+OTA=0," + ipAddress + ",8082\r\n").getBytes());
                                } else {
                                    // 输入的不是v4地址
                                    sendCommand(("AT+OTA=" + ipAddress + "\r\n").getBytes());
                                }
                                // Returning here skips the clearing below, so progress and the
                                // result can still reach otaCallbacks.
                                otaCallbacks.otaStarted();
                                mainHandler.postDelayed(otaTimeoutTask, 60 * 1000);
                                return;
                            }

                        } else if (text.contains("$OTA=1")) {
                            mainHandler.removeCallbacks(otaTimeoutTask);
                            otaCallbacks.otaSucceeded();
                        } else if (text.contains("$OTA=0")) {
                            mainHandler.removeCallbacks(otaTimeoutTask);
                            otaCallbacks.otaFailed();
                        } else if (text.contains("$PROGRESS")) {
                            // The progress text is the part between "=" and the first CRLF, passed
                            // on unparsed; callbacks stay set.
                            String value = text.split("=")[1];
                            String[] elements = value.split("\r\n");
                            otaCallbacks.otaProgress(elements[0]);
                            return;
                        } else {
                            // Unrecognised text is ignored during an OTA, and the callbacks stay
                            // set.
                            return;
                        }
                        // Reached after ipNotObtained, "$OTA=1" or "$OTA=0", each of which ends
                        // the OTA.
                        otaCallbacks = null;

                    } else if (networkCallbacks != null) {
                        // 配网
                        if (text.contains("+LIP=")) {
                            String value = text.split("=")[1];
                            String[] elements = value.split("\r\n");
                            String ip = elements[0];
                            if (!ip.equals("0.0.0.0")) {
                                // 获取IP，清除定时请求IP的Runnable
                                mainHandler.removeCallbacks(ipRequestTask);
                                mainHandler.removeCallbacks(networkTimeoutTask);
                                networkCallbacks.success(ip);
                                networkCallbacks = null;
                            }
                        }
                    } else {
                        // Address and version replies are reported through their own callbacks and
                        // then also passed as a raw packet below.
                        if (text.contains("+LIP=")) {
                            String value = text.split("=")[1];
                            String[] elements = value.split("\r\n");
                            String ip = elements[0];
                            bleCallbacks.ipReceived(ip);
                        } else if (text.contains("+VER")) {
                            bleCallbacks.versionReceived(text.split("=")[1].split("\r\n")[0]);
                        }

                        bleCallbacks.packetReceived(gatt.getDevice(), text, hex, characteristic.getValue());
                    }
                }
            }
        }

        // Reports every write to bleCallbacks, including the handshake and open command, whatever
        // the status.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String hex = bytesToHex(characteristic.getValue());
            bleCallbacks.packetSent(gatt.getDevice(), characteristic.getStringValue(0), hex, characteristic.getValue());
        }

    };

    /**
     * The enable flag only switches local delivery of notifications; the bytes written to the
     * descriptor come from value.
     */
    @SuppressLint("MissingPermission")
    public final void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable,
                                    byte[] value) {
        // Notification is enabled on the field gatt, while descriptors are written through the
        // parameter. A missing characteristic enables nothing.
        if (characteristic == null || !this.gatt.setCharacteristicNotification(characteristic, enable)) {
            return;
        }
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        if (descriptors != null && descriptors.size() > 0) {
            for (BluetoothGattDescriptor descriptor : descriptors) {
                // Only the client configuration descriptor takes the value: a second write while
                // one is pending would be refused.
                if (!cccdUuid.equals(descriptor.getUuid())) continue;
                descriptor.setValue(value);
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Does nothing silently if there is no gatt or characteristic. An exception drops the link
     * through disconnect; a write the stack refuses without throwing is not reported.
     */
    @SuppressLint("MissingPermission")
    public final void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (null == gatt || null == characteristic) {
            return;
        }
        try {
            gatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
    }

    /**
     * Each byte becomes two uppercase hex digits and a space, so {0x0a, (byte) 0xff} gives "0A FF
     * " with a trailing space. Formatter prints a negative byte as unsigned, and an empty array
     * gives "".
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length);
        for (byte datum : data) {
            sb.append(String.format("%02x ", datum).toUpperCase());
        }
        return sb.toString();
    }

    private void logBleState(String state) {
        // 只生成时间戳，不输出日志
        new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS  ").format(new Date());
    }
}
