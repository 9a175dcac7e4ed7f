/*
 * Declares the three GET calls for sticker, GIF and music groups; each returns an unexecuted Call
 * whose JSON body Gson parses into the matching response bean.
 */
package com.bradalio.newvideo.creator.material.net;

import com.bradalio.newvideo.creator.material.bean.gif.GIFResponse;
import com.bradalio.newvideo.creator.material.bean.music.MusicResponse;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The material lists, relative to NetManager's base URL.
 */
public interface MaterialAPI {
    @GET("VLogMaker/getGroupSticker?statue=2")
    Call<StickerResponse> getStickerNet();

    @GET("VLogMaker/getGroupGif?statue=2")
    Call<GIFResponse> getGIFNet();

    @GET("VLogMaker/getGroupAudio?statue=2")
    Call<MusicResponse> getMusicNet();
}
