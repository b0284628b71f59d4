/*
 * Holds one instance that init() sets. getInstance returns null before the first init, and every
 * getter reads from the current instance.
 */
package library.common;

import android.app.Application;
import android.content.Context;

import java.util.List;

import okhttp3.Interceptor;

/**
 * The framework's process-wide settings: the Application and the OkHttp interceptors that every
 * API client built after init uses (AppModel).
 */
public class App {
    private static App instance;

    private final Application application;
    private final List<Interceptor> interceptors;
    private final List<Interceptor> networkInterceptors;

    private App(Application application, List<Interceptor> interceptors, List<Interceptor> networkInterceptors) {
        this.application = application;
        // The lists are kept by reference, so later changes the caller makes to them are seen by
        // every reader.
        this.interceptors = interceptors;
        this.networkInterceptors = networkInterceptors;
    }

    /**
     * Each call replaces the settings of the call before.
     *
     * @param networkInterceptors OkHttp network interceptors, or null for none
     */
    public static void init(Application application, List<Interceptor> interceptors, List<Interceptor> networkInterceptors) {
        instance = new App(application, interceptors, networkInterceptors);
    }

    public static App getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public Context getApplicationContext() {
        // Returns the Application object itself, which is a Context, rather than asking it for its
        // application context.
        return application;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public List<Interceptor> getNetworkInterceptors() {
        return networkInterceptors;
    }
}
