/*
 * Checks that MediaCodecProjectionLiveH264 mirrors a screen capture to the device. startLive sends
 * the mode frame, each frame callback from the EGL renderer drains the encoder onto the link, and
 * onDestroy sends the two stop frames before the thread ends. The capture is a real
 * MediaProjection built around a proxy. Frames are driven by calling the renderer's callback by
 * hand rather than by rendering.
 */
package com.norronor.library_amap.ui.map.navi.liveadapter

import android.content.Context
import android.media.projection.MediaProjection
import android.os.Binder
import com.norronor.library_amap.DeviceLink
import com.norronor.library_amap.ui.map.navi.glec.EGLRender
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class MirrorProjectionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so each test gets its own opened link, closed in
     * tearDown.
     */
    private val link = DeviceLink(app).open()

    @After
    fun tearDown() = link.close()

    /** The screen capture the user granted (the system's IMediaProjection answers nothing). */
    private fun projection(): MediaProjection {
        val impl = Class.forName("android.media.projection.IMediaProjection")
        // Every call on the proxy returns a default chosen by return type (false, 0, a fresh
        // Binder, otherwise null), so MediaProjection can be built and used without a system
        // service.
        val proxy = Proxy.newProxyInstance(impl.classLoader, arrayOf(impl)) { _, method, _ ->
            when (method.returnType) {
                Boolean::class.javaPrimitiveType -> false
                Int::class.javaPrimitiveType -> 0
                android.os.IBinder::class.java -> Binder()
                else -> null
            }
        }
        // The constructor is hidden, so it is called by reflection with the app context and the
        // proxy.
        return ReflectionHelpers.callConstructor(MediaProjection::class.java,
            ClassParameter(Context::class.java, app), ClassParameter(impl, proxy))
    }

    // Mirroring starts the device's mirror mode, sends what the encoder
    // gives for each rendered frame (key frames behind the SPS/PPS) and stops the mode at the end
    @Test
    fun mirrorStreamsTheScreenAndStops() {
        val mirror = MediaCodecProjectionLiveH264(link.service, projection())
        mirror.startLive()
        assertArrayEquals(byteArrayOf(7), link.next(0xA0).payload)
        // Read from the renderer's private field; calling onUpdate by hand triggers what one
        // rendered frame would.
        val frame = ReflectionHelpers.getField<EGLRender.onFrameCallBack>(mirror.eglRender, "callBack")
        fun encode() = listOf(byteArrayOf(0x67, 0x42), byteArrayOf(0x65, 0x88.toByte())).forEach { nal ->
            val bytes = byteArrayOf(0, 0, 0, 1, *nal)
            val index = mirror.mediaCodec.dequeueInputBuffer(1_000_000)
            mirror.mediaCodec.getInputBuffer(index)!!.put(bytes)
            mirror.mediaCodec.queueInputBuffer(index, 0, bytes.size, 0, 0)
        }
        encode()
        repeat(3) { frame.onUpdate() } // the encoder's format change comes first
        // payload[0] is the low byte of the data length: 6 for the SPS buffer 0,0,0,1,0x67,0x42,
        // and 12 for the key frame with those 6 bytes in front of its own 6.
        assertEquals(6, link.next(0x1D).payload[0].toInt())
        assertEquals(12, link.next(0x1D).payload[0].toInt())
        encode()
        frame.onUpdate() // the configuration buffer and a key frame out of one frame both go
        assertEquals(6, link.next(0x1D).payload[0].toInt())
        assertEquals(12, link.next(0x1D).payload[0].toInt())
        mirror.onDestroy()
        // Stopping sends payload 3, then payload 5, as 0xA0 frames.
        assertArrayEquals(byteArrayOf(3), link.next(0xA0).payload)
        assertArrayEquals(byteArrayOf(5), link.next(0xA0).payload)
        // Waits up to ten seconds for the mirror thread to end.
        mirror.join(10_000)
    }
}
