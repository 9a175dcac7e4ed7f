package com.bradalio.newvideo.creator.music;

import android.content.Context;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.File;

/**
 * Base of a local store of downloaded items, kept in its own directory.
 */
public abstract class Store {

    public Store(Context context, File dir, String configName) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    protected abstract void delete();

    public abstract void save();

    protected abstract String getSPKey();

    /**
     * Map key for a url: its MD5 hex digest.
     */
    public static String key(String url) {
        return EncryptUtils.encryptMD5ToString(url == null ? "" : url);
    }
}
