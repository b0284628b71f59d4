package support.mqtt.core.topic

/**
 * One entry of [MqttSubscriptions]: something the MQTT session subscribes to.
 */
interface Subscription
