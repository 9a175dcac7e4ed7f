/*
 * Event payload holding one int code; MSG_STICKER (17) and MSG_GIF (18) are the defined values.
 */
package com.bradalio.newvideo.creator.eventbus;

public class MaterialDeleteMsg {

    public int what;

    public static final int MSG_STICKER = 17;
    public static final int MSG_GIF = 18;

    public MaterialDeleteMsg(int what) {
        this.what = what;
    }

}
