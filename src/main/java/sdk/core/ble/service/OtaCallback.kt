/*
 * Lets a firmware transfer find the BleCentralCallbacks object it reports to.
 */
package sdk.core.ble.service

import sdk.core.ble.callback.BleCentralCallbacks

/**
 * The party a BLE firmware transfer reports its progress to.
 */
interface OtaCallback {
    fun packetSender(): BleCentralCallbacks
}
