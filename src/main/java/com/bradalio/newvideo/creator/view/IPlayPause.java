/*
 * Contract for starting, pausing and querying playback.
 */
package com.bradalio.newvideo.creator.view;

public interface IPlayPause {
    void start();

    void pause();

    boolean isPlaying();


}
