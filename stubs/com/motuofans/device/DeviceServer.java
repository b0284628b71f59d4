package com.motuofans.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the vehicle device (dashboard / projection unit), which can't be had: its TCP
 * server on the device's Wi-Fi (192.168.4.1:8200 in MapService) as a peer on loopback, speaking
 * the frames CommunicationService builds and parses:
 * <ul>
 * <li>FE FE FE FE | cmd | lenHi lenLo | (lenHi+lenLo)&amp;FF | payload | low byte of the sum of
 * bytes 4..end-1. A frame with a wrong sum is answered 0x34 [01]. Notifications (0xA5 posted,
 * 0xA6 removed) get no reply; 0xB0 (map size) is answered 0x32 [0 0 0 0 | width/2 BE16 |
 * height/2 BE16] from {@link #displayWidth}/{@link #displayHeight}; every other command is
 * confirmed 0x33 [cmd | its payload].</li>
 * <li>the bulk frame 0x1D: its length counts 32-byte blocks and it has no sum; a 32-byte header
 * H (H[0..3] data length LE, H[4..5] data byte sum LE16, H[8..11] frame id LE) precedes the
 * data. A consistent frame is acked 0xA0 [00 | id LE32] (the flow control the projection
 * threads wait on), an inconsistent one answered 0x34 [02].</li>
 * </ul>
 * Every frame the app sends is kept for {@link #take}; {@link #push} sends an unsolicited frame.
 * The same engine serves BLE tests through {@link #feed}. Run alone with
 * {@code java -cp target/classes com.motuofans.device.DeviceServer [port]} (default 8200).
 */
public class DeviceServer {

    /** A frame the app sent: its command and payload (for 0x1D, header H and the data). */
    public static final class Frame {
        public final int cmd;
        public final byte[] payload;

        Frame(int cmd, byte[] payload) {
            this.cmd = cmd;
            this.payload = payload;
        }
    }

    public volatile int displayWidth = 1600;
    public volatile int displayHeight = 960;

    private final BlockingQueue<Frame> received = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private ServerSocket server;
    private volatile Socket link;

    /** Starts on loopback at port (0: any free port), one link at a time; returns the bound port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    drop();
                    link = socket;
                    Thread reader = new Thread(() -> serve(socket), "device-link");
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException closed) {
                // stop()
            }
        }, "device-accept");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        drop();
        server.close();
    }

    /** Ends the current link, as a device switched off does. */
    public void drop() {
        Socket socket = link;
        link = null;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    public boolean isLinked() {
        return link != null;
    }

    /** The next frame the app sent, waiting up to timeoutMs; null if none came. */
    public Frame take(long timeoutMs) throws InterruptedException {
        return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Sends an unsolicited frame to the linked app. */
    public void push(int cmd, byte[] payload) throws IOException {
        pushRaw(frame(cmd, payload));
    }

    /** Sends bytes as they are (a split or corrupt frame, say). */
    public void pushRaw(byte[] bytes) throws IOException {
        OutputStream out = link.getOutputStream();
        synchronized (this) {
            out.write(bytes);
            out.flush();
        }
    }

    /** An FE frame with its header check and sum. */
    public static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 9];
        Arrays.fill(f, 0, 4, (byte) 0xFE);
        f[4] = (byte) cmd;
        f[5] = (byte) (payload.length >> 8);
        f[6] = (byte) payload.length;
        f[7] = (byte) ((f[5] & 0xFF) + (f[6] & 0xFF));
        System.arraycopy(payload, 0, f, 8, payload.length);
        f[f.length - 1] = (byte) sum(f, 4, f.length - 1);
        return f;
    }

    private void serve(Socket socket) {
        byte[] buf = new byte[65536];
        try (InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                feed(buf, n, out);
            }
        } catch (IOException closed) {
            // the link ended
        }
    }

    /**
     * Takes len bytes the app sent (any split), keeps each complete frame and writes the device's
     * replies to replies.
     */
    public synchronized void feed(byte[] bytes, int len, OutputStream replies) throws IOException {
        pending.write(bytes, 0, len);
        byte[] b = pending.toByteArray();
        int at = 0;
        while (b.length - at >= 8) {
            if (b[at] != (byte) 0xFE || b[at + 1] != (byte) 0xFE || b[at + 2] != (byte) 0xFE || b[at + 3] != (byte) 0xFE || b[at + 4] == (byte) 0xFE
                    || (byte) ((b[at + 5] & 0xFF) + (b[at + 6] & 0xFF)) != b[at + 7]) {
                at++;
                continue;
            }
            int cmd = b[at + 4] & 0xFF;
            int count = (b[at + 5] & 0xFF) << 8 | (b[at + 6] & 0xFF);
            int size = cmd == 0x1D ? 8 + count * 32 : count + 9;
            if (b.length - at < size) break;
            byte[] reply = answer(cmd, Arrays.copyOfRange(b, at, at + size));
            if (reply != null) {
                replies.write(reply);
                replies.flush();
            }
            at += size;
        }
        pending.reset();
        pending.write(b, at, b.length - at);
    }

    private byte[] answer(int cmd, byte[] f) {
        if (cmd == 0x1D) {
            int n = le(f, 8, 4);
            if (n > f.length - 40 || (sum(f, 40, 40 + n) & 0xFFFF) != le(f, 12, 2)) {
                return frame(0x34, new byte[]{2});
            }
            received.add(new Frame(cmd, Arrays.copyOfRange(f, 8, 40 + n)));
            return frame(0xA0, new byte[]{0, f[16], f[17], f[18], f[19]});
        }
        if ((sum(f, 4, f.length - 1) & 0xFF) != (f[f.length - 1] & 0xFF)) {
            return frame(0x34, new byte[]{1});
        }
        byte[] payload = Arrays.copyOfRange(f, 8, f.length - 1);
        received.add(new Frame(cmd, payload));
        if (cmd == 0xA5 || cmd == 0xA6) return null;
        if (cmd == 0xB0) {
            int w = displayWidth / 2, h = displayHeight / 2;
            return frame(0x32, new byte[]{0, 0, 0, 0, (byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h});
        }
        byte[] echo = new byte[payload.length + 1];
        echo[0] = (byte) cmd;
        System.arraycopy(payload, 0, echo, 1, payload.length);
        return frame(0x33, echo);
    }

    private static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) s += b[i] & 0xFF;
        return s;
    }

    private static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = v << 8 | (b[off + i] & 0xFF);
        return v;
    }

    public static void main(String[] args) throws Exception {
        DeviceServer device = new DeviceServer();
        int port = device.start(args.length > 0 ? Integer.parseInt(args[0]) : 8200);
        System.out.println("device stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
