package com.valtavo.evoguard.misc.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valtavo.evoguard.misc.AppConstants;
import com.valtavo.evoguard.view.interfaces.ServerListener;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the server list from AppConstants.SERVER_URL, sending AppConst.RANDOM_NUMBER as "r".
 */
public class JsonParser {
    private ServerListener serverListener;

    public JsonParser(Context context) {
    }

    public void setServerListener(ServerListener serverListener) {
        this.serverListener = serverListener;
    }

    /**
     * The request runs off the main thread; the body reaches onResponse on the main thread. A
     * failed fetch hands on an empty body, so the listener's own error branch runs.
     */
    public void start() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        serverListener.onProgressChanged(true);
        new Thread(() -> {
            String body = "";
            try {
                HttpUrl url = HttpUrl.get(AppConstants.SERVER_URL).newBuilder()
                        .addQueryParameter("r", AppConst.RANDOM_NUMBER).build();
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        body = response.body().string();
                    }
                }
            } catch (Exception ignored) {
            }
            final String json = body;
            mainHandler.post(() -> {
                serverListener.onProgressChanged(false);
                serverListener.onResponse(json);
            });
        }).start();
    }
}
