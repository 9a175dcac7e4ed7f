/*
 * Shows the device's audio files in a RecyclerView fed by a LoaderManager CursorLoader, and lets
 * the user pick one. A row tap only records its position. The next button then reads that cursor
 * row into a MusicMedia of type 35, passes it to the listener's onMusicInsert and closes the view.
 * dispose detaches the view, tells the listener it is gone, destroys loader 0 and releases the
 * adapter. The list and loader are built only when init receives an Activity.
 */
package com.bradalio.newvideo.creator.music;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.MusicListAdapter;
import com.bradalio.newvideo.creator.play.MusicMedia;

/**
 * Serves as its own loader callback for loader id 0 and as the adapter's item-click listener.
 */
public class MusicLocal extends FrameLayout implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{

    private MusicListAdapter mMusicListAdapter;
    /**
     * Columns the CursorLoader fetches; the next button reads DATA, TITLE and DURATION from them.
     */
    public static final String[] MUSIC_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.IS_MUSIC, //是否为音乐
            MediaStore.Audio.Media.IS_RINGTONE, // 是否为铃声
            MediaStore.Audio.Media.IS_ALARM, //1表示闹钟铃声
            MediaStore.Audio.Media.DATA, //文件路径
            MediaStore.Audio.Media.IS_NOTIFICATION, //是否为通知铃声
            MediaStore.Audio.Media.DURATION
    };

    private MusicLocalListener listener;
    private Activity activity;

    /**
     * -1 means nothing is chosen. Otherwise it holds the adapter position used to move the shared
     * cursor.
     */
    private int selectMusic=-1;

    /**
     * onMusicInsert, called from the next button, comes from the parent interface.
     */
    public interface MusicLocalListener extends MusicView.MusicViewListener{

        /**
         * 音乐列表消失
         * */
        void onMusicLocalGone();

    }

    /**
     * Passes the Activity rather than the Context to init, so the list and loader are built even
     * when context is not an Activity.
     */
    public MusicLocal(Context context, Activity activity) {
        super(context);
        init(activity);
    }

    /**
     * Layout-inflation constructors use the given context, so the list is built only when that
     * context is an Activity.
     */
    public MusicLocal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicLocal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater factory = LayoutInflater.from(context);
        factory.inflate(R.layout.layout_music_local, this, true);
        findViewById(R.id.m_l_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispose();
            }
        });
        findViewById(R.id.a_btn_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中了音乐就在本地活动里面当选择了音乐一样处理
                try{
                    // With no selection or no cursor yet, nothing is inserted, but the view still
                    // closes.
                    if(selectMusic!=-1&&mMusicListAdapter!= null &&mMusicListAdapter.getCursor()!=null){
                        Cursor cursor =mMusicListAdapter.getCursor();
                        // Moves the adapter's own cursor to the chosen row; any exception while
                        // reading it is logged and the view still closes.
                        cursor.moveToPosition(selectMusic);
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        long totalTime =  cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        MusicMedia mediaTheme=new MusicMedia();
                        mediaTheme.setPath(path);
                        mediaTheme.setDuration(totalTime);
                        mediaTheme.setName(name);
                        // Local picks get type 35, unlike the type 33 set on online items.
                        mediaTheme.setType(35);
                        if(listener!=null){
                            listener.onMusicInsert(mediaTheme);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Closing happens whether or not a track was inserted.
                dispose();
            }
        });

        // Without an Activity the adapter stays null, so the next button and the loader callbacks
        // do nothing.
        if (context instanceof Activity) {
            activity = (Activity) context;
            RecyclerView mListView = (RecyclerView) findViewById(R.id.music_local_list);
            mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
            mMusicListAdapter = new MusicListAdapter(getContext(), null);
            mListView.setAdapter(mMusicListAdapter);
            mMusicListAdapter.setOnItemClickListener(this);
            // Null args reach onCreateLoader with no selection, so every audio row is queried.
            activity.getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * Detaches first, then notifies the listener, then destroys loader 0, which lets LoaderManager
     * call onLoaderReset before the adapter is released.
     */
    public void dispose() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(MusicLocal.this);
        }
        if(null!=listener)
        listener.onMusicLocalGone();
        try{
            if(activity!=null)
            activity.getLoaderManager().destroyLoader(0);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(mMusicListAdapter!=null)mMusicListAdapter.release();
    }

    public void setListener(MusicLocalListener listener3) {
        listener=listener3;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = null;
        String[] argsArray = null;
        if (args != null) {
            selection = args.getString("selection");
            argsArray = args.getStringArray("argsArray");
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        if (uri != null) {
            return new CursorLoader(getContext(), uri, MUSIC_PROJECTION, selection, argsArray, "_data DESC");
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mMusicListAdapter != null) {
            mMusicListAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mMusicListAdapter != null) {
            mMusicListAdapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectMusic=position;
    }

}
