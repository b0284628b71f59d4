/*
 * Runs one Paho MQTT client per service instance. The first start command builds the client,
 * registers its callback and connects, and the topics are subscribed only once that connect
 * succeeds. Messages arrive on Paho's thread and are passed to the main looper, where every
 * registered listener gets them in turn. onDestroy disconnects a connected client.
 */
package com.yunmoxx.store.mqtt

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import support.mqtt.core.topic.MqttSubscriptions
import support.mqtt.core.topic.TopicSubscription

/**
 * The MQTT session: started with the extra "clientId", it connects to the broker, subscribes to the
 * topics in [MqttSubscriptions] and hands every arriving message to its listeners on the main thread.
 * The broker address is the system property "mqtt.host" (default tcp://127.0.0.1:1883).
 */
class MqttService : Service() {

  /**
   * Returns the service object itself, so this binder only works for callers in the same process.
   */
  inner class LocalBinder : Binder() {
    val service: MqttService
      get() = this@MqttService
  }

  private val binder = LocalBinder()
  private val handler = Handler(Looper.getMainLooper())

  /**
   * Reading it before the first onStartCommand throws, because only that method assigns it.
   */
  lateinit var client: MqttAsyncClient
    private set

  override fun onBind(intent: Intent?): IBinder = binder

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Later start commands skip all of this, so one client connects once and a different clientId
    // extra is ignored.
    if (!::client.isInitialized) {
      val clientId = intent?.getStringExtra("clientId") ?: ""
      client = object : MqttAsyncClient(System.getProperty("mqtt.host", "tcp://127.0.0.1:1883"), clientId, MemoryPersistence()) {
        // only a connected session has topics to unsubscribe; Paho throws for one that is not
        override fun unsubscribe(topicFilters: Array<String>, userContext: Any?, callback: IMqttActionListener?): IMqttToken? =
          if (isConnected) super.unsubscribe(topicFilters, userContext, callback) else null
      }
      client.setCallback(object : MqttCallback {
        override fun connectionLost(cause: Throwable?) {
          Log.e(TAG, "connection lost", cause)
        }

        override fun messageArrived(topic: String, message: MqttMessage) {
          // The toList() copy is taken when the posted block runs on the main thread, so a
          // listener that registers or unregisters during delivery doesn't change this pass.
          handler.post { MqttSubscriptions.listeners.toList().forEach { it(topic, message) } }
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {
        }
      })
      client.connect(MqttConnectOptions(), null, object : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken?) {
          // The subscription list is read at connect time. Only TopicSubscription entries are
          // subscribed, each at QoS 1.
          val topics = MqttSubscriptions.subscriptions.filterIsInstance<TopicSubscription>()
            .map { it.topic }.toTypedArray()
          client.subscribe(topics, IntArray(topics.size) { 1 })
        }

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
          Log.e(TAG, "connect failed", exception)
        }
      })
    }
    // If the system kills the process, it won't restart this service by itself.
    return START_NOT_STICKY
  }

  override fun onDestroy() {
    // A service that was only bound never ran onStartCommand, and reading an unset lateinit
    // throws, so the initialization check comes first.
    if (::client.isInitialized && client.isConnected) {
      client.disconnect()
    }
    super.onDestroy()
  }

  companion object {
    private const val TAG = "MqttService"
  }
}
