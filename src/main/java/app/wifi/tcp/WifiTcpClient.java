/*
 * Joins a configured device's Wi-Fi access point and keeps one TCP socket to it over that network,
 * reporting start, success, failure and disconnect to listeners. A timer watchdog, started in the
 * constructor, requests the Wi-Fi network while the socket is down, counts retries and ends
 * stalled sends. When wifiCallback sees the matching SSID it stores the network and connectSocket
 * binds a socket to it, then starts receiveLoop on a single worker that hands bytes to
 * receiveListener. On loss, onLost waits briefly, then disconnect and a new request follow. The
 * flags are shared by the timer, callback, retry and receive threads; only requestWifiConnection
 * and retryTimer creation synchronize on the client.
 */
package app.wifi.tcp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import androidx.annotation.NonNull;

import com.norronor.common.DeviceConfig;
import com.norronor.comunication.callback.ConnectStates;
import com.norronor.comunication.callback.NetworkConnectListener;
import com.norronor.util.YMLogUtils;

import app.text.TextHelpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * wifi tcp 客户端
 */
public class WifiTcpClient {

    private static final String TAG = "NetworkOperator";

    //<editor-fold desc="变量">
    public final ConnectivityManager connectivityManager;
    public final WifiManager wifiManager;
    /**
     * Single worker thread; it runs only receiveLoop. After shutdownNow connectSocket makes a new
     * one.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Iterated by notifyListeners, which the constructor calls at once, so this list must be
     * non-null when the client is built.
     */
    public List<NetworkConnectListener> listeners;
    /**
     * Replaced by connectSocket and set to null by closeStreams; isConnected treats null as down.
     */
    public Socket socket = null;
    public BufferedInputStream inputStream;
    public BufferedOutputStream outputStream;
    /**
     * Runs watchdogTask; cancelTimers cancels and nulls it, and nothing here schedules it again.
     */
    public Timer timer = new Timer();
    /**
     * When true, the watchdog and requestWifiConnection return early, connectSocket returns false
     * and receiveLoop exits.
     */
    public boolean stopped = false;
    /**
     * Set in wifiCallback.onAvailable once the SSID matches and cleared by disconnect; while it is
     * non-null, requestWifiConnection issues no request.
     */
    public Network network = null;


