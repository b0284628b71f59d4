/*
 * Sets the app up at start. It keeps the instance for global access and sets up the resource and
 * device-preference helpers on every start. The map service is set up only once the privacy terms
 * are accepted.
 */
package com.norronor.app

import android.app.Application
import com.motuofans.app.R
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.base.util.ResUtils
import com.norronor.app.util.DeviceSharedPreferenceManager
import com.norronor.library_amap.service.MapService

class AppDroid : Application() {

    companion object {
        lateinit var instance: AppDroid
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so instance is ready before anything else reads it.
        instance = this
        ResUtils.init(this)
        DeviceSharedPreferenceManager.init(this)
        // Once the privacy terms were accepted, every later start sets the libraries up at once.
        if (LocalStorage.getBoolean("key_agree_privacy")) {
            initAfterAgreePrivacy()
        }
    }

    /** Sets up what may only run after the privacy terms are accepted (SplashActivity). */
    fun initAfterAgreePrivacy() {
        MapService.INSTANCE.init(this, getString(R.string.amap_api_key))
        MapService.setLogEnable(LocalStorage.getBoolean("key_log_switch"))
    }
}
