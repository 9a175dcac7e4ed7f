/*
 * Callback for a finished video save: path and URI, or the exception.
 */
package com.bradalio.newvideo.creator.utils;

import android.net.Uri;

public interface MvSaveDoneListener {

    void onSaveDone(String videoPath, Uri uri);

    void onSavingException(Exception e);
}
