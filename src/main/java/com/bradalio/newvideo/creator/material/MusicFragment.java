/*
 * Shows a picker for background music that groups tracks into tabs, with one list page per group.
 * It builds the groups in a fixed order: first a "Local" group from the device's audio library,
 * scanned on a background executor, then groups fetched over the network. When both steps finish,
 * viewConfig builds the tabs and pager. Each row can download its track, preview it in a single
 * shared MediaPlayer, or apply it; applying posts a MusicMsg on EventBus and finishes the
 * activity. Fields such as mediaPlayer, playMusicPath and currentMusicProgress are shared by the
 * fragment and the row holders, so one track previews at a time.
 */
package com.bradalio.newvideo.creator.material;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.eventbus.MusicMsg;
import com.bradalio.newvideo.creator.material.bean.music.MusicBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicEntity;
import com.bradalio.newvideo.creator.material.bean.music.MusicGroupBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicMaterial;
import com.bradalio.newvideo.creator.material.bean.music.MusicResponse;
import com.bradalio.newvideo.creator.material.net.MaterialAPI;
import com.bradalio.newvideo.creator.material.net.NetManager;
import com.bradalio.newvideo.creator.music.MusicLocal;
import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.utils.AppExecutor;
import com.bradalio.newvideo.creator.utils.LogVideo;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.multi.MultipleTaskUtil;
import com.bradalio.newvideo.creator.utils.multi.TaskCallback;
import com.bradalio.newvideo.creator.view.CircleImageView;
import com.bradalio.newvideo.creator.view.CircularProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment listens to its own pager's page changes so that swiping to another group stops any
 * preview. It also acts as the IMaterialPager that resolves where each track is stored.
 */
public class MusicFragment extends BaseFragment1<MusicBean> implements ViewPager.OnPageChangeListener, IMaterialPager {

    /**
     * Holds the groups in display order: the Local group (if any) first, then the sorted network
     * groups. The pager adapter and the row adapters read these same group objects.
     */
    private List<MusicGroupBean> musicData = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager pagerView;
    private View musicNoneView;

