/*
 * Maps each MusicMedia to files in a music folder under the app's files directory, and hands
 * downloads to MultipleTaskUtil. A track counts as stored when name + ".mp3" exists there.
 * Download state and progress callbacks are keyed by the item's remote path instead. save builds a
 * .tmp and an .mp3 path from the name and starts a task only when both resolve inside the folder.
 */
package com.bradalio.newvideo.creator.music;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.utils.multi.MultipleTaskUtil;
import com.bradalio.newvideo.creator.utils.multi.TaskCallback;

import java.io.File;
import java.io.IOException;

public class MusicStore extends Store {

    public static final String CONFIG ="music.config";

    /**
     * DIR ends in a separator and "/music/" is appended, so the text contains a double slash;
     * getCanonicalPath collapses it in isInsideStoreDir.
     */
    public final static String DIR = Utils.getApp().getFilesDir().getAbsolutePath()+"/mediastudio/";

    private String dirStorePath = DIR + "/music/";

    @Override
    protected void delete() {

    }

    @Override
    public void save() {

    }

    public String getDirStorePath() {
        return dirStorePath;
    }

    public MusicStore(Context context) {
        super(context,new File(DIR+"/music/"),CONFIG);
    }

    public void save(MusicMedia object,TaskCallback callback,Context context) {
        if(object==null){
            return;
        }
        // Both paths come from the item's name, so two items with the same name share files.
        String tmpPath = getDirStorePath()+object.getName()+".tmp";
        String mp3Path = getDirStorePath()+object.getName()+".mp3";
        // A name such as "../x" resolves outside the folder; such a save returns without starting
        // a task or calling the callback.
        if(!isInsideStoreDir(tmpPath)||!isInsideStoreDir(mp3Path)){
            return;
        }
        // The first argument is true only for type 33 items.
        MultipleTaskUtil.getInstance().startTask(object.getType()==33,context,
                object.getPath(),tmpPath,
                mp3Path,callback);
    }

    private boolean isInsideStoreDir(String path) {
        try {
            String base = new File(getDirStorePath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling folder such as ".../music2" from matching
            // the base ".../music".
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isMusicExits(MusicMedia mediaTheme) {
        if(mediaTheme==null){
            return false;
        }
        // Only the .mp3 counts; a leftover .tmp does not.
        return new File(getDirStorePath()+mediaTheme.getName()+".mp3").exists();
    }

    @Override
    protected String getSPKey() {
        return "key_music_store";
    }

    public boolean isMusicDownloading(MusicMedia mediaTheme) {
        if(mediaTheme==null){
            return false;
        }
        // Looks up the task by the remote path, not by the local file name.
        return MultipleTaskUtil.getInstance().isTaskDownloading(mediaTheme.getPath());
    }

    /**
     * Same path that isMusicExits checks, but with no null guard.
     */
    public String getStorePath(MusicMedia mediaTheme){
        return getDirStorePath()+mediaTheme.getName()+".mp3";
    }

    /**
     * Points the task for this remote path at the given callback, so progress moves to the row now
     * bound to it.
     */
    public void configCallback(TaskCallback callback,String path){
        MultipleTaskUtil.getInstance().configCallback(callback, path);
    }

}
