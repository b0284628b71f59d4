package sdk.core.spp.binder

import android.os.Binder

/**
 * Carries the firmware to the OTA service inside the bind intent's bundle.
 */
class ByteArrayBinder(val bytes: ByteArray) : Binder()
