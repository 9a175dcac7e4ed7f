/*
 * Room database for downloaded material, exposing one DAO each for GIFs, music and stickers as
 * abstract accessors for Room to implement.
 */
package com.bradalio.newvideo.creator.material;

import androidx.room.RoomDatabase;

import com.bradalio.newvideo.creator.material.bean.gif.GIFDao;
import com.bradalio.newvideo.creator.material.bean.music.MusicDao;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerDao;

/**
 * @Description: 素材数据库
 */
public abstract class MaterialDatabase extends RoomDatabase {

    public abstract GIFDao gifDao();


    public abstract MusicDao musicDao();


    public abstract StickerDao stickerDao();

}
