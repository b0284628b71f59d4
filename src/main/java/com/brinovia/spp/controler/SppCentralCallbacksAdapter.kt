package com.brinovia.spp.controler

import sdk.core.spp.callback.SppCentralCallbacks

/**
 * The base the app's SPP callback objects extend (`g.l.f.b.c` in the first commit).
 */
abstract class SppCentralCallbacksAdapter : SppCentralCallbacks
