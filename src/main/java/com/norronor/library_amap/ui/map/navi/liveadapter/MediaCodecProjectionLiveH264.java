/*
 * Streams the device screen as H.264 over the communication service. startLive configures an AVC
 * encoder whose input surface is wrapped by an EGLRender, points a MediaProjection virtual display
 * at that renderer's decode surface, then starts this thread, whose run sends a start command and
 * starts the renderer. On each onUpdate from the renderer, the encoder output is drained: SPS
 * buffers are cached, each IDR frame gets the cached SPS prepended, and every frame is sent with a
 * 32-byte header. onDestroy, called directly or when the projection stops, raises isStop, sends
 * exit commands on a pool thread, stops the renderer and releases codec, display and projection.
 */
package com.norronor.library_amap.ui.map.navi.liveadapter;

import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.norronor.comunication.wifi.CommunicationService;
import com.norronor.library_amap.ui.map.navi.glec.EGLRender;
import com.norronor.library_amap.utils.FileUtils;
import com.norronor.library_amap.utils.H264Utils;
import com.norronor.util.YMLogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * run only performs startRecordScreen, so start this through startLive rather than start, which
 * first creates the encoder and display.
 */
public final class MediaCodecProjectionLiveH264 extends Thread {
    public final CommunicationService communicationService;
    public final MediaProjection mediaProjection;
    public final String TAG;
    public EGLRender eglRender;
    public VirtualDisplay virtualDisplay;
    public MediaCodec mediaCodec;
    /**
     * Volatile so that onDestroy's write is seen by whichever thread delivers onUpdate and by the
     * projection stop callback on the main looper.
     */
    public volatile boolean isStop;
    public final DecimalFormat decimalFormat;
    public final int width;
    public final int height;
    public final int frame_bit;
    /**
     * MediaFormat takes the key frame interval in seconds, so at 30 fps a key frame is requested
     * about every 30 frames.
     */
    public final int FRAME_RATE;
    public final int I_FRAME_INTERVAL;
    public final long TIMEOUT_US;
    /**
     * Holds the latest buffer classified as SPS; each IDR frame is sent with it prepended, so an
     * SPS must have arrived before the first IDR.
     */
    public byte[] sps_pps_buf;
    public int video_fps;
    /**
     * Cached pool used only to send the exit commands off the caller's thread.
     */
    public ExecutorService threadPool;

