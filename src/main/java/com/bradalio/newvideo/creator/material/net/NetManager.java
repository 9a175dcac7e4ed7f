package com.bradalio.newvideo.creator.material.net;

import android.content.Context;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the material server. The base URL is read from the system
 * property "material.base.url" when set (tests and the local runner point it at 127.0.0.1),
 * otherwise it is the material server's.
 */
public class NetManager {
    public static final String BASE_URL_PROPERTY = "material.base.url";
    public static final String BASE_URL = "http://s3.mediastudio.example/Material_library/public/V1/";

    private static volatile NetManager instance;

    private final OkHttpClient client;

    private NetManager() {
        client = new OkHttpClient();
    }

    /**
     * The context may be null (a fragment's getContext()); nothing here needs it.
     */
    public static NetManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetManager.class) {
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    public static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, BASE_URL);
    }

    /**
     * Serves the sticker, GIF and music lists (MaterialAPI); the beans are plain Gson POJOs.
     */
    public Retrofit stickerRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
