/*
 * Re-draws each frame written into getDecodeSurface() onto the encoder Surface given to the
 * constructor, using OpenGL ES 2 and an external-OES texture. The SurfaceTexture's frame listener
 * only raises frameAvailable under frameLock. start() waits on that lock, and for each frame it
 * latches the image, draws a full-screen quad through the texture's transform, stamps the frame's
 * time and swaps the frame to the encoder. setUp() creates all EGL and GL state on the thread
 * running start(), and release() tears it down on that same thread when the loop ends. stop() may
 * be called from any other thread.
 */
package com.norronor.library_amap.ui.map.navi.glec;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Copies the frames drawn into its decode surface (a screen capture's virtual display) into the
 * encoder's input surface with OpenGL ES, at most fps frames a second, and calls back after each.
 * start() runs the loop on the calling thread until stop(); the GL context is made on that thread
 * when the first frame arrives.
 */
public class EGLRender {

    public interface onFrameCallBack {
        void onUpdate();

        void onCutScreen(Bitmap bitmap);
    }

    /**
     * The vertex shader passes the clip-space corner straight through. It maps the 0..1 texture
     * coordinate through uTex, which holds the SurfaceTexture's transform matrix for the current
     * image.
     */
    private static final String VERTEX = "uniform mat4 uTex;\nattribute vec4 aPos;\nattribute vec4 aTex;\nvarying vec2 vTex;\n"
            + "void main() {\n  gl_Position = aPos;\n  vTex = (uTex * aTex).xy;\n}\n";
    /**
     * The fragment shader samples the external OES texture that the SurfaceTexture fills. The
     * extension line is needed to use samplerExternalOES.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
            + "varying vec2 vTex;\nuniform samplerExternalOES sTex;\nvoid main() {\n  gl_FragColor = texture2D(sTex, vTex);\n}\n";
    /**
     * Four vertices, each x, y, u, v: corner (-1,-1) with texel (0,0), (1,-1) with (1,0), (-1,1)
     * with (0,1) and (1,1) with (1,1). Drawn as a triangle strip they cover the whole viewport
     * with the whole texture. One vertex is 4 floats, so 16 bytes, which is the stride used in
     * draw().
     */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    private final Surface encoderSurface;
    private final int fps;
    private final SurfaceTexture surfaceTexture;
    private final Surface decodeSurface;
    private final Object frameLock = new Object();
    private final float[] texMatrix = new float[16];
    /**
     * Guarded by frameLock. Several frames arriving before the loop wakes collapse into one draw,
     * and updateTexImage then latches the newest image.
     */
    private boolean frameAvailable;
    private volatile boolean isStop;
    private onFrameCallBack callBack;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int program;
    private int textureId;

    public EGLRender(Surface surface, int width, int height, int fps) {
        this.encoderSurface = surface;
        this.fps = fps;
        // Detached: attached to the GL context on the render thread.
        surfaceTexture = new SurfaceTexture(false);
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            synchronized (frameLock) {
                frameAvailable = true;
                frameLock.notifyAll();
            }
        });
        decodeSurface = new Surface(surfaceTexture);
    }

    public Surface getDecodeSurface() {
        return decodeSurface;
    }

    public void setCallBack(onFrameCallBack callBack) {
        this.callBack = callBack;
    }

    public void start() {
        // This is the longest single wait before isStop is checked again; for example, fps 30
        // gives 33 ms. Frames are drawn as soon as they arrive, not on this clock. An fps of 0
        // throws ArithmeticException here.
        long frameTime = 1000L / fps;
        while (!isStop) {
            synchronized (frameLock) {
                if (!frameAvailable) {
                    try {
                        frameLock.wait(frameTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Checked again after waking, because a timeout or stop() wakes the loop without a
                // frame, and stop() must win over a pending frame.
                if (!frameAvailable || isStop) {
                    continue;
                }
                frameAvailable = false;
            }
            // On the first frame the context is made current on this thread, which has to happen
            // before updateTexImage and before the texture can be attached.
            if (eglContext == EGL14.EGL_NO_CONTEXT) {
                setUp();
            }
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            draw();
            // Gives the encoded frame the SurfaceTexture image's timestamp in nanoseconds. It must
            // be set before the swap that submits the frame.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, surfaceTexture.getTimestamp());
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
            if (callBack != null) {
                callBack.onUpdate();
            }
        }
        release();
    }

    public void stop() {
        isStop = true;
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    private void setUp() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        // EGL_RECORDABLE_ANDROID asks for a config whose window surface a video encoder can
        // consume. Only the first matching config is taken.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, new int[1], 0);
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], encoderSurface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        textureId = texture[0];
        surfaceTexture.attachToGLContext(textureId);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void draw() {
        FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        quad.position(0);
        // With the buffer at float 0, attribute aPos reads x, y; with the buffer at float 2, aTex
        // reads u, v. GL fills aTex's z with 0 and w with 1.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void release() {
        // eglDisplay changes only once setUp has run, so a loop stopped before any frame skips the
        // EGL teardown but still releases both surfaces.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
        }
        decodeSurface.release();
        surfaceTexture.release();
    }
}
