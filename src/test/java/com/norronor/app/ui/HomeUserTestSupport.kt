/*
 * Points the app at a local AppServer and MQTT broker, signs in through the real AuthModel, hosts
 * fragments in plain activities and runs the main looper while server and io threads answer. A
 * test calls startServer, then startBroker if it needs one, then signIn. It then hosts or builds
 * screens, polls with waitFor or idleUntil, and calls destroyHosts in its teardown. The hosts list
 * is the only state kept here, and it persists until destroyHosts clears it. unset and
 * resetFileProvider use reflection on library fields to clear state that one process would
 * otherwise carry from test to test.
 */
package com.norronor.app.ui

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.server.AppServer
import com.norronor.app.base.api.await
import com.norronor.app.model.AuthModel
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.service.MapService
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptSubscribeMessage
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.util.Properties
import java.util.concurrent.CountDownLatch

/** The bitmap (a blank 4×4 one unless given) saved as a PNG file of that name in the app's cache. */
fun pngFile(name: String, bitmap: Bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) =
    File(RuntimeEnvironment.getApplication().cacheDir, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }

/** Runs the main looper until [done], checking every 10 ms, [tries] times at most (10 s by default). */
fun waitFor(tries: Int = 1000, done: () -> Boolean) {
    repeat(tries) {
        // idle runs only the tasks already due on the paused main looper; the sleep lets
        // background threads post their results before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    // With the default 1000 tries, this is reached after at least ten seconds of sleeping.
    throw AssertionError("timed out")
}

/**
 * Puts app-wide LiveData back to never set, as a new process has it: a value once set, even null,
 * reaches every new observer, so a screen opened later loads again when it sees it.
 */
fun unset(vararg live: LiveData<*>) = live.forEach {
    fun field(name: String) = LiveData::class.java.getDeclaredField(name).apply { isAccessible = true }
    // NOT_SET is the sentinel that LiveData holds before any value is set, and -1 is its starting
    // version, so observers added afterwards receive nothing until a new value is set.
    field("mData").set(it, field("NOT_SET").get(null))
    field("mVersion").setInt(it, -1)
}

/** Starts the server stand-in as the app's host (port 0, the default server chosen) and readies the headers. */
fun startServer(server: AppServer) {
    com.norronor.app.base.api.AppModel.IP_DEFAULT_STATE = true
    // Port 0 lets the server pick a free port; start returns that port, which becomes part of the
    // host URL.
    System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
    MapService.INSTANCE.init(RuntimeEnvironment.getApplication(), "key")
}

/** Forgets the FileProvider roots cached (statically) from an earlier test's app directories. */
fun resetFileProvider() {
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        .get(null) as MutableMap<*, *>).clear()
}

/** The link service as Android binds it: the screens' binds (the Serve tab's among them) get this one. */
fun bindCommunicationService(): CommunicationService {
    val app = RuntimeEnvironment.getApplication()
    // The service is only created, not bound, so its onBind binder is registered by hand below.
    val comm = Robolectric.buildService(CommunicationService::class.java).create().get()
    val bind = Intent(app, CommunicationService::class.java)
    // Registers that binder with the shadow application, so every bindService for this component
    // connects to comm.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, CommunicationService::class.java), comm.onBind(bind))
    return comm
}

/**
 * Starts [broker] (Moquette) on a free loopback port as the app's broker (mqtt.host), counting down
 * [subscribed] at each subscription, and gives a publisher connected to it (the app's session
 * connects only once: a client that gets in first shows the broker is up).
 */
fun startBroker(broker: Server, subscribed: CountDownLatch): MqttClient {
    // The socket is opened only to learn a free port number, and it is closed before the broker
    // binds that port.
    val port = ServerSocket(0).use { it.localPort }
    broker.startServer(MemoryConfig(Properties().apply {
        setProperty("host", "127.0.0.1")
        setProperty("port", port.toString())
        // Only the plain TCP listener is used; websocket is disabled and persistence is turned
        // off.
        setProperty("websocket_port", "disabled")
        setProperty("persistence_enabled", "false")
    }), listOf(object : AbstractInterceptHandler() {
        override fun getID() = "test"
        // Every SUBSCRIBE from any client counts down the latch, so a test that awaits it knows
        // that some session has subscribed.
        override fun onSubscribe(msg: InterceptSubscribeMessage) = subscribed.countDown()
        override fun onSessionLoopError(error: Throwable) = Unit
    }))
    // Set before any app MQTT session starts, so that the session connects to this broker.
    System.setProperty("mqtt.host", "tcp://127.0.0.1:$port")
    // connect blocks until the broker accepts the client, so on return the broker is up.
    return MqttClient("tcp://127.0.0.1:$port", "publisher", MemoryPersistence()).apply { connect() }
}

/** Signs in by SMS code as the app does; the token is stored. */
fun signIn(server: AppServer, phone: String) {
    // Awaiting the send first lets the server produce the code that smsCode then reads for this
    // phone.
    await(AuthModel().apply { sendCode(phone) }.sendCodeLiveData)
    // Each sign-in stores its own token, so the phone signed in last holds the session that later
    // calls use.
    await(AuthModel().apply { signIn(phone, server.smsCode(phone)) }.userInfoLiveData)
}

/** Runs the main looper until done, while the server and io threads answer. */
fun idleUntil(done: () -> Boolean) {
    repeat(1500) {
        // idleFor advances the looper clock by 20 ms each round, so delayed posts also run; 1500
        // rounds add at least 15 s of real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("not reached")
}

/**
 * Controllers for the activities made by host, kept so that destroyHosts can take each one through
 * its lifecycle.
 */
private val hosts = mutableListOf<ActivityController<*>>()

/** An activity (the app's theme) showing the fragment; [destroyHosts] ends it. */
fun host(fragment: Fragment): AppCompatActivity =
    Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hosts.add(it) }.get().apply {
        // commitNow attaches the fragment synchronously, so its views exist on return; the idle
        // then runs what its creation posted.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

/** Destroys the screens a test started, so EventBus and the LiveData singletons lose them. */
fun destroyHosts() {
    // Going through pause, stop and destroy in that order releases observers and registrations at
    // the stage a real close would.
    hosts.forEach { it.pause().stop().destroy() }
    hosts.clear()
}

/** A tap on the view inside a list row, as the finger would give it. */
fun tapInList(list: RecyclerView, view: View) {
    val xy = IntArray(2).also { view.getLocationInWindow(it) }
    val origin = IntArray(2).also { list.getLocationInWindow(it) }
    // Coordinates are made relative to the list, because the event is dispatched to the list; the
    // view's centre is the target. For example, a view at window x 120 with width 40, in a list at
    // x 100, gives 120 - 100 + 20 = 40.
    val x = (xy[0] - origin[0] + view.width / 2).toFloat()
    val y = (xy[1] - origin[1] + view.height / 2).toFloat()
    val t = SystemClock.uptimeMillis()
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // UP comes 50 ms after DOWN at the same point, which reads as a tap rather than a drag, so the
    // child receives a click.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}
