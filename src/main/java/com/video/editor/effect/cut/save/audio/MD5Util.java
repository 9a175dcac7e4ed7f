package com.video.editor.effect.cut.save.audio;

import com.blankj.utilcode.util.EncryptUtils;

/**
 * MD5 digests for temporary file names.
 */
public class MD5Util {

    /**
     * The MD5 digest of the string's bytes as 32 lower-case hex digits.
     */
    public static String getMD5Str(String str) {
        return EncryptUtils.encryptMD5ToString(str).toLowerCase();
    }
}
