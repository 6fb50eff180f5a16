// Stand-in for zhy's okhttputils (not served here): holds the shared OkHttpClient.
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public final class OkHttpUtils {
    private static OkHttpClient client = new OkHttpClient();

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }
}
