package com.bradalio.newvideo.creator.material.bean.music;

/**
 * The "material" object of a music entry. album is the cover URL, time the length in seconds and
 * data_url the download URL (or the file path for local music).
 */
public class MusicMaterial {
    private String name;
    private String album;
    private int time;
    private String data_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getData_url() {
        return data_url;
    }

    public void setData_url(String data_url) {
        this.data_url = data_url;
    }
}
