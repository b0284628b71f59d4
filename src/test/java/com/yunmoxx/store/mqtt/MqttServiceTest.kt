/*
 * Runs MqttService against an in-process Moquette broker and checks that a chat-topic message
 * reaches a registered listener once and that nothing arrives after unsubscribing. The
 * subscription and listener go into MqttSubscriptions before the service starts. The service
 * connects with the client id from its start intent, and the latch passed to startBroker is
 * awaited before anything is published.
 */
package com.yunmoxx.store.mqtt

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.norronor.amap.common.MqttTopics
import com.norronor.app.ui.startBroker
import io.moquette.broker.Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import support.mqtt.core.topic.MqttSubscriptions
import support.mqtt.core.topic.TopicSubscription
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The MQTT session on a loopback broker. */
@RunWith(RobolectricTestRunner::class)
class MqttServiceTest {

    private val broker = Server()

    @After
    fun tearDown() {
        // MqttSubscriptions keeps its lists across tests, so they are cleared to keep this topic
        // and listener out of later tests.
        MqttSubscriptions.subscriptions.clear()
        MqttSubscriptions.listeners.clear()
        broker.stopServer()
    }

    @Test
    fun chatMessageReachesListenerUntilUnsubscribed() {
        val subscribed = CountDownLatch(1)
        val publisher = startBroker(broker, subscribed)
        // commit() writes synchronously, so the user id is stored before the topic is read below.
        RuntimeEnvironment.getApplication().getSharedPreferences("local_storage", Context.MODE_PRIVATE)
            .edit().putString("key_im_user_id", "42").commit()

        val topic = MqttTopics.INSTANCE.topic_imChat
        // The topic embeds the user id 42 stored just above.
        assertEquals("motorfans/im_room/member/42/message/asyn", topic)
        val received = mutableListOf<String>()
        MqttSubscriptions.add(TopicSubscription(topic = topic))
        MqttSubscriptions.addListener { t, message -> received.add("$t $message") }
        val controller = Robolectric.buildService(MqttService::class.java,
            Intent().putExtra("clientId", "13800000000")).create().startCommand(0, 1)
        assertTrue(subscribed.await(30, TimeUnit.SECONDS))

        // QoS 1 and not retained, so the broker keeps no copy for a later subscriber.
        publisher.publish(topic, "hello".toByteArray(), 1, false)
        awaitMain { received.isNotEmpty() }
        assertEquals(listOf("$topic hello"), received)

        val client = controller.get().client
        // Waits up to five seconds for the broker to confirm the unsubscribe before the late
        // publish.
        client.unsubscribe(arrayOf(topic)).waitForCompletion(5000)
        publisher.publish(topic, "late".toByteArray(), 1, false)
        publisher.disconnect()
        controller.destroy()
        awaitMain { !client.isConnected }
        // Still only the first message, since late was published after unsubscribing.
        assertEquals(listOf("$topic hello"), received)
    }

    private fun awaitMain(done: () -> Boolean) {
        // Polls every 20 ms for up to 30 s, idling the main looper each time so callbacks posted
        // there run; on timeout it returns quietly and leaves the check to the caller's assertion.
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
