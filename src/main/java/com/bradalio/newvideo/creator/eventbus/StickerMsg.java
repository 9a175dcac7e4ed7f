/*
 * Event payload pairing a path with an int mode, both set together by the single constructor.
 */
package com.bradalio.newvideo.creator.eventbus;

public class StickerMsg {
    public String path;

    public static final int MODE_ADD = 17;
    public static final int MODE_DELETE = 18;
    public static final int MODE_ADD_2 = 19;

    public int mode;

    public StickerMsg(String path, int mode) {
        this.path = path;
        this.mode = mode;
    }

}
