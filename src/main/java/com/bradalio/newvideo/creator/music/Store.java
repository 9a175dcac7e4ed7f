package com.bradalio.newvideo.creator.music;

import android.content.Context;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.File;

/**
 * Base of a local store of downloaded items: a directory and a config name.
 */
public abstract class Store {

    protected final Context context;
    protected final File dir;
    protected final String configName;

    public Store(Context context, File dir, String configName) {
        this.context = context;
        this.dir = dir;
        this.configName = configName;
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
