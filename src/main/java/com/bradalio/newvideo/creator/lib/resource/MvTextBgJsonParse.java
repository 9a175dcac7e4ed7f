package com.bradalio.newvideo.creator.lib.resource;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text background's JSON file, e.g. {"imageFileName": "textbg/bg1.png"}.
 */
public class MvTextBgJsonParse {

    /**
     * Builds a resource from res.getJsonFilePath() (a file path, else a path in assets). The
     * image name in the JSON replaces res's; without one res's is kept. Null when the JSON cannot
     * be read or parsed.
     */
    public static MvTextBgRes CreateObjectFromJSON(MvTextBgRes res, Context context) {
        if (res == null || res.getJsonFilePath() == null || res.getJsonFilePath().length() == 0) {
            return null;
        }
        String path = res.getJsonFilePath();
        try {
            String json = read(path, context);
            JSONObject object = new JSONObject(json);
            MvTextBgRes result = new MvTextBgRes();
            result.setJsonFilePath(path);
            result.setImageFileName(object.optString("imageFileName", res.getImageFileName()));
            return result;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static String read(String path, Context context) throws IOException {
        File file = new File(path);
        InputStream in = file.isFile() ? new FileInputStream(file) : context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
