package support.mqtt.core.topic

/**
 * A subscription to one MQTT topic.
 */
class TopicSubscription(val topic: String) : Subscription
