/*
 * Base ViewModel for API access. create builds one Retrofit per model on first use, on HOST with
 * App's interceptors and Gson conversion, and returns a client for a service interface.
 * rebuildConfig replaces that Retrofit, but services made before it keep the old client. launch
 * runs a suspend call in viewModelScope and posts either its result or a failed InfoResult, so
 * each call posts exactly one value.
 */
package com.norronor.app.base.api

import android.os.Message
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norronor.app.base.framework.InfoResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import library.common.App
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Base of the models: [create] makes the API interfaces into Retrofit clients on [HOST] with the
 * interceptors given to App.init, and [launch] runs a call and posts its result.
 */
abstract class AppModel : ViewModel() {
    /**
     * HOST is read each time a Retrofit is built, so changing IP_DEFAULT_STATE affects only
     * clients built afterwards.
     */
    companion object {
        /** true: the server of "app.host"; false: the one of "app.host.test". */
        @JvmStatic
        var IP_DEFAULT_STATE: Boolean = true

        /** The API base URL, set by system properties; both defaults are on this machine. */
        @JvmStatic
        val HOST: String
            get() = if (IP_DEFAULT_STATE) System.getProperty("app.host", "http://127.0.0.1:8090/")
            else System.getProperty("app.host.test", "http://127.0.0.1:8091/")
    }

    /**
     * Null until the first create or rebuildConfig.
     */
    private var retrofit: Retrofit? = null

    protected fun <T> create(service: Class<T>): T {
        return (retrofit ?: buildRetrofit().also { retrofit = it }).create(service)
    }

    /** Rebuilds the client of this model's later create calls on the current HOST and interceptors. */
    fun rebuildConfig() {
        retrofit = buildRetrofit()
    }

    private fun buildRetrofit(): Retrofit {
        val builder = OkHttpClient.Builder()
        // Adds interceptors in App's order; a null networkInterceptors list adds none.
        App.getInstance().interceptors.forEach { builder.addInterceptor(it) }
        App.getInstance().networkInterceptors?.forEach { builder.addNetworkInterceptor(it) }
        return Retrofit.Builder()
            .baseUrl(HOST)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Posts what [block] returns. A failed call posts a failed InfoResult instead (code: the HTTP
     * status, or "-1" when no answer came); an HTTP 401 also posts a Message with arg1 401 on
     * EventBus, on which the app signs out.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> launch(liveData: MutableLiveData<T>, block: suspend CoroutineScope.() -> T) {
        viewModelScope.launch {
            try {
                liveData.postValue(block())
            } catch (e: HttpException) {
                if (e.code() == 401) {
                    EventBus.getDefault().post(Message().apply { arg1 = 401 })
                }
                // T must be an InfoResult for observers to read this value; for example, a 500
                // posts code "500" with the HTTP reason message.
                liveData.postValue(InfoResult<Any>(e.code().toString(), e.message()) as T)
            } catch (e: Exception) {
                // Any other exception, such as a timeout or a parse error, posts
                // ERROR_CODE_CLIENT_INNER with the exception's message.
                liveData.postValue(InfoResult<Any>(InfoResult.ERROR_CODE_CLIENT_INNER, e.message) as T)
            }
        }
    }
}