    @Override
    protected void showList() {
        // Each visibility change is posted to the view's queue instead of being applied at once.
        // That lets showList run from a network callback, and it also takes effect after any
        // pending layout.
        if (pagerView != null) {
            pagerView.post(new Runnable() {
                @Override
                public void run() {
                    pagerView.setVisibility(View.VISIBLE);
                }
            });
        }
        if (tabLayout != null) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        if (musicNoneView != null) {
            musicNoneView.post(new Runnable() {
                @Override
                public void run() {
                    musicNoneView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void showNone() {
        // The mirror of showList: it hides the tabs and pager and shows the empty-state view,
        // posting each change in the same way.
        if (pagerView != null) {
            pagerView.post(new Runnable() {
                @Override
                public void run() {
                    pagerView.setVisibility(View.GONE);
                }
            });
        }
        if (tabLayout != null) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setVisibility(View.GONE);
                }
            });
        }
        if (musicNoneView != null) {
            musicNoneView.post(new Runnable() {
                @Override
                public void run() {
                    musicNoneView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Records an analytics event named after the group whose id matches. If more than one group
     * matches, the first one wins. With no context or no match, nothing is recorded, and any
     * exception is only printed.
     */
    private void gEvent(final int id) {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }
            if (musicData == null) {
                return;
            }
            for (MusicGroupBean g : musicData) {
                if (g.getId() == id) {
                    PointEventUtil.pointItemEvent(context,"MainFunc","MUSIC",g.getName());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy, so MusicMsg events reach
        // this fragment for its whole lifetime.
        EventBus.getDefault().register(this);
        firstEnter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        pagerView = view.findViewById(R.id.music_pager);
        tabLayout = view.findViewById(R.id.music_tab);
        musicNoneView = view.findViewById(R.id.music_none);
        return view;
    }

    /**
     * Runs once per install, keyed on a stored preference. If the marker is empty, it saves the
     * marker first and then deletes the song folder under external storage. Because the marker is
     * saved before the delete, a failed delete is not retried on a later launch.
     */
    private void firstEnter() {
        try {
            Context context = getContext();
            String _f = MvPreferencesUtil.get(context, "vlog", "music_ff");
            if (TextUtils.isEmpty(_f) && context != null) {
                MvPreferencesUtil.save(context, "vlog", "music_ff", "music_ff");

                // The folder deleted here lives on external storage. getStorePath now keeps
                // downloads under the app's private files directory instead.
                String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                String fixFileDir = sdcard + "/.picsjoin";
                String musicParent = fixFileDir + "/" + context.getPackageName() + "/song/";
                File musicFile = new File(musicParent);
                if (musicFile.exists()) {
                    deleteFile(musicFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The data is cleared on each view creation. Otherwise a recreated view would append a
        // second copy of every group.
        final Context context = getContext();
        musicData.clear();
        if (context == null) {
            // Without a context the local scan is skipped, and only network groups are loaded.
            netData();
        } else {
            AppExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        // The rows are sorted by file path in descending order, so the Local list
                        // follows that order.
                        cursor = context.getContentResolver()
                            .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicLocal.MUSIC_PROJECTION, null, null,
                                MediaStore.Audio.AudioColumns.DATA + " DESC");
                        if (cursor != null && cursor.getCount() > 0) {
                            MusicGroupBean musicGroupBean = new MusicGroupBean();
                            // The group is added to musicData before its rows are filled. Its conf
                            // list is then filled in place, so the group already holds every row
                            // by the time netData runs.
                            musicGroupBean.setId(-123);
                            musicGroupBean.setSort_num(1);
                            musicGroupBean.setName("Local");
                            musicGroupBean.setIcon("file:///android_asset/music/my/music_icon.png");
                            List<MusicBean> datas = new ArrayList<>();
                            musicGroupBean.setConf(datas);
                            musicData.add(musicGroupBean);

                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.DATA));
                                String title =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                long duration =
                                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                                MusicBean musicBean = new MusicBean();
                                musicBean.setLocal(true);
                                // Each row stores the Local group's id so that the apply handler
                                // can report the group name through gEvent.
                                musicBean.setG_id(musicGroupBean.getId());
                                MusicMaterial musicMaterial = new MusicMaterial();
                                musicMaterial.setName(title);
                                // For device tracks the file path serves as the album, the data
                                // URL and, through getStorePath and isMaterialExist, the playable
                                // location. No download is ever needed for these rows.
                                musicMaterial.setAlbum(path);
                                musicMaterial.setData_url(path);
                                // The cast applies to duration before the division, so 185000 ms
                                // becomes 185 seconds. Any remainder is dropped, so 185999 ms also
                                // gives 185.
                                musicMaterial.setTime((int) duration / 1000);
                                musicBean.setMaterial(musicMaterial);
                                datas.add(musicBean);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Posting from finally means the network fetch starts whether the scan
                        // found rows, found none, or threw.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                netData();
                            }
                        });
                    }
                }
            });
        }
    }

    private void netData() {
        // Runs the group list request asynchronously. Both outcomes switch to the main thread
        // before they touch views or musicData.
        NetManager.getInstance(getContext())
            .stickerRetrofit()
            .create(MaterialAPI.class)
            .getMusicNet()
            .enqueue(new Callback<MusicResponse>() {
                @Override
                public void onResponse(Call<MusicResponse> call, final Response<MusicResponse> response) {
                    // 这个回调中请总是切换到UI 修改UI
                    AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null && response.body() != null) {
                                MusicResponse musicResponse = response.body();
                                // The network groups are sorted by their own ordering and appended
                                // after the Local group. As a result, Local always stays on the
                                // first tab.
                                if (musicResponse.getData() != null && musicResponse.getData().size() > 0) {
                                    List<MusicGroupBean> _m = musicResponse.getData();
                                    Collections.sort(_m);
                                    musicData.addAll(_m);
                                }
                            }
                            // A failed or empty response still shows the list if the Local group
                            // exists. The empty view appears only when neither source gave any
                            // group.
                            if (MusicFragment.this.musicData.size() > 0) {
                                MusicFragment.this.showList();
                                viewConfig(MusicFragment.this.musicData);
                            } else {
                                MusicFragment.this.showNone();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<MusicResponse> call, Throwable t) {
                    if (t != null) {
                        LogVideo.logE("error", t.getMessage());
                    }
                    AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the same rule applies: whatever local data was gathered
                            // is still shown.
                            if (MusicFragment.this.musicData.size() > 0) {
                                MusicFragment.this.showList();
                                viewConfig(MusicFragment.this.musicData);
                            } else {
                                MusicFragment.this.showNone();
                            }
                        }
                    });
                }
            });
    }

    /**
     * Wires the tabs and pager in both directions, adds one custom tab per group in list order,
     * and then sets the pager adapter. It does nothing if the data or either view is missing.
     */
    private void viewConfig(List<MusicGroupBean> dataBeans) {
        if (dataBeans == null || dataBeans.size() <= 0) {
            return;
        }
        if (pagerView == null) {
            return;
        }

        if (tabLayout == null) {
            return;
        }

        TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener =
            new TabLayout.TabLayoutOnPageChangeListener(tabLayout);

        pagerView.addOnPageChangeListener(tabLayoutOnPageChangeListener);

        TabLayout.ViewPagerOnTabSelectedListener onTab = new TabLayout.ViewPagerOnTabSelectedListener(pagerView);

        tabLayout.addOnTabSelectedListener(onTab);

        for (MusicGroupBean playdata : dataBeans) {
            TabLayout.Tab tab = tabLayout.newTab();
            View tabView =
                LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.layout_music_tab, null);
            ImageView icon = tabView.findViewById(R.id.music_g_icon);
            TextView name = tabView.findViewById(R.id.music_g_name);

            Context context = getContext();
            // If the host activity is destroyed partway through, the method returns at once. In
            // that case the adapter is never set.
            if (context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }

            if (context != null) {
                Glide.with(context).load(playdata.getIcon()).into(icon);
            }
            name.setText(playdata.getName());
            tab.setCustomView(tabView);
            tabLayout.addTab(tab);
        }


        // Tab i and page i come from the same list, so their indices line up.
        pagerView.setAdapter(new MusicPagerAdapter(dataBeans));

        // This listener is added after the adapter is set, so that later page switches call
        // onPageSelected and stop the preview.
        pagerView.addOnPageChangeListener(this);

        tabLayout.setScrollPosition(pagerView.getCurrentItem(), 0f, true);

        // With two or more groups, the second page opens first. For example, [Local, Pop, Jazz]
        // opens on Pop; with only [Local], page 0 stays selected.
        if (dataBeans.size() > 1) {
            pagerView.setCurrentItem(1);
        }
    }

    //--------------------------------------------------------------------
    private MediaPlayer mediaPlayer;
    /**
     * This flag is false between prepareAsync and onPrepared. The play button checks it so that
     * start is never called on a player that is not prepared.
     */
    private boolean musicPrepared;
    /**
     * This is the store path of the track being previewed. Rows compare their own path to it to
     * decide whether to show the play and seek controls, and releasePlay clears it to null.
     */
    private String playMusicPath;

    /**
     * Any earlier player is released before a new one is created, so only one preview exists at a
     * time. Preparation is asynchronous: playback, the progress loop and the selected state of the
     * play button all start in onPrepared.
     */
    private void playAudio(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        try {
            playMusicPath = path;
            musicPrepared = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // Looping keeps the preview running until the user pauses it, switches tracks, or
            // leaves the page.
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    musicPrepared = true;
                    musicStart();

                    if (currentMusicProgress != null) {
                        currentMusicProgress.musicPlay.setSelected(true);
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starting playback also starts the progress loop. Every path to playback goes through this
     * method.
     */
    private void musicStart() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        handler.post(musicRunnable);
    }

    private void musicPause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        // Removing the callback stops musicRunnable from reposting itself. Without this, the loop
        // would keep running every 100 ms while paused.
        handler.removeCallbacks(musicRunnable);
    }

    private void releasePlay() {
        musicPause();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Setting the path to null means no row matches it, so the next bind hides every play and
        // seek control.
        mediaPlayer = null;
        playMusicPath = null;
    }

    //停止播放器
    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment drops the preview, so audio does not continue in the background.
        extraStopMusic();
    }

    /**
     * Hides the controls of the row being previewed and detaches that row before releasing the
     * player. This way no holder keeps showing controls for a player that is gone.
     */
    private void extraStopMusic() {
        try {
            if (currentMusicProgress != null) {
                currentMusicProgress.musicSeek.setVisibility(View.GONE);
                currentMusicProgress.musicPlay.setVisibility(View.GONE);
                currentMusicProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        releasePlay();
    }

    /**
     * The Handler is bound to the looper of the thread that creates the fragment. It carries both
     * the netData post and the progress loop.
     */
    private Handler handler = new Handler();
    /**
     * This is the holder of the row whose controls are visible. onBindViewHolder sets it,
     * extraStopMusic clears it, and musicRunnable and onPrepared update it.
     */
    private MusicAdapter.MusicAdapterHolder currentMusicProgress;
    private Runnable musicRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();

                if (currentMusicProgress != null) {
                    // The position is turned into a percent. For example, 30000 ms into a 120000
                    // ms track gives 25.
                    float _p = (float) currentPosition / duration * 100;
                    currentMusicProgress.musicSeek.setProgress((int) _p);
                }
            }
            // The runnable reposts itself every 100 ms, even when there is no player. Only
            // musicPause ends the loop.
            handler.postDelayed(musicRunnable, 100);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicMsg event) {
        if (event == null) {
            return;
        }
        // MODE_DELETE refreshes every page list currently attached to the pager. Pages that are not
        // attached rebind when they are created again.
        if (event.mode == MusicMsg.MODE_DELETE) {
            if (pagerView != null) {
                // Each direct child of the pager is a RecyclerView created by MusicPagerAdapter,
                // so the instanceof check picks out the page lists.
                final int cc = pagerView.getChildCount();
                for (int i = 0; i < cc; i++) {
                    View item = pagerView.getChildAt(i);
                    if (item instanceof RecyclerView) {
                        RecyclerView content = (RecyclerView) item;
                        if (content.getAdapter() != null) {
                            content.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Whenever another group's page becomes selected, the preview stops and its row controls
        // are hidden.
        extraStopMusic();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean isMaterialExist(MusicBean mb) {
        // A null bean is not treated as local here. It falls through to getStorePath, which
        // returns null for it, so the result is false.
        if (mb != null && mb.isLocal()) {
            return true;
        }
        // For a network track, the track counts as present only if a file already exists at its
        // resolved store path.
        String fileName = getStorePath(mb);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            return file.exists();
        }
        return false;
    }

    /**
     * Local tracks return their getMusicNetUrl value unchanged. Network tracks map to a file named
     * after the bean inside the app's song folder, and the folder is created if needed. The result
     * is null when there is no context, no name, no folder, or a name that resolves outside the
     * folder.
     */
    @Override
    public String getStorePath(MusicBean mb) {
        String imgPath = null;
        if (mb != null && mb.isLocal()) {
            return mb.getMusicNetUrl();
        }
        Context context = getContext();

        if (context != null && mb != null && !TextUtils.isEmpty(mb.getName())) {
            File file = new File(Utils.getApp().getFilesDir().getAbsolutePath() + "/.picsjoin/"
                    + context.getPackageName() + "/song/");
            if (!(file.exists() && file.isDirectory())) {
                file.mkdirs();
            }
            if (file.exists()) {
                try {
                    File target = new File(file, mb.getName());
                    // Comparing canonical paths keeps the file inside the folder. A name such as
                    // "sub/../a.mp3" stays inside and is kept, while "../a.mp3" escapes the folder
                    // and returns null.
                    if (target.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                        imgPath = file.getAbsolutePath() + File.separator + mb.getName();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imgPath;
    }

    @Override
    public void onMaterialPageSelect() {
        extraStopMusic();
    }

    /**
     * Adapter
     */
    class MusicPagerAdapter extends PagerAdapter {

        private List<MusicGroupBean> data;

        MusicPagerAdapter(List<MusicGroupBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough here.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView pagerContent = new RecyclerView(container.getContext());
            LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false);
            pagerContent.setLayoutManager(linearLayoutManager);

            // Each page gets a new adapter, so playIndex starts at -1 again whenever a page is
            // rebuilt.
            MusicAdapter adapter = new MusicAdapter(data.get(position));
            pagerContent.setAdapter(adapter);

            container.addView(pagerContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            return pagerContent;
        }

        /**
         * Removing the view mirrors the addView in instantiateItem. Any exception is only printed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds one group's rows and handles download, preview and apply for each row. The data list
     * is the group's own conf list, not a copy made here.
     */
    class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicAdapterHolder> {

        /**
         * This is the position of the row last started for preview. The item click handler uses it
         * to refresh the previous row when a different track starts.
         */
        private int playIndex = -1;
        List<MusicBean> data;

        MusicAdapter(MusicGroupBean dataBean) {
            if (dataBean != null) {
                data = dataBean.getConf();
            }

        }

        @Override
        public MusicAdapter.MusicAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new MusicAdapter.MusicAdapterHolder(inflater.inflate(R.layout.adapter_lib_music_item, parent, false));
        }

        /**
         * Each row is in one of three states. While its download runs, only the progress view
         * shows. If the file exists, only apply shows. Otherwise only download shows. Separately,
         * the play and seek controls appear only on the row whose path matches the current
         * preview.
         */
        @Override
        public void onBindViewHolder(final MusicAdapter.MusicAdapterHolder mh, int i) {
            final MusicBean obj = data.get(i);
            if (obj == null) {
                return;
            }

            RequestOptions requestOptions =
                new RequestOptions().placeholder(R.mipmap.icon_auido_i_s_1)
                    .error(R.mipmap.icon_auido_i_s_1);
            final Context context = mh.itemView.getContext();
            if (context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }
            Glide.with(mh.itemView.getContext())
                .load(obj.getIconFileName())
                .apply(requestOptions)
                .into(mh.icon);
            mh.name.setText(obj.getName());
            // The track time is stored in seconds, so it is multiplied by 1000 before formatting.
            // For example, 185 becomes 185000 ms.
            mh.time.setText(com.bradalio.newvideo.creator.view.Utils.getTimeString(obj.getMaterial().getTime() * 1000));

            String filePath = getStorePath(obj);

            if (isMaterialExist(obj)) {
                // Both branches check for a running download first, because a file can already
                // exist while its download is still in progress.
                if (MultipleTaskUtil.getInstance().isTaskDownloading(obj.getMusicNetUrl())) {
                    mh.progressView.setVisibility(View.VISIBLE);
                    mh.apply.setVisibility(View.GONE);
                    mh.download.setVisibility(View.GONE);
                    // A recycled holder gets a running download's callback attached to it again.
                    // The pending bean is set so that a later completion knows which item was
                    // saved.
                    mh.pending = obj;
                    MultipleTaskUtil.getInstance()
                            .configCallback(mh.taskCallback, filePath);
                } else {
                    mh.progressView.setVisibility(View.GONE);
                    mh.apply.setVisibility(View.VISIBLE);
                    mh.download.setVisibility(View.GONE);
                }
            } else {
                if (MultipleTaskUtil.getInstance().isTaskDownloading(obj.getMusicNetUrl())) {
                    mh.progressView.setVisibility(View.VISIBLE);
                    mh.apply.setVisibility(View.GONE);
                    mh.download.setVisibility(View.GONE);
                    mh.pending = obj;
                    MultipleTaskUtil.getInstance()
                        .configCallback(mh.taskCallback, filePath);
                } else {
                    mh.progressView.setVisibility(View.GONE);
                    mh.apply.setVisibility(View.GONE);
                    mh.download.setVisibility(View.VISIBLE);
                }
            }

            if (!TextUtils.isEmpty(filePath) && filePath.equals(playMusicPath)) {
                // Binding the row that is playing makes this holder the target of the progress
                // loop and of onPrepared, even when the holder has been recycled.
                currentMusicProgress = mh;
                mh.musicPlay.setVisibility(View.VISIBLE);
                mh.musicSeek.setVisibility(View.VISIBLE);

                if (mediaPlayer != null) {
                    mh.musicPlay.setSelected(mediaPlayer.isPlaying());
                }
            } else {
                mh.musicPlay.setVisibility(View.GONE);
                mh.musicSeek.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }

        class MusicAdapterHolder extends RecyclerView.ViewHolder {

            CircleImageView icon;
            TextView name;
            TextView time;
            TextView apply;
            View download;

            CircularProgressView progressView;

            View musicPlay;
            SeekBar musicSeek;
            MusicBean pending;

            MusicAdapterHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.m_item_pan);
                name = itemView.findViewById(R.id.mtv_title);
                time = itemView.findViewById(R.id.mtv_info);
                apply = itemView.findViewById(R.id.ma_txt_apply);
                download = itemView.findViewById(R.id.ma_item_s_i);
                progressView = itemView.findViewById(R.id.ma_item_progress);
                musicPlay = itemView.findViewById(R.id.ma_music_play);
                musicSeek = itemView.findViewById(R.id.ma_music_progress);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        // Taps that arrive while the holder has no valid position are ignored.
                        if (data != null && position >= 0 && position < data.size()) {
                            final MusicBean obj = data.get(position);
                            if (obj == null) {
                                return;
                            }

                            String filePath = getStorePath(obj);

                            // Taps are ignored while the track is downloading, so a second
                            // download cannot start for the same URL.
                            if (MultipleTaskUtil.getInstance().isTaskDownloading(obj.getMusicNetUrl())) {
                                return;
                            }

                            if (isMaterialExist(obj)) {
                                // A second tap on the playing track stops it. Tapping another
                                // present track starts a preview of it and refreshes both the old
                                // row and the new row.
                                if (filePath.equals(playMusicPath)) {
                                    releasePlay();
                                } else {
                                    playAudio(filePath);

                                    int lastS = playIndex;
                                    playIndex = position;
                                    notifyItemChanged(lastS);
                                }
                                notifyItemChanged(position);
                            } else {
                                // For a missing track with a store path, the download starts with
                                // a ".tmp" path and the final path. This holder's taskCallback
                                // receives its progress.
                                if (obj.getMaterial() != null && !TextUtils.isEmpty(filePath)) {
                                    pending = obj;
                                    MultipleTaskUtil.getInstance()
                                            .startTask(true, itemView.getContext(), obj.getMaterial().getData_url(),
                                                    filePath + ".tmp", filePath, taskCallback);
                                }
                            }
                        }
                    }
                });

                musicPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pause always works. Resume is allowed only once the player is prepared.
                        // Afterwards the button's selected state is set to match whether the
                        // player is actually playing.
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                musicPause();
                            } else if (musicPrepared) {
                                musicStart();
                            }
                            musicPlay.setSelected(mediaPlayer.isPlaying());
                        }
                    }
                });

                musicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The thumb position is scaled by the bar's max into the track. For
                        // example, progress 50 of 100 on a 200000 ms track seeks to 100000 ms.
                        float p = (float) seekBar.getProgress() / seekBar.getMax();
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * p));
                        }
                    }
                });

                apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Applying sends the chosen track to listeners as a MusicMedia. It then
                        // records the group analytics event and closes the host activity.
                        int position = getAdapterPosition();
                        if (data != null && position >= 0 && position < data.size()) {
                            MusicBean obj = data.get(position);
                            MusicMedia music = new MusicMedia();
                            music.setName(obj.getName());
                            music.setDuration(obj.getTime() * 1000);
                            music.setAlbum(obj.getIconFileName());
                            music.setPath(getStorePath(obj));
                            // A file already on disk, as MusicLocal marks it
                            music.setType(35);

                            EventBus.getDefault().post(new MusicMsg(music));

                            gEvent(obj.getG_id());

                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                });
            }

            /**
             * Download events are sent to this holder. The rows are refreshed through the adapter,
             * so whichever holder then shows the item picks up its new state.
             */
            TaskCallback taskCallback = new TaskCallback() {
                @Override
                public void progress(int cc, int count) {
                    if (progressView != null) {
                        // The bar receives a fraction rather than a percent. For example, 40 of
                        // 160 gives 0.25.
                        progressView.setProgress((float) cc / count);
                    }
                }

                @Override
                public void down() {
                    // dbop saves the finished track in the background and returns its position in
                    // the list, so that row is rebound and now shows apply.
                    int position = dbop();
                    MusicAdapter.this.notifyItemChanged(position);
                }

                @Override
                public void failed() {
                    // On failure, the holder's current position is rebound, so the row goes back
                    // to showing download.
                    int position = getAdapterPosition();
                    MusicAdapter.this.notifyItemChanged(position);
                }

                @Override
                public void start() {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    if (apply != null) {
                        apply.setVisibility(View.GONE);
                    }
                    if (download != null) {
                        download.setVisibility(View.GONE);
                    }
                }
            };

            /**
             * Captures the downloading item's position on the calling thread before the background
             * insert reads the item at it. Returns that same position.
             */
            private int dbop() {
                // The pending bean is looked up by equality in the list. The result is -1 if
                // nothing is pending or the bean is no longer in the list.
                final int position = (data != null && pending != null) ? data.indexOf(pending) : -1;
                AppExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The background task checks the position again, because the list may have
                        // changed after the index was captured.
                        if (data != null && position >= 0 && position < data.size()) {
                            MusicBean obj = data.get(position);
                            if (obj != null) {
                                try {
                                    MusicEntity musicEntity = new MusicEntity();
                                    musicEntity.uid = obj.getUniqid();
                                    musicEntity.icon = obj.getIconFileName();
                                    musicEntity.path = getStorePath(obj);
                                    musicEntity.name = obj.getName();
                                    if (obj.getMaterial() != null) {
                                        musicEntity.netPath =
                                                obj.getMaterial().getData_url();
                                    }
                                    // The database record stores the uid, icon, name, local store
                                    // path and network URL of the downloaded track. Any failure is
                                    // only printed.
                                    DBInstance
                                            .getInstance(itemView.getContext().getApplicationContext())
                                            .getDb()
                                            .musicDao()
                                            .insertAll(musicEntity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                return position;
            }
        }
    }
}
