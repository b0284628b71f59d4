/*
 * Checks that NotifyBarService turns posted and removed notifications into frames that reach a
 * loopback device through DeviceLink. setUp opens the Wi-Fi link and registers live
 * BLENotifyService and JiancCommunicationService instances as the answers to bindService. The
 * listener under test can therefore bind all three services. sbn() builds a notification from a
 * fixed package, and bytes() builds the expected payload. The tests also cover truncating long
 * text, suppressing the send while the Jianc service is unbound, the variant listener, and the
 * manifest entry and rebind request.
 */
package com.norronor.library_amap.service

import android.app.Application
import android.app.Notification
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.google.common.util.concurrent.MoreExecutors
import com.norronor.comunication.ble.notify.BLENotifyService
import com.norronor.jianc.service.JiancCommunicationService
import com.norronor.library_amap.DeviceLink
import com.norronor.library_amap.R
import com.norronor.library_amap.service.version.NotifyBarService_common
import com.norronor.util.YMSharedPreferenceManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNotificationListenerService

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotifyBarServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val link = DeviceLink(app)

    @Before
    fun setUp() {
        link.open()
        // Each service is created under Robolectric and its binder is registered for bindService,
        // so the listener finds them as if they were running.
        listOf(BLENotifyService::class.java, JiancCommunicationService::class.java).forEach { cls ->
            val service: Service = Robolectric.buildService(cls).create().get()
            val bind = Intent(app, cls)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, cls), service.onBind(bind))
        }
    }

    @After
    fun tearDown() = link.close()

    private fun sbn(title: String, text: String) = StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null,
        Process.myUid(), 0, 0, Notification.Builder(app, "c").setContentTitle(title).setContentText(text).build(),
        Process.myUserHandle(), 0L)

    /**
     * Int parts become single bytes and String parts their UTF-8 bytes. For example, each Chinese
     * character takes 3 bytes, so a two-character title is 6 bytes.
     */
    private fun bytes(vararg parts: Any): ByteArray =
        parts.flatMap { if (it is Int) listOf(it.toByte()) else (it as String).toByteArray().toList() }.toByteArray()

    // A posted and a removed notification reach the device over Wi-Fi; the
    // app's own foreground notification is not forwarded
    @Test
    fun postedAndRemovedNotificationsReachTheDevice() {
        val listener = Robolectric.buildService(NotifyBarService::class.java).create().get()
        // The first notification carries the app's own FrontServiceTips text, and link.next must
        // skip past it to the second one's frame.
        listener.onNotificationPosted(sbn("张三", app.getString(R.string.FrontServiceTips)))
        listener.onNotificationPosted(sbn("张三", "你好"))
        // The 0xA5 payload puts three lengths first: 14 for the 14-byte package name, then 6 and 6
        // for title and text. The strings follow after the lengths.
        assertArrayEquals(bytes(14, 6, 6, "com.tencent.mm", "张三", "你好"), link.next(0xA5).payload)
        listener.onNotificationRemoved(sbn("张三", "你好"))
        // The removal frame 0xA6 puts each length directly before its own string instead of
        // grouping the lengths first.
        assertArrayEquals(bytes(14, "com.tencent.mm", 6, "张三", 6, "你好"), link.next(0xA6).payload)
        listener.onDestroy()
    }

    // a text past 255 UTF-8 bytes is cut to what its length byte announces; a notification
    // that comes while the last device is the JianChuang one, its service not bound yet, is not sent
    @Test
    fun longTextIsCutAndAnUnboundJiancServiceSendsNothing() {
        val listener = Robolectric.buildService(NotifyBarService::class.java).create().get()
        // 50 repeats give 100 characters, or 300 UTF-8 bytes. Cutting at 255 bytes leaves exactly
        // 85 three-byte characters, so the length byte reads 255 and the text is substring(0, 85).
        val text = "你好".repeat(50)
        listener.onNotificationPosted(sbn("张三", text))
        assertArrayEquals(bytes(14, 6, 255, "com.tencent.mm", "张三", text.substring(0, 85)), link.next(0xA5).payload)
        listener.onNotificationRemoved(sbn("张三", text))
        assertArrayEquals(bytes(14, "com.tencent.mm", 6, "张三", 255, text.substring(0, 85)), link.next(0xA6).payload)
        // Both preference entries name J1 as the last device, which sends the listener down the
        // Jianc path.
        YMSharedPreferenceManager.instance.putString("key_last_jianc_device_code", "J1")
        YMSharedPreferenceManager.instance.putLastConnectedDevice("J1")
        listener.jiancCommunicationService = null
        // A direct executor runs the listener's work on the test thread, so by the next line the
        // posts have finished and connectType can be checked.
        listener.messageThreadPool = MoreExecutors.newDirectExecutorService()
        listener.onNotificationPosted(sbn("张三", "你好"))
        listener.onNotificationRemoved(sbn("张三", "你好"))
        // With jiancCommunicationService null, the listener stays UNCONNECTED after both calls.
        assertEquals(NotifyBarService.ConnectType.UNCONNECTED, listener.connectType)
        listener.onDestroy()
    }

    // The variant listener sends the same frames under 165
    @Test
    fun variantListenerForwardsToo() {
        val listener = Robolectric.buildService(NotifyBarService_common::class.java).create().get()
        listener.onNotificationPosted(sbn("李四", "到了"))
        // 165 is 0xA5. The title starts at offset 17, after 3 length bytes and the 14-byte package
        // name, and spans 6 bytes.
        assertEquals("李四", String(link.next(165).payload, 17, 6))
        listener.onDestroy()
    }

    // The system finds the listener behind its permission, the screens
    // can toggle it, and a disconnected listener asks to be bound again
    @Test
    fun listenerIsDeclaredTogglableAndAsksForRebind() {
        val found = app.packageManager.queryIntentServices(Intent(NotificationListenerService.SERVICE_INTERFACE), 0).single()
        assertEquals(NotifyBarService::class.java.name, found.serviceInfo.name)
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", found.serviceInfo.permission)
        val component = ComponentName(app, NotifyBarService::class.java)
        // Disabling and then re-enabling the component checks that toggling leaves it enabled
        // again.
        app.packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        app.packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(component))
        val listener = Robolectric.buildService(NotifyBarService::class.java).create().get()
        listener.onListenerDisconnected()
        // onListenerDisconnected must lead to exactly one rebind request.
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount())
        listener.onDestroy()
    }
}
