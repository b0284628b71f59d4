/*
 * Both fields can be changed, so one instance can be refilled for each chunk; data starts out
 * empty.
 */
package sdk.core.ota.bean

/**
 * One chunk of the image and whether it is the last (moreData 1) or not (0).
 */
class PacketTransport {
    var moreData = 0
    var data = ByteArray(0)
}
