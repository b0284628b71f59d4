/*
 * Makes SppCentralCallbacks a concrete open class, so a subclass overrides only the events it
 * wants.
 */
package sdk.bluetooth.callback.base

import sdk.core.spp.callback.SppCentralCallbacks

open class CallbackAdapter : SppCentralCallbacks