    private final void createVirtualDisplay() {
        // Runs on the main looper; the isStop check keeps onDestroy from running twice, for
        // example when release's own mediaProjection.stop() triggers this callback after onDestroy
        // has set isStop.
        this.mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // The user or the system ended the capture: stop streaming as onDestroy does.
                if (!isStop) {
                    onDestroy();
                }
            }
        }, new Handler(Looper.getMainLooper()));
        // Mirrors the screen at 720x1280 into the renderer's decode surface; eglRender must
        // already exist, which is why startLive calls prepareEncoder first.
        this.virtualDisplay = this.mediaProjection.createVirtualDisplay("MediaCodecProjectionLiveH264", this.width, this.height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, this.eglRender.getDecodeSurface(), null, null);
    }

    private final void prepareEncoder() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, this.width, this.height);
            // COLOR_FormatSurface is required because input comes from createInputSurface rather
            // than from byte buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, this.frame_bit);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, this.FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, this.I_FRAME_INTERVAL);
            this.mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaCodec codec = this.mediaCodec;
            if (codec != null) {
                // createInputSurface must come after configure and before start.
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }

            MediaCodec inputCodec = this.mediaCodec;
            Surface surface = inputCodec != null ? inputCodec.createInputSurface() : null;
            // The renderer draws into the encoder's input surface at video_fps; if
            // createEncoderByType throws, the catch below only prints it and eglRender stays
            // unset.
            this.eglRender = new EGLRender(surface, this.width, this.height, this.video_fps);
            this.eglRender.setCallBack(new EGLRender.onFrameCallBack() {
                @Override
                public void onUpdate() {
                    // Drains the output buffers ready at each rendered frame. isStop stops
                    // draining once onDestroy has begun.
                    if (!MediaCodecProjectionLiveH264.this.isStop) {
                        MediaCodecProjectionLiveH264.this.writeSocketH264Data();
                    }

                }

                @Override
                public void onCutScreen(Bitmap bitmap) {
                }
            });
            codec = this.mediaCodec;
            if (codec != null) {
                codec.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops and releases the encoder before the virtual display, then stops the projection, which
     * can fire the onStop callback from createVirtualDisplay; mediaCodec is set to null, while
     * virtualDisplay keeps its reference.
     */
    private final void release() {
        if (this.mediaCodec != null) {
            this.mediaCodec.stop();
            this.mediaCodec.release();
            this.mediaCodec = null;
        }

        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
        }

        this.mediaProjection.stop();
    }

    /**
     * Appends buf and a newline byte (10) to ym_mirrorimage.h264 in the directory from
     * FileUtils.createExternalFile, opening and closing the file on every call; an IOException is
     * printed and the call returns.
     */
    private final void writeBytes(byte[] buf) {
        FileOutputStream fos = null;

        try {
            File filesDir = FileUtils.createExternalFile(this.communicationService.getApplicationContext(), 3, "ym_sdk");
            String path = filesDir.getAbsolutePath() + "/" + "ym_mirrorimage.h264";
            fos = new FileOutputStream(path, true);
            fos.write(buf);
            fos.write(10);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }

    }

    /**
     * Any exception thrown while draining or sending is printed and ends the drain for this
     * onUpdate.
     */
    private final void writeSocketH264Data() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        try {
            MediaCodec codec = this.mediaCodec;
            // Waits up to TIMEOUT_US (10 ms) for the first buffer, then takes those already waiting.
            // A negative result, such as no output yet, ends the drain without sending.
            int index = codec.dequeueOutputBuffer(info, this.TIMEOUT_US);
            while (index >= 0) {
                codec = this.mediaCodec;
                ByteBuffer buffer = codec.getOutputBuffer(index);
                if (null != buffer) {
                    byte[] streamBuffer = null;
                    // 5 and 7 are the H.264 NAL unit types that the log labels IDR and SPS.
                    // Example: a 40,000-byte IDR with a 20-byte cached SPS is sent as one
                    // 40,020-byte array, SPS first.
                    switch(H264Utils.INSTANCE.frameType(buffer)) {
                    case 5:
                        int mediaLength = info.size;
                        byte[] mediaBuffer = new byte[mediaLength];
                        buffer.get(mediaBuffer);
                        streamBuffer = new byte[mediaLength + this.sps_pps_buf.length];
                        System.arraycopy(this.sps_pps_buf, 0, streamBuffer, 0, this.sps_pps_buf.length);
                        System.arraycopy(mediaBuffer, 0, streamBuffer, this.sps_pps_buf.length, mediaLength);
                        YMLogUtils.writeLog(this.TAG, "current frame is IDR");
                        break;
                    case 7:
                        // The SPS buffer is sent on its own as well as kept for later IDR frames.
                        this.sps_pps_buf = new byte[info.size];
                        buffer.get(this.sps_pps_buf);
                        streamBuffer = this.sps_pps_buf;
                        YMLogUtils.writeLog(this.TAG, "current frame is SPS");
                        break;
                    default:
                        streamBuffer = new byte[info.size];
                        buffer.get(streamBuffer);
                        YMLogUtils.writeLog(this.TAG, "current frame is OTHER");
                    }

                    // Header is all zero except byte 7, set to 2; byte 6 is set to its default 0
                    // explicitly.
                    byte[] transHead = new byte[32];
                    transHead[7] = 2;
                    transHead[6] = 0;
                    // With no connection, Trans_Ins_Ex is not called and the frame is dropped; the
                    // size is logged only when the send returns something other than -1, e.g.
                    // 40,020 bytes logs as 40.02KB.
                    if (this.communicationService.getNetConnectionState() && this.communicationService.Trans_Ins_Ex(streamBuffer, transHead, false) != -1) {
                        StringBuilder message = (new StringBuilder()).append("+++ mirror projection send data, image size is ");
                        String sizeKb = this.decimalFormat.format(streamBuffer.length / 1000.0);
                        YMLogUtils.writeLog(this.TAG, message.append(sizeKb).append("KB +++").toString());
                    }
                }

                codec = this.mediaCodec;
                // The buffer goes back to the encoder whether or not it was sent, so the encoder
                // can reuse it.
                codec.releaseOutputBuffer(index, false);
                index = codec.dequeueOutputBuffer(info, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void sendExitDisplay() {
        // Runs on the pool so onDestroy does not wait for the sends, which may therefore happen
        // after the renderer and codec are released; one one-byte array carries 3 and then 5 under
        // command 160.
        this.threadPool.execute(new Runnable() {
            public final void run() {

                byte[] stopBuff = new byte[]{3};
                MediaCodecProjectionLiveH264.this.communicationService.Trans_Ins(160, stopBuff, 1, false);
                stopBuff[0] = 5;
                MediaCodecProjectionLiveH264.this.communicationService.Trans_Ins(160, stopBuff, 1, false);
                YMLogUtils.writeLog(TAG, "send finish mirror projection commands");
            }
        });
    }

    /**
     * Same frame handling as writeSocketH264Data, but it takes at most one buffer per call and
     * appends it to a local file through writeBytes instead of sending it.
     */
    private final void writeLocalH264Data() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        try {
            MediaCodec codec = this.mediaCodec;
            int index = codec.dequeueOutputBuffer(info, this.TIMEOUT_US);
            if (index >= 0) {
                codec = this.mediaCodec;
                ByteBuffer buffer = codec.getOutputBuffer(index);
                if (null != buffer) {
                    byte[] streamBuffer = null;
                    switch(H264Utils.INSTANCE.frameType(buffer)) {
                    case 5:
                        int mediaLength = info.size;
                        byte[] mediaBuffer = new byte[mediaLength];
                        buffer.get(mediaBuffer);
                        streamBuffer = new byte[mediaLength + this.sps_pps_buf.length];
                        System.arraycopy(this.sps_pps_buf, 0, streamBuffer, 0, this.sps_pps_buf.length);
                        System.arraycopy(mediaBuffer, 0, streamBuffer, this.sps_pps_buf.length, mediaLength);
                        YMLogUtils.writeLog(this.TAG, "current frame is IDR");
                        break;
                    case 7:
                        this.sps_pps_buf = new byte[info.size];
                        buffer.get(this.sps_pps_buf);
                        streamBuffer = this.sps_pps_buf;
                        YMLogUtils.writeLog(this.TAG, "current frame is SPS");
                        break;
                    default:
                        streamBuffer = new byte[info.size];
                        buffer.get(streamBuffer);
                        YMLogUtils.writeLog(this.TAG, "current frame is OTHER");
                    }

                    StringBuilder message = (new StringBuilder()).append("data size is ");
                    String sizeKb = this.decimalFormat.format(streamBuffer.length / 1000.0);
                    YMLogUtils.writeLog(this.TAG, message.append(sizeKb).append(" KB").toString());
                    this.writeBytes(streamBuffer);
                }

                codec = this.mediaCodec;
                codec.releaseOutputBuffer(index, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isStop is raised first, so onUpdate stops draining and the projection onStop callback skips
     * a second onDestroy; the renderer is stopped before release frees the codec whose surface it
     * draws into.
     */
    public final void onDestroy() {
        this.isStop = true;
        this.sendExitDisplay();
        this.stopScreen();
        this.release();
    }

    private final void stopScreen() {
        if (this.eglRender != null) {
            this.eglRender.stop();
        }

    }

    /**
     * Sends command 160 with the single byte 7 through the three-argument Trans_Ins before the
     * renderer starts.
     */
    private final void startRecordScreen() {
        YMLogUtils.writeLog(this.TAG, "start mirror projection");
        byte[] startBuff = new byte[]{7};
        this.communicationService.Trans_Ins(160, startBuff, 1);
        this.eglRender.start();
    }

    @Override
    public void run() {
        this.startRecordScreen();
    }

    /**
     * Order matters: prepareEncoder creates eglRender, createVirtualDisplay needs its decode
     * surface, and only then does start run startRecordScreen on this thread.
     */
    public final void startLive() {
        this.prepareEncoder();
        this.createVirtualDisplay();
        this.start();
    }

    /**
     * Fixes the stream at 720x1280, 2,000,000 bits per second, 30 fps and a 10 ms first dequeue
     * timeout.
     */
    public MediaCodecProjectionLiveH264(CommunicationService communicationService, MediaProjection mediaProjection) {
        super();
        this.communicationService = communicationService;
        this.mediaProjection = mediaProjection;
        this.TAG = "MediaCodecProjectionLiveH264";
        this.decimalFormat = new DecimalFormat("#.##");
        this.width = 720;
        this.height = 1280;
        this.frame_bit = 2000000;
        this.FRAME_RATE = 30;
        this.I_FRAME_INTERVAL = 1;
        this.TIMEOUT_US = 10000L;
        this.video_fps = 30;
        this.threadPool = Executors.newCachedThreadPool();
    }
}
