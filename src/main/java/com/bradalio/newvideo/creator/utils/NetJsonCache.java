package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON fetched from the net and kept on disk under a key, with an expiry (start time plus max age)
 * kept in SharedPreferences under an expires key.
 */
public class NetJsonCache {

    private static final String PREFS_NAME = "net_json_cache";
    private static final String START_SUFFIX = "_start";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static NetJsonCache instance;

    private Context context;
    private final Map<String, CacheCallback> callbacks = new HashMap<>();

    private NetJsonCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetJsonCache getInstance(Context context) {
        if (instance == null) {
            instance = new NetJsonCache(context);
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void setCacheCallback(String jsonKey, CacheCallback callback) {
        callbacks.put(jsonKey, callback);
    }

    /**
     * The stored JSON for the key, or null if none was stored.
     */
    public String get(String jsonKey) {
        File file = cacheFile(jsonKey);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return new String(data, 0, off, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Expired when no max age was set, or when the max age has passed since it was set.
     */
    public boolean isExpires(Context context, String expiresKey) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(expiresKey)) {
            return true;
        }
        long maxAge = sp.getLong(expiresKey, 0);
        long start = sp.getLong(expiresKey + START_SUFFIX, 0);
        return System.currentTimeMillis() - start >= maxAge;
    }

    public boolean isMaxSet(Context context, String expiresKey) {
        return prefs(context).contains(expiresKey);
    }

    /**
     * The data stays fresh for maxAge ms from now; 0 makes it expired at once.
     */
    public void setNetApiMaxAge(Context context, String expiresKey, long maxAge) {
        prefs(context).edit()
                .putLong(expiresKey, maxAge)
                .putLong(expiresKey + START_SUFFIX, System.currentTimeMillis())
                .apply();
    }

    /**
     * GETs the url off the main thread; the callback of jsonKey hears the result on the calling
     * thread. A JSON body is stored under jsonKey. Mode 1 means a copy may be stored from an
     * earlier fetch: on failure that copy is handed out after dataError.
     */
    public void getJsonFromNet(String url, final int mode, final String jsonKey) {
        BMAsyncTextHttp.asyncHttpRequest(url, new BMAsyncTextHttp.AsyncTextHttpTaskListener() {
            @Override
            public void onRequestDidFailedStatus(Exception error) {
                CacheCallback callback = callbacks.get(jsonKey);
                if (callback == null) {
                    return;
                }
                callback.dataError();
                if (mode == 1) {
                    String stored = get(jsonKey);
                    if (stored != null) {
                        callback.jsonDown(stored);
                    }
                }
            }

            @Override
            public void onRequestDidFinishLoad(String responseStr) {
                if (isJson(responseStr)) {
                    put(jsonKey, responseStr);
                }
                CacheCallback callback = callbacks.get(jsonKey);
                if (callback != null) {
                    callback.jsonDown(responseStr);
                }
            }
        });
    }

    private void put(String jsonKey, String json) {
        File file = cacheFile(jsonKey);
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(json.getBytes(UTF8));
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
        } finally {
            close(out);
        }
    }

    private File cacheFile(String jsonKey) {
        File dir = new File(context.getFilesDir(), "net_json");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, jsonKey);
    }

    private static boolean isJson(String s) {
        if (s == null) {
            return false;
        }
        try {
            new JSONObject(s);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(s);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface CacheCallback {
        void jsonDown(String json);

        void dataError();
    }
}
