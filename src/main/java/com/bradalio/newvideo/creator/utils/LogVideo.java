/*
 * Forwards error messages to LogUtils.eTag under the caller's tag.
 */
package com.bradalio.newvideo.creator.utils;

import com.blankj.utilcode.util.LogUtils;

public class LogVideo {

    public static void logE(String tag, String msg) {
        LogUtils.eTag(tag, msg);
    }
}
