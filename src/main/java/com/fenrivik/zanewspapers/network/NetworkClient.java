package com.fenrivik.zanewspapers.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenrivik.zanewspapers.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Holds the one Retrofit instance built on the base_url string resource. */
public class NetworkClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks on the main thread, as Retrofit does on Android, also where it
                    // doesn't detect Android (under Robolectric).
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
