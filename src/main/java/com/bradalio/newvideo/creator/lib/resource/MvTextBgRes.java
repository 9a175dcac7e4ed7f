package com.bradalio.newvideo.creator.lib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bradalio.newvideo.creator.utils.base.MvImageRes;

import java.io.IOException;
import java.io.InputStream;

/**
 * A background image for text, described by a JSON file.
 */
public class MvTextBgRes extends MvImageRes {

    private String jsonFilePath;

    public String getJsonFilePath() {
        return jsonFilePath;
    }

    public void setJsonFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    /**
     * Decodes the image from assets (ASSERT) or from its file path; null when it cannot be read.
     */
    public Bitmap getLocalImageBitmap() {
        String fileName = getImageFileName();
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        if (getImageType() == LocationType.ASSERT) {
            InputStream in = null;
            try {
                in = getResources().getAssets().open(fileName);
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return BitmapFactory.decodeFile(fileName);
    }
}
