/*
 * Event payload carrying either a mode with a path or a MusicMedia object; each constructor fills
 * only its own fields.
 */
package com.bradalio.newvideo.creator.eventbus;

import com.bradalio.newvideo.creator.play.MusicMedia;

public class MusicMsg {
    public String path;
    public MusicMedia musicMedia;
    public int mode;

    public static final int MODE_DELETE = 33;

    public MusicMsg(int mode, String path) {
        this.mode = mode;
        this.path = path;
    }

    /**
     * Here mode stays 0, which differs from MODE_DELETE (33).
     */
    public MusicMsg(MusicMedia musicMedia) {
        this.musicMedia = musicMedia;
    }
}
