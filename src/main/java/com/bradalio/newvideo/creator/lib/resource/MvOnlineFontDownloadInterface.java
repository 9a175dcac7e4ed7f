/*
 * Groups two package-private callback interfaces with identical methods, each reporting success or
 * failure of a download by its group name.
 */
package com.bradalio.newvideo.creator.lib.resource;

public class MvOnlineFontDownloadInterface {
    //字体包下载监听器
    interface OnFontResDownLoadListener {
        void onDownLoadFinish(String strGroupName);

        void onDownLoadFaile(String strGroupName);
    }

    //字体下载回调
    interface OnLineFontDownloadCallback {
        void onDownLoadFinish(String strGroupName);
        void onDownLoadFaile(String strGroupName);
    }
}
