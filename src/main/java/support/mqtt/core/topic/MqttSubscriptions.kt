/*
 * A process-wide object holding two public mutable lists that only add and addListener grow. A
 * subscription or listener added twice is kept twice, and nothing here ever removes an entry.
 */
package support.mqtt.core.topic

import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * What the MQTT session subscribes to, and the listeners that get every message that arrives.
 */
object MqttSubscriptions {

    val subscriptions = mutableListOf<Subscription>()

    /**
     * Each listener takes the topic and the MqttMessage.
     */
    val listeners = mutableListOf<(topic: String, message: MqttMessage) -> Unit>()

    fun add(subscription: Subscription) {
        subscriptions.add(subscription)
    }

    fun addListener(listener: (topic: String, message: MqttMessage) -> Unit) {
        listeners.add(listener)
    }
}