    // 连网设置
    /**
     * 重连次数
     */
    public int retryCount = 3;
    /**
     * Watchdog ticks left before a send counts as stalled; 0 means unarmed. Example: send sets 4,
     * and ticks take it to 3, 2, 1, then 0, which fails the link; with 4 s ticks that is 12 to 16
     * s after the send began.
     */
    public int timeoutCounter = 0;
    /**
     * Called on the receive worker thread; while it is null, bytes read are dropped.
     */
    public ReceiveListener receiveListener;
    public String deviceName;
    /**
     * Runs on the timer thread 100 ms after construction and then every 4 s.
     */
    public TimerTask watchdogTask = new TimerTask() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }

            //检测发送是否超时
            if (timeoutCounter > 0) {
                // Only the tick that takes the counter from 1 to 0 acts; later ticks see 0 and
                // skip this block.
                if (--timeoutCounter == 0) {
                    if (!executor.isTerminated()) {
                        executor.shutdownNow();
                    }
                    // Cleared so that the next successful connectSocket starts a new receive loop
                    // on a new executor.
                    receiveStarted = false;
                    writeLog("tcp data transmission times out and the connection is disconnected. procedure");
                    notifyListeners(ConnectStates.ConnectFail);
                }
            }

            // 检测socket是否连接与初始化是否成功

            if (!networkLost && !isConnected()) {

                // Post-decrement: from 3 this allows retries at 3, 2 and 1. Failure is reported on
                // the fourth failing tick, when the value read is 0, and on each failing tick after
                // it; those retry no more.
                if (retryCount-- <= 0) {
                    if (!executor.isTerminated()) {
                        executor.shutdownNow();
                    }
                    receiveStarted = false;
                    writeLog("number of connection attempts has reached the upper limit. cancel the connection retry.");
                    notifyListeners(ConnectStates.ConnectFail);
                    return;
                }
                // After the post-decrement, 3 - retryCount gives the attempt number: 3 becomes 2
                // and logs attempt 1, then 2 and 3.
                writeLog(String.format("number of connection attempts %d", 3 - retryCount));
                // Returns without a new request while a network is stored or a request is pending,
                // so repeated ticks do not stack requests.
                requestWifiConnection(WifiTcpClient.this);
            } else {
                // The retry budget is refilled whenever the socket is up or networkLost is set, so
                // a wait for reconnection does not use it up.
                retryCount = 3;
            }
        }
    };
    /**
     * Created in the constructor after the ConnectStart notice; its lock is acquired in
     * onAvailable and released in onLost.
     */
    public WifiLockHolder wifiLockHolder;
    /**
     * Set by requestWifiConnection and cleared by every wifiCallback method or a throwing request;
     * while set, new requests are skipped.
     */
    public boolean connecting = false;
    /**
     * Set by onAvailable and cleared by onLost; connectSocket needs it true and waitForReconnect
     * reads it.
     */
    public boolean networkAvailable = false;

    /**
     * wifi 链接回调
     */
    public final ConnectivityManager.NetworkCallback wifiCallback = new ConnectivityManager.NetworkCallback() {

        /**
         * 系统调用onAvailable方法
         *
         * @param network 网络
         */
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            networkAvailable = true;
            writeLog("system calls the onAvailable method");

            // Capabilities can be null for a network already gone; that case is treated as not
            // Wi-Fi.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            boolean isWifi = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);

            if (isWifi && !isConnected()) {
                // The platform returns the SSID wrapped in double quotes for a UTF-8 name, so the
                // configured SSID is quoted the same way before comparing.
                String ssid = wifiManager.getConnectionInfo().getSSID();
                if (DeviceConfig.getInstance().getWifiConfig() != null) {
                    if (ssid.equals(String.format("\"%s\"", DeviceConfig.getInstance().getWifiConfig().getSsid()))) {
                        // The lock is taken before the socket connects so the radio stays in
                        // low-latency mode for the link.
                        wifiLockHolder.wifiLock.acquire();
                        writeLog("connected to a wifi, and acquire wifi lock");
                        writeLog(String.format("the current wifi is the wifi of the matching device, mac:%s", DeviceConfig.getInstance().getWifiConfig().getBssid()));
                        // Stored before connectSocket, which binds the socket to this network and
                        // returns false while it is null.
                        WifiTcpClient.this.network = network;
                        wifiConnected = connectSocket();
                    }
                }
            }

            // Cleared in every case, including a non-Wi-Fi network or a different SSID, so the
            // watchdog can request again.
            connecting = false;
        }

        /**
         * 系统调用onUnavailable方法: the user declined the request or no matching network was found.
         * The system has released the request, so requestWifiConnection can issue a new one.
         */
        @Override
        public void onUnavailable() {
            super.onUnavailable();
            writeLog("system calls the onUnavailable method");
            connecting = false;
        }

        /**
         * 系统调用onLost方法
         *
         * @param network 网络
         */
        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            writeLog("system calls the onLost method");
            //网络连接断开的流程
            networkAvailable = false;
            wifiConnected = false;
            networkLost = true;
            if (wifiLockHolder.wifiLock.isHeld()) {
                wifiLockHolder.wifiLock.release();
            }
            // Listeners hear of the drop first; the wait then runs on its own thread so this
            // callback does not block for the sleep.
            notifyListeners(ConnectStates.ConnectDis);

            //等待wifi再连接
            new Thread(this::waitForReconnect).start();

            connecting = false;
        }

        public final void waitForReconnect() {
            Boolean connected = null;
            // With counter 1 the loop body runs once: one check of networkAvailable, then at most
            // one 1 s sleep, after which the flag is not read again.
            int counter = 1;

            //每秒检测一次
            while (counter-- > 0) {
                if (networkAvailable) {
                    connected = true;
                    // Clearing networkLost lets the watchdog resume its retries.
                    networkLost = false;
                    break;
                }
                writeLog("wait for the network to reconnect");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //等待超时,则重置连接
            if (connected == null) {
                // null means the wait ended without seeing the network, which is treated as a
                // failed reconnect.
                networkLost = false;
                connected = false;
            }
            if (!connected) {
                writeLog("wait for socket reconnection failed, start disconnect WiFi. prepare to reconnect");
                // disconnect clears network and unregisters wifiCallback first; otherwise
                // requestWifiConnection would return early on the stored network.
                disconnect();
                requestWifiConnection(WifiTcpClient.this);
            }
        }
    };

    /**
     * wifi 下 socket 是否已连接
     */
    public boolean wifiConnected = false;

    /**
     * 数据连接回调
     */
    public final ConnectivityManager.NetworkCallback mobileCallback = new ConnectivityManager.NetworkCallback() {


        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);

            writeLog("the mobile data connection is successful");

            // bindProcessToNetwork needs API 23; it routes the process's default traffic over
            // cellular, while the TCP socket is bound to the Wi-Fi network on its own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(network);
            }
        }
    };
    /**
     * Set by onLost and cleared by waitForReconnect; while true the watchdog does not retry.
     */
    public boolean networkLost = false;
    /**
     * Guards against overlapping connectSocket calls from onAvailable and RetryTask; it is cleared
     * on both the success and the IOException path.
     */
    public boolean socketConnecting = false;
    /**
     * True while a receive loop has been handed to the executor; the watchdog clears it when it
     * shuts the executor down.
     */
    public boolean receiveStarted = false;
    /**
     * 连接超时后的重连计时器
     */
    public Timer retryTimer;
    //</editor-fold>


    //<editor-fold desc="构造方法">
    public WifiTcpClient(Context context, String deviceName, List<NetworkConnectListener> listeners) {

        this.deviceName = deviceName;
        this.listeners = listeners;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Listeners hear ConnectStart before the lock holder and the watchdog exist.
        notifyListeners(ConnectStates.ConnectStart);
        wifiLockHolder = new WifiLockHolder(context);
        // The first tick, 100 ms later, finds no socket, so it takes retryCount from 3 to 2 and
        // requests Wi-Fi as attempt 1.
        timer.schedule(watchdogTask, 100, 4 * 1000);
    }
    //</editor-fold>

    private static void writeLog(String message) {
        YMLogUtils.writeLog(TAG, message);
    }

    /**
     * Synchronized on the client so that the watchdog, waitForReconnect and external callers
     * cannot start overlapping requests. connecting stays set until wifiCallback.onAvailable,
     * onUnavailable or onLost clears it, or the request throws.
     */
    public static void requestWifiConnection(WifiTcpClient self) {
        // 连接wifi

        synchronized (self) {
            // Missing configuration stops the watchdog for good and reports failure; a stopped
            // client, a stored network or a pending request return with no report.
            try {
                if (DeviceConfig.getInstance().getWifiSocketConfig() == null) {
                    self.cancelTimers();
                    writeLog("initialize the socket configuration item first");
                    self.notifyListeners(ConnectStates.ConnectFail);
                    return;
                }

                if (DeviceConfig.getInstance().getWifiConfig() == null) {
                    self.cancelTimers();
                    writeLog("initialize the wifi config configuration item first");
                    self.notifyListeners(ConnectStates.ConnectFail);
                    return;
                }

                //停止的也不再管
                if (self.stopped) {
                    return;
                }

                //已经有连接了
                if (self.network != null) {
                    return;
                }

                //正在连接中
                if (self.connecting) {
                    return;
                }
                // Set under the lock before the request so that a concurrent caller returns at the
                // check above.
                self.connecting = true;

                writeLog(String.format("start connect to wifi, MAC:%s", DeviceConfig.getInstance().getWifiConfig().getBssid()));
                writeLog(String.format("start connect to wifi, IP %s:%d", DeviceConfig.getInstance().getWifiSocketConfig().getIp(), DeviceConfig.getInstance().getWifiSocketConfig().getPort()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // From API 29 the app asks for a network by SSID, BSSID and WPA2 passphrase;
                    // the answer comes to wifiCallback, and a malformed BSSID throws into the
                    // catch below.
                    WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                            .setBssid(MacAddress.fromString(DeviceConfig.getInstance().getWifiConfig().getBssid()))
                            .setSsid(DeviceConfig.getInstance().getWifiConfig().getSsid())
                            .setWpa2Passphrase(DeviceConfig.getInstance().getWifiConfig().getPass())
                            .build();

                    // Removing the internet capability lets the request match an access point that
                    // has no internet access.
                    NetworkRequest request = new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                            .setNetworkSpecifier(specifier)
                            .build();
                    self.connectivityManager.requestNetwork(request, self.wifiCallback);
                } else {
                    // Below API 29 the app turns Wi-Fi on and selects the network itself.
                    if (!self.wifiManager.isWifiEnabled()) {
                        self.wifiManager.setWifiEnabled(true);
                    }

                    // The cellular request goes to mobileCallback, which binds the process to
                    // mobile data.
                    NetworkRequest request = new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .build();

                    self.connectivityManager.requestNetwork(request, self.mobileCallback);

                    NetworkRequest wifiRequest = new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .build();

                    WifiConfiguration savedConfiguration = null;
                    // The saved configuration's id, or the id of the one added below.
                    int netID = -1;
                    // WifiConfiguration keeps a text SSID and passphrase in double quotes.
                    for (WifiConfiguration wifiConfiguration : self.wifiManager.getConfiguredNetworks()) {
                        // Saved configurations keep the SSID in double quotes, so the configured
                        // SSID is quoted to match.
                        if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals(String.format("\"%s\"", DeviceConfig.getInstance().getWifiConfig().getSsid()))) {
                            savedConfiguration = wifiConfiguration;
                            netID = wifiConfiguration.networkId;
                            break;
                        }
                    }
                    // With no saved match a new configuration is added; addNetwork returns -1 on
                    // failure, and enableNetwork is then called with -1 and logs false.
                    if (savedConfiguration == null) {
                        WifiConfiguration configuration = new WifiConfiguration();
                        configuration.SSID = String.format("\"%s\"", DeviceConfig.getInstance().getWifiConfig().getSsid());
                        configuration.preSharedKey = String.format("\"%s\"", DeviceConfig.getInstance().getWifiConfig().getPass());
                        configuration.BSSID = DeviceConfig.getInstance().getWifiConfig().getBssid();
                        netID = self.wifiManager.addNetwork(configuration);
                    }
                    writeLog("connect to network : " + netID);
                    // enableNetwork with true turns off the other saved networks, so after
                    // disconnect and reconnect the device joins this one.
                    self.wifiManager.disconnect();
                    boolean enabled = self.wifiManager.enableNetwork(netID, true);
                    writeLog("change wifi result is：" + enabled);
                    self.wifiManager.reconnect();

                    // wifiCallback still checks the SSID in onAvailable before any socket is
                    // opened.
                    self.connectivityManager.requestNetwork(wifiRequest, self.wifiCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // No callback will clear it for a request that failed.
                self.connecting = false;
            }
        }
    }

    /**
     * 通知侦听器
     *
     * @param connectState 连接状态
     */
    public final void notifyListeners(ConnectStates connectState) {
        // Runs on the caller's thread, which may be the constructor, timer, callback or receive
        // thread; each listener gets the device name.
        for (NetworkConnectListener listener : listeners) {
            if (connectState == ConnectStates.ConnectStart) {
                listener.onStartConnect(deviceName);
            } else if (connectState == ConnectStates.ConnectSuccess) {
                listener.onConnectSuccess(deviceName);
            } else if (connectState == ConnectStates.ConnectFail) {
                listener.onConnectFail(deviceName);
            } else if (connectState == ConnectStates.ConnectDis) {
                listener.onDisConnected(deviceName);
            }
        }
    }

    //<editor-fold desc="实现">

    /**
     * 连接socket
     *
     * @return 成功
     */
    public boolean connectSocket() {
        // The guards run in order: a stopped client, a connect already running, no stored network,
        // or no available network each return false with no change.
        try {
            if (stopped) {
                return false;
            }

            if (socketConnecting) {
                return false;
            }

            if (network == null) {
                return false;
            }

            if (!networkAvailable) {
                return false;
            }

            socketConnecting = true;

            writeLog("the socket is connecting to the server");
            // Any earlier socket and streams are closed and nulled first; meanwhile isConnected
            // sees no socket, so the receive loop keeps polling.
            closeStreams();

            socket = new Socket();
            socket.setReuseAddress(true);
            writeLog(String.format("the socket began to bind to the wifi %s:%d", DeviceConfig.getInstance().getWifiSocketConfig().getIp(), DeviceConfig.getInstance().getWifiSocketConfig().getPort()));
            // Binding sends the socket's traffic over the device's Wi-Fi even when the process is
            // bound to cellular.
            network.bindSocket(socket);
            SocketAddress address = new InetSocketAddress(DeviceConfig.getInstance().getWifiSocketConfig().getIp(), DeviceConfig.getInstance().getWifiSocketConfig().getPort());
            // Blocks for up to 5000 ms; expiry raises SocketTimeoutException, handled below.
            socket.connect(address, 5000);
            inputStream = new BufferedInputStream(socket.getInputStream());
            // Output is held in a 16384-byte buffer, which is why send must flush.
            outputStream = new BufferedOutputStream(socket.getOutputStream(), 16384);

            // wifiConnected completes the isConnected condition, which send and receiveLoop wait
            // on.
            wifiConnected = true;
            notifyListeners(ConnectStates.ConnectSuccess);

            // One loop per executor: after the watchdog shut the old executor down, a new one
            // replaces it.
            if (!receiveStarted) {
                receiveStarted = true;
                if (executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
                executor.execute(this::receiveLoop);
            }

            socketConnecting = false;

            writeLog("the socket succeeded in connecting to the server");

            return true;
        } catch (IOException e) {

            e.printStackTrace();

            // Only a timeout schedules RetryTask, first after 2 s and then every 2 s, and the lock
            // keeps it to one timer. Other errors only log; the watchdog does not retry them,
            // because requestWifiConnection returns early while network is set.
            if (e instanceof SocketTimeoutException) {
                writeLog("connection timed out. reconnecting");
                synchronized (WifiTcpClient.this) {
                    if (retryTimer == null) {
                        retryTimer = new Timer();
                        retryTimer.schedule(new RetryTask(this), 2000, 2000);
                    }
                }
            } else if (e instanceof NoRouteToHostException) {
                writeLog("the address does not exist, please check");
            } else if (e instanceof ConnectException) {
                writeLog("the connection is abnormal or rejected. please check");
            } else {
                writeLog(TextHelpers.messageBuilder("failed to connect to server, error ->").append(e.getMessage()).toString());
            }

            socketConnecting = false;

            return false;
        }
    }

    /**
     * 发送
     *
     * @param buffer 缓冲区
     * @param size   大小
     * @return boolean
     */
    public boolean send(byte[] buffer, int size) {
        // A down link returns false without touching the streams.
        if (!isConnected()) {
            return false;
        }

        try {
            // Arms the watchdog while the write and flush may block. It is set back to 0 when both
            // complete or either throws.
            timeoutCounter = 4;
            outputStream.write(buffer, 0, size);
            outputStream.flush();//没有这个socket直接对端会无法收到消息
            timeoutCounter = 0;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            writeLog(e.getMessage());
            timeoutCounter = 0;
            // Looks for the phrase in the exception message, ignoring case (platforms wrap it in
            // other text). Other IOExceptions leave the connection as it is.
            if (String.valueOf(e.getMessage()).toLowerCase(Locale.ROOT).contains("broken pipe")) {
                disconnect();
            }
        }
        // Reached after any caught IOException; true is returned only when both write and flush
        // complete.
        return false;
    }

    /**
     * 接收循环
     */
    public final void receiveLoop() {
        writeLog("tcp receive thread start!");
        // One 64 KiB buffer is reused for every read, so a listener must copy the bytes it keeps
        // before returning.
        byte[] buffer = new byte[65536];
        int size = 0;
        while (true) {
            try {
                // Polls every 10 ms while the socket is down. The read blocks until bytes come, the
                // device closes its side (-1) or the socket is closed, which ends it for stopped.
                while (!isConnected()) {
                    Thread.sleep(10);
                    if (stopped) {
                        break;
                    }
                }

                // Also reached when the polling loop broke on stopped.
                if (stopped) {
                    break;
                }

                // Reads up to 65536 bytes; 0 is not passed to the listener.
                size = inputStream.read(buffer);
                // The device closed its side: the link is torn down as after a broken pipe.
                if (size == -1) {
                    // closeStreams inside disconnect nulls the socket, so the next pass goes back
                    // to polling.
                    disconnect();
                }
                if (size > 0 && receiveListener != null) {
                    receiveListener.OnReceive(buffer, size);
                }

            } catch (InterruptedException ex) {
                break;
            } catch (Exception ex) {
                ex.printStackTrace();
                writeLog("thread received data error " + ex.getMessage());
            }
        }
        writeLog("tcp receive thread close!");
    }

    /**
     * 断开连接
     */
    public final void disconnect() {
        // network is cleared first so a later requestWifiConnection will request again, and
        // timeoutCounter is zeroed so the watchdog does not report a stall after this.
        try {
            network = null;
            timeoutCounter = 0;
            notifyListeners(ConnectStates.ConnectDis);
            closeStreams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null);
            }
            // Unregistering also releases the request; the platform throws if the callback was not
            // registered, which the catch logs, and the mobile unregister is then skipped.
            connectivityManager.unregisterNetworkCallback(wifiCallback);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                connectivityManager.unregisterNetworkCallback(mobileCallback);
            }
            writeLog("tcp and wifi is disconnected");
        } catch (Exception e) {
            e.printStackTrace();
            writeLog("close tcp error "+ e.getMessage());
        }
    }

    /**
     * 是否连接了
     *
     * @return boolean
     */
    public boolean isConnected() {
        // socket.isConnected stays true after close, so isClosed and isOutputShutdown are checked
        // too.
        if (socket == null) return false;
        return wifiConnected && !socket.isClosed() && socket.isConnected() && !socket.isOutputShutdown();
    }

    /**
     * 取消计时器
     */
    public final void cancelTimers() {

        // A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled; retryTimer
        // is left alone.
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if (watchdogTask != null) {
            watchdogTask.cancel();
            watchdogTask = null;
        }

    }

    /**
     * 关闭流
     */
    public final void closeStreams() {
        // Closed in order input, output, socket; if one close throws, the later ones are skipped
        // and those fields keep their old values.
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    public interface ReceiveListener {
        /**
         * Bytes from index 0 up to bufLen are valid; the array is reused for the next read.
         */
        void OnReceive(byte[] buffer, int bufLen);
    }



}
