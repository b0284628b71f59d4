package com.norronor.app

import android.app.Application
import com.norronor.app.base.util.ResUtils
import com.norronor.app.util.DeviceSharedPreferenceManager

class AppDroid : Application() {

    companion object {
        lateinit var instance: AppDroid
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ResUtils.init(this)
        DeviceSharedPreferenceManager.init(this)
    }
}
