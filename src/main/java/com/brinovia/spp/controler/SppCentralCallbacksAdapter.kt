package com.brinovia.spp.controler

import sdk.core.spp.callback.SppCentralCallbacks

/**
 * The base the app's SPP callback objects extend.
 */
abstract class SppCentralCallbacksAdapter : SppCentralCallbacks
