/*
 * Builds the list the music picker shows: a fixed "MY MUSIC" entry first, then every online item
 * MusicDataWrapper has parsed so far. MusicOpAdapter treats position 0 as the entry that opens
 * local music, so that entry must stay first.
 */
package com.bradalio.newvideo.creator.music;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.play.MusicMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐管理类,同一管理所有的音乐数据:
 * 1. 网上的
 * 2. 本地的
 */

public class MusicManager {

    private static MusicManager musicManager;

    /**
     * A single list that each call to getMusicEntities clears and refills.
     */
    private List<MusicMedia> musicEntities=new ArrayList<>();

    public static MusicManager getInstance() {
        if (musicManager == null) {
            synchronized (MusicManager.class) {
                if (musicManager == null) {
                    musicManager = new MusicManager();
                }
            }
        }
        return musicManager;
    }

    /**
     * Callers get the same list object each time, and a later call rebuilds it in place.
     */
    public List<MusicMedia> getMusicEntities() {
        musicEntities.clear();
        //添加本地音乐
        addLocalData();
        //添加在线音乐
        addOnlineData();
        return musicEntities;
    }

    private void addOnlineData() {
        musicEntities.addAll(MusicDataWrapper.getInstance().getMusicList());
    }

    /**
     * 添加列表第一项 "MY MUSIC" 入口，封面和路径都是本地图标的资源id
     * */
    private void addLocalData() {
        MusicMedia mediaTheme=new MusicMedia();
        mediaTheme.setName("MY MUSIC");
        try{
            // Stores the drawable resource id as decimal text; MusicOpAdapter turns it back with
            // Integer.valueOf at position 0.
            mediaTheme.setAlbum(String.valueOf(R.mipmap.icon_music_local));
            mediaTheme.setPath(String.valueOf(R.mipmap.icon_music_local));
        }catch (Exception e){
            e.printStackTrace();
        }
        musicEntities.add(mediaTheme);
    }
}
