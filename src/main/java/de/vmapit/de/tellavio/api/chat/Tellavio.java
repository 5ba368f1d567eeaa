/*
 * Builds the Retrofit client for the Tellavio server and caches it per base URL, so a changed
 * tellavio.url property takes effect on the next getTellavioAPI call. Answers are handed to a
 * main-looper Handler.
 */
package de.vmapit.de.tellavio.api.chat;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Tellavio server's client. Its address is the system property tellavio.url, else
 * DEFAULT_URL; answers arrive on the main thread.
 */
public final class Tellavio {
    public static final String DEFAULT_URL = "http://localhost:8080/";

    /**
     * The cached client and the URL it was built for; the synchronized getter keeps this pair
     * consistent.
     */
    private static TellavioAPI api;
    private static String apiUrl;

    private Tellavio() {
    }

    public static String getBaseUrl() {
        return System.getProperty("tellavio.url", DEFAULT_URL);
    }

    public static synchronized TellavioAPI getTellavioAPI() {
        String url = getBaseUrl();
        if (api == null || !url.equals(apiUrl)) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread::post)
                    .build().create(TellavioAPI.class);
            apiUrl = url;
        }
        return api;
    }
}
