/*
 * Interface declaring two no-argument void methods: playStart and playPause.
 */
package com.bradalio.newvideo.creator.play;

public interface IPlayState {
    void playStart();
    void playPause();
}
