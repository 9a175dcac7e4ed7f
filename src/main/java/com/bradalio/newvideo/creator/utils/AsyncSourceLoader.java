/*
 * Copies data to local files, either from a URL with HttpURLConnection or from the app's assets,
 * and fetches a URL as a string with OkHttp. Both file copies run on the calling thread and report
 * progress through a SimpleCallback. The asset copy and the OkHttp request post their callbacks
 * through AppExecutor.MainThreadExecutor. The copy methods print and rethrow failures, while the
 * OkHttp request reports failures to NetCallback.fail.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AsyncSourceLoader {
    private String cachePath;


    /**
     * 设置缓存目录（必须以"/"结尾，否则忽略），目录不存在则创建
     * 例：".../xxx/"
     */
    public void setCacheDir(String dir) {
        // A path without a trailing slash is ignored silently, leaving any earlier cachePath in
        // place.
        if (!dir.endsWith("/")) return;
        this.cachePath = dir;
        File path = new File(dir);
        if (!path.exists()) {
            path.mkdirs();
        }
    }


    /**
     * 从网络下载文件并保存到指定路径，通过回调在当前线程报告进度
     *
     * @param path     下载地址
     * @param fullPath 全文件路径
     * @param listener 回调（可为空）
     * @throws Exception 响应码不是200或读写失败时
     */
    public void saveToDiskFromUrl(String path, String fullPath, SimpleCallback listener) throws Exception {
        // Blocks for the whole download on the calling thread; on Android the main thread would
        // reject this network call.
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect timeout is set, at 5 seconds; reads use the connection's default.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        // Asking for identity encoding keeps the body uncompressed, so the running byte count
        // matches the Content-Length used as the progress total.
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setDoInput(true);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (conn.getResponseCode() == 200) {
                // getContentLength returns -1 when the server sends no length, so the total may be
                // -1 in progress callbacks.
                int totalLen = conn.getContentLength();
                is = conn.getInputStream();
                fos = new FileOutputStream(fullPath);
                byte[] buffer = new byte[4096];
                int len;
                int currentLen = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    currentLen += len;

                    if (listener != null)
                        listener.downloadProgress(currentLen, totalLen);
                }

                if (listener != null)
                    listener.down();

                is.close();
                fos.close();
            } else {
                // Any status other than 200, including other 2xx codes such as 206, fails with the
                // code as the message, e.g. "404".
                throw new RuntimeException(String.valueOf(conn.getResponseCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The finally block closes the streams and disconnects on every path; on success the
            // streams were already closed above, and closing them again has no effect.
            closeQuietly(fos);
            closeQuietly(is);
            conn.disconnect();
        }
    }

    /**
     * Closes a possibly null stream and swallows IOException, so cleanup never replaces the
     * exception being rethrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 把asset中的文件复制到指定路径，进度回调在主线程执行
     *
     * @param context  上下文
     * @param resName  asset目录下的文件名
     * @param fullPath 全文件路径
     * @param listener 回调（可为空）
     * @throws Exception
     */
    public void saveToDiskFromAsset(Context context, String resName, String fullPath, SimpleCallback listener) throws Exception {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (context == null) {
                throw new RuntimeException("context can not be null");
            }
            is = context.getAssets().open(resName);
            // available() is read once before copying and serves as the progress total.
            final int totalLen = is.available();
            fos = new FileOutputStream(fullPath);
            byte[] buffer = new byte[4096];
            int len;
            int currentLen = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                currentLen += len;
                final int finalCurrentLen = currentLen;
                // Posts one task per chunk of up to 4096 bytes while the copy continues on the
                // calling thread, so callbacks may still run after this method has returned.
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.downloadProgress(finalCurrentLen, totalLen);
                        }
                    }
                });
            }
            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.down();
                    }
                }
            });
            is.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }
    }

    /**
     * 用OkHttp异步GET请求，结果字符串在主线程回调
     *
     * @param url
     * @param responseListener
     */
    public void asyncNetRequest(String url, final NetCallback responseListener) {
        // A new OkHttpClient is built per call; enqueue runs the request on OkHttp's own thread,
        // and each result is handed to the main-thread executor.
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.fail(e);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full on the OkHttp thread; any HTTP status, including error
                // codes, reaches done rather than fail.
                final String responseString = response.body().string();

                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.done(responseString);
                    }
                });
            }
        });
    }

    public interface SourceCallback {

        void downloadProgress(int progress, int total);

        void imageLoaded(Bitmap bitmap);

        void imageLoadedError(Exception e);

        void down();
    }

    public interface NetCallback {

        void done(String responseString);

        void fail(Exception exception);
    }

    /**
     * Provides empty implementations of all four callbacks, so callers override only what they
     * need; the copy methods here call only downloadProgress and down.
     */
    public static class SimpleCallback implements SourceCallback {

        @Override
        public void downloadProgress(int progress, int total) {

        }

        @Override
        public void imageLoaded(Bitmap bitmap) {

        }

        @Override
        public void imageLoadedError(Exception e) {

        }

        @Override
        public void down() {

        }
    }
}
