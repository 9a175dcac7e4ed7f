/*
 * Shows the user's finished videos and saved editing drafts in two tabs of a ViewPager, with page
 * 0 for MyWorks and page 1 for Drafts. Background threads load each list: finished works come from
 * mp4 files in MineUtil's folder once at creation, and drafts come from a JSON list of names in
 * preferences on every resume. Each thread hands its sorted result to the UI thread, which swaps
 * it into the shared list and calls the matching adapter's setData. setData refreshes the rows and
 * asks the pager adapter to rebuild that page, which picks a spinner, an empty placeholder or a
 * RecyclerView from the loading flag and the list size. Rows let the user reopen a draft in
 * VideoMainActivity, play or share a finished video through a MediaStore Uri, or delete an entry
 * after a confirmation dialog.
 */
package com.bradalio.newvideo.creator.draft;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.video.editor.effect.cut.save.SaverParam;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.ImageMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.utils.AppDialog;
import com.bradalio.newvideo.creator.utils.MineUtil;
import com.bradalio.newvideo.creator.utils.MvBitmapIoCache;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The two entity lists are changed only on the UI thread, inside runOnUiThread blocks and dialog
 * callbacks. The loader threads build separate lists and never touch these directly.
 */
public class DraftActivity extends BaseActivity {

    /**
     * Passed as both name arguments to MvPreferencesUtil.get when the stored draft names are read.
     */
    public static final String DRAFT_FILE = "draft_file";
    private List<DraftEntity> draftEntities = new ArrayList<>();
    private List<MineEntity> mineEntities = new ArrayList<>();
    /**
     * One adapter instance per list for the activity's lifetime. Every page rebuild attaches the
     * same adapter to a new RecyclerView, so row data outlive the views.
     */
    private DraftAdapter draftAdapter = new DraftAdapter();
    private MineAdapter mineAdapter = new MineAdapter();
    private ViewPager viewPager;
    /**
     * True while getMineData runs. An empty MyWorks page built during that time shows a spinner
     * instead of the placeholder.
     */
    private boolean mimeLoading = false;
    /**
     * Same role as mimeLoading, for the Drafts page and getDraftData.
     */
    private boolean draftLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        findViewById(R.id.draft_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = findViewById(R.id.draft_list);
        // The pager adapter reads the two lists and loading flags each time it builds a page.
        viewPager.setAdapter(new DraftPagerAdapter());
        TabLayout tabLayout = findViewById(R.id.draft_tab);
        // Tab titles come from DraftPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Finished works load only here, so they are not reloaded when the screen resumes, unlike
        // drafts.
        getMineData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so drafts load on first display too.
        getDraftData();
    }

    /**
     * Two fixed pages. Each page is a FrameLayout whose content is chosen by addPagerItemView and
     * can be swapped later through notifyItem without recreating the page.
     */
    class DraftPagerAdapter extends PagerAdapter {

        /**
         * Rebuilds a page in place. It takes the pager child at index position and, if that child
         * is a FrameLayout, clears it and fills it again. Nothing happens when the index is
         * outside the current child count, for example before any page has been created.
         */
        public void notifyItem(int position) {
            if (viewPager != null) {
                if (position >= 0 && position < viewPager.getChildCount()) {
                    View view = viewPager.getChildAt(position);
                    FrameLayout frameLayout = null;
                    if (view instanceof FrameLayout) {
                        frameLayout = (FrameLayout) view;
                    }
                    if (frameLayout == null) {
                        return;
                    }
                    frameLayout.removeAllViews();
                    addPagerItemView(position, frameLayout);
                }
            }
        }

        private void addPagerItemView(int position, FrameLayout layout) {
            // An empty list shows a spinner while its loader is still marked as running, and a
            // placeholder image otherwise. A non-empty list falls through to the RecyclerView.
            if (position == 0 && mineEntities != null && mineEntities.size() == 0) {
                if (mimeLoading) {
                    View loadingView = addLoadingView();
                    layout.addView(loadingView);
                } else {
                    View noneView = addNoneView();
                    layout.addView(noneView);
                }
                return;
            }
            if (position == 1 && draftEntities != null && draftEntities.size() == 0) {
                if (draftLoading) {
                    View loadingView = addLoadingView();
                    layout.addView(loadingView);
                } else {
                    View noneView = addNoneView();
                    layout.addView(noneView);
                }
                return;
            }
            // A new RecyclerView is created on each rebuild. Only the adapter, and so the data, is
            // reused.
            RecyclerView recyclerView = new RecyclerView(layout.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerView.setLayoutManager(new LinearLayoutManager(layout.getContext(), RecyclerView.VERTICAL, false));
            layout.addView(recyclerView, layoutParams);
            if (position == 0) {
                recyclerView.setAdapter(mineAdapter);
            } else {
                recyclerView.setAdapter(draftAdapter);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The wrapper stays attached to the pager, which lets notifyItem replace its children
            // instead of replacing the page.
            FrameLayout layout = new FrameLayout(DraftActivity.this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            addPagerItemView(position, layout);
            container.addView(layout);
            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            return layout;
        }

        @Override
        public int getCount() {
            // The indices are fixed: 0 is MyWorks and 1 is Drafts. addPagerItemView and both
            // setData methods rely on these numbers.
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "MyWorks";
            }
            return "Drafts";
        }
    }

    /**
     * Runs on a background thread and rebuilds draftEntities from the JSON array of draft names
     * saved in preferences. It runs on every onResume, so returning from the editor shows drafts
     * added or changed there. When nothing is stored, the list is left untouched and only the page
     * is refreshed.
     */
    private void getDraftData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set on the worker thread before reading. An empty Drafts page rebuilt while
                    // it is true shows the spinner.
                    draftLoading = true;
                    String jsonStr = MvPreferencesUtil.get(DraftActivity.this, DRAFT_FILE, DRAFT_FILE);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        // Malformed JSON, or JSON that yields no list, throws inside this try and
                        // lands in the catch below.
                        List<String> list = gson.fromJson(jsonStr, type);
                        // The list is replaced only after the JSON parses. A parse failure keeps
                        // the previous entries.
                        final List<DraftEntity> loaded = new ArrayList<>();
                        for (String name : list) {
                            // A name whose stored parcel cannot be read comes back null and is
                            // left out.
                            DraftEntity draftEntity = getDraft(name);
                            if (draftEntity != null) {
                                loaded.add(draftEntity);
                            }
                        }
                        // Newest first, by DraftEntity.compareTo.
                        Collections.sort(loaded);
                        // Cleared before the UI update is posted, so setData rebuilding an empty
                        // page shows the placeholder rather than the spinner.
                        draftLoading = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The swap happens on the UI thread, so the adapter never reads a
                                // list that is still being filled.
                                draftEntities.clear();
                                draftEntities.addAll(loaded);
                                draftAdapter.setData();
                            }
                        });
                    } else {
                        draftLoading = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With nothing stored, only the page is rebuilt and draftEntities
                                // keeps its current contents.
                                draftAdapter.setData();
                            }
                        });
                    }
                } catch (Exception e) {
                    // The flag is cleared here, but no UI update is posted, so the page keeps
                    // whatever it was showing.
                    e.printStackTrace();
                    draftLoading = false;
                }
            }
        }).start();
    }

    /**
     * Runs once from onCreate and lists every file with an "mp4" suffix, in any letter case, from
     * MineUtil's folder as a finished work. A missing or empty folder still refreshes the page.
     */
    private void getMineData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mimeLoading = true;
                    // The folder path comes from MineUtil. A path that does not exist or is not a
                    // directory skips the scan, and the page is still refreshed.
                    String path = MineUtil.getFolder(DraftActivity.this);
                    File dir = new File(path);
                    final List<MineEntity> loaded = new ArrayList<>();
                    boolean clear = true;
                    if (dir.exists() && dir.isDirectory()) {
                        // listFiles returns null when the directory cannot be read, which the next
                        // check treats like an empty folder.
                        File[] files = dir.listFiles();
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                // The suffix is compared without regard to case, so "clip.MP4"
                                // counts as a finished work.
                                String suffix = MineUtil.getSuffix(file);
                                if (!TextUtils.isEmpty(suffix) && suffix.equalsIgnoreCase("mp4")) {
                                    // The old list is replaced only when an mp4 file is found. A
                                    // folder with no mp4 files keeps whatever the list already held.
                                    if (clear) {
                                        clear = false;
                                    }
                                    // Files that MineUtil cannot turn into an entity are skipped.
                                    // They still count toward the replace decision below.
                                    MineEntity draft = MineUtil.getMineEntity(file, DraftActivity.this);
                                    if (draft != null) {
                                        loaded.add(draft);
                                    }
                                }
                            }
                            // Newest first, by MineEntity.compareTo.
                            Collections.sort(loaded);
                        }
                    }
                    // replace is true once any mp4 name was seen, even if every getMineEntity call
                    // returned null. In that case the list is cleared and the page shows the
                    // placeholder.
                    final boolean replace = !clear;
                    mimeLoading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (replace) {
                                mineEntities.clear();
                                mineEntities.addAll(loaded);
                            }
                            mineAdapter.setData();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // As in getDraftData, a failure clears the flag without posting any refresh.
                    mimeLoading = false;
                }
            }
        }).start();
    }

    /**
     * Rebuilds one draft from its stored Parcel and gives it a thumbnail path. If
     * DraftUtil.getDraft or createFromParcel throws, the result is null. A later exception, during
     * thumbnail work, still returns the entity, possibly without an icon path.
     */
    private DraftEntity getDraft(String name) {
        DraftEntity draftEntity = null;
        try {
            Parcel parcel = DraftUtil.getDraft(this, name);
            draftEntity = DraftEntity.CREATOR.createFromParcel(parcel);
            // The name from the stored list replaces the one read from the parcel, so the icon key
            // and the row date follow the list entry.
            draftEntity.setName(name);
            // A cached icon stored as name + "_icon" skips the media scan below.
            boolean hasIcon = MvBitmapIoCache.hasBitmapExists(draftEntity.getName() + "_icon");
            if(hasIcon){
                draftEntity.setIconPath(MvBitmapIoCache.cachDir() + File.separator + draftEntity.getName() + "_icon");
            }
            String path = "";
            boolean xHasVideo = false;
            // Media are scanned only when no cached icon exists. The first VideoMedia wins and
            // ends the loop; otherwise the last ImageMedia seen is used. For [image A, image B]
            // the path is B. For [image A, video C, image D] it is C, with xHasVideo true.
            if(draftEntity.getConvertParam()!=null && draftEntity.getConvertParam().medias!=null &&!hasIcon) {
                for (BaseMedia baseMedia : draftEntity.getConvertParam().medias) {
                    if (baseMedia instanceof VideoMedia) {
                        path = baseMedia.getPath();
                        xHasVideo = true;
                        break;
                    } else if (baseMedia instanceof ImageMedia) {
                        path = baseMedia.getPath();
                    }
                }
            }
            if (!TextUtils.isEmpty(path)) {
                // The thumbnail is requested at 70 dp converted to pixels, and xHasVideo tells
                // DraftUtil the path came from a VideoMedia.
                Bitmap bitmap = DraftUtil.getDraftIcon(path, (int) ScreenInfoUtil.dp2px(this,70), xHasVideo);
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Stored as a PNG under the same key, so the next load takes the hasIcon
                    // branch and skips decoding.
                    MvBitmapIoCache.putPNG(draftEntity.getName() + "_icon", bitmap);
                    draftEntity.setIconPath(MvBitmapIoCache.cachDir() + File.separator + draftEntity.getName() + "_icon");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return draftEntity;
    }

    /**
     * Parses the string as epoch milliseconds and formats it with the given pattern, using the
     * default locale and time zone. A non-numeric input or an invalid pattern is logged and gives
     * an empty string.
     */
    public static String timeStamp2date(String timestampString, String formats) {
        try {
            Long timestamp = Long.parseLong(timestampString);
            String date = new SimpleDateFormat(formats).format(new Date(timestamp));
            return date;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Binds draftEntities into rows of view_draft_item with an edit badge, duration, save date and
     * thumbnail.
     */
    class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftAdapterHolder> {

        @NonNull
        @Override
        public DraftAdapterHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
            return new DraftAdapterHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.view_draft_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DraftAdapterHolder draftAdapterHolder, int i) {
            // Guards against positions outside the list, for example after the list shrinks before
            // a rebind.
            if (i < 0 || i >= draftEntities.size()) {
                return;
            }
            DraftEntity entity = draftEntities.get(i);
            draftAdapterHolder.playIcon.setBackgroundResource(R.mipmap.draft_item_edit);
            // The duration is in milliseconds. For example, 125000 gives 125 s, shown as 02:05.
            // Minutes are not capped, so a run over 99 minutes shows three digits.
            draftAdapterHolder.duration.setText(String.format("%02d:%02d", entity.getConvertParam().duration / 1000L / 60L, entity.getConvertParam().duration / 1000L % 60L));
            if (!TextUtils.isEmpty(entity.getName())) {
                // The date is the second underscore-separated piece of the name, read as
                // milliseconds: the name "x_1000_y" gives "1000". With fewer than two pieces, or
                // an empty name, the date text is not set in this bind.
                String[] ands = entity.getName().split("_");
                if (ands != null && ands.length >= 2) {
                    draftAdapterHolder.date.setText(DraftActivity.timeStamp2date(ands[1], "MM/dd/yyyy HH:mm:ss"));
                }
            }
            // Loads the cached icon file. Unlike MyWorks rows, no placeholder is given.
            Glide.with(draftAdapterHolder.itemView.getContext()).load(entity.getIconPath()).into(draftAdapterHolder.itemIcon);
        }

        @Override
        public int getItemCount() {
            return draftEntities.size();
        }

        class DraftAdapterHolder extends RecyclerView.ViewHolder {

            private ImageView itemIcon;
            private View playIcon;
            private View deleteIcon;
            private TextView duration;
            private TextView date;

            public DraftAdapterHolder(@NonNull View itemView) {
                super(itemView);
                itemIcon = itemView.findViewById(R.id.draft_item_icon);
                playIcon = itemView.findViewById(R.id.draft_item_play_icon);
                deleteIcon = itemView.findViewById(R.id.draft_item_delete);
                date = itemView.findViewById(R.id.draft_item_date);
                duration = itemView.findViewById(R.id.draft_item_duaration);
                // Tapping the thumbnail reopens the draft in VideoMainActivity, passing its
                // SaverParam as the "draft" extra.
                itemIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PointEventUtil.pointItemEvent(DraftActivity.this, "drafts", "drafts", "drafts_edit");
                        // getAdapterPosition returns NO_POSITION (-1) while the row is being laid
                        // out or removed, and the bounds check filters that out.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < draftEntities.size()) {
                            DraftEntity entity = draftEntities.get(position);
                            Intent intent = new Intent(DraftActivity.this, VideoMainActivity.class);
                            intent.putExtra("draft", entity.getConvertParam());
                            startActivity(intent);
                        }
                    }
                });
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PointEventUtil.pointItemEvent(DraftActivity.this, "drafts", "drafts", "drafts_delete");
                        int position = getAdapterPosition();
                        if (position >= 0 && position < draftEntities.size()) {
                            // true selects draftEntities in deleteItem.
                            deleteItem(true, position);
                        }
                    }
                });
            }
        }

        /**
         * After refreshing rows, the Drafts page is rebuilt, which swaps the spinner or placeholder
         * for the list, or the spinner for the placeholder when there are no entries.
         */
        public void setData() {
            notifyDataSetChanged();
            try {
                if (draftEntities != null) {
                    DraftPagerAdapter adapter = (DraftPagerAdapter) viewPager.getAdapter();
                    if (adapter != null) {
                        adapter.notifyItem(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds mineEntities into the same row layout, with a play badge and a share button. Tapping a
     * row plays the file and the delete button removes it.
     */
    class MineAdapter extends RecyclerView.Adapter<MineAdapter.MineAdapterHolder> {

        @NonNull
        @Override
        public MineAdapterHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
            return new MineAdapterHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.view_draft_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MineAdapterHolder mineAdapterHolder, int i) {
            if (i < 0 || i >= mineEntities.size()) {
                return;
            }
            MineEntity entity = mineEntities.get(i);
            mineAdapterHolder.playIcon.setBackgroundResource(R.mipmap.draft_item_play);
            mineAdapterHolder.shareIcon.setImageResource(R.mipmap.draft_share_icon);
            // Same mm:ss formatting as the draft rows, from a duration in milliseconds.
            mineAdapterHolder.duration.setText(String.format("%02d:%02d", entity.getDuration() / 1000 / 60, entity.getDuration() / 1000 % 60));
            // The entity's date, in milliseconds, is turned into text so it can go through the
            // shared timeStamp2date.
            mineAdapterHolder.date.setText(DraftActivity.timeStamp2date(String.valueOf(entity.getDate()), "MM/dd/yyyy HH:mm:ss"));
            // The error image is shown while the thumbnail loads.
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.draft_item_icon_error);
            Glide.with(mineAdapterHolder.itemView.getContext()).load(entity.getIconPath()).apply(options).into(mineAdapterHolder.itemIcon);
        }

        @Override
        public int getItemCount() {
            return mineEntities.size();
        }

        class MineAdapterHolder extends RecyclerView.ViewHolder {

            private ImageView itemIcon;
            private View playIcon;
            private View deleteIcon;
            private ImageView shareIcon;
            private TextView duration;
            private TextView date;

            public MineAdapterHolder(@NonNull View itemView) {
                super(itemView);
                itemIcon = itemView.findViewById(R.id.draft_item_icon);
                playIcon = itemView.findViewById(R.id.draft_item_play_icon);
                shareIcon = itemView.findViewById(R.id.draft_item_share);
                deleteIcon = itemView.findViewById(R.id.draft_item_delete);
                date = itemView.findViewById(R.id.draft_item_date);
                duration = itemView.findViewById(R.id.draft_item_duaration);

                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < mineEntities.size()) {
                            // false selects mineEntities, and on confirm the video file is deleted
                            // as well.
                            deleteItem(false, position);
                        }
                    }
                });
                itemIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < mineEntities.size()) {
                            playVideo(mineEntities.get(position).getVideoPath());
                        }
                    }
                });
                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < mineEntities.size()) {
                            shareVideo(mineEntities.get(position).getVideoPath());
                        }
                    }
                });
            }
        }

        /**
         * Same refresh as DraftAdapter.setData, but it rebuilds page 0.
         */
        public void setData() {
            notifyDataSetChanged();
            try {
                if (mineEntities != null) {
                    DraftPagerAdapter adapter = (DraftPagerAdapter) viewPager.getAdapter();
                    if (adapter != null) {
                        adapter.notifyItem(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removal happens only in the dialog's confirm callback. draftFlag chooses which list to
     * change. index is the adapter position captured at click time and is checked again against
     * the current size before use.
     */
    private void deleteItem(final boolean draftFlag, final int index) {
        AppDialog appDialog = new AppDialog(new AppDialog.IDialog() {
            @Override
            public void confirm() {
                if (draftFlag) {
                    if (index >= 0 && index < draftEntities.size()) {
                        draftEntities.remove(index);
                        // A targeted removal lets the RecyclerView animate only this row instead
                        // of rebinding the whole list.
                        draftAdapter.notifyItemRemoved(index);

                        // The remaining names are written back so the next getDraftData no longer
                        // lists the deleted draft. Entries with empty names are left out of the
                        // stored list.
                        ArrayList<String> names = new ArrayList<>();
                        for (DraftEntity entity : draftEntities) {
                            if (!TextUtils.isEmpty(entity.getName())) {
                                names.add(entity.getName());
                            }
                        }
                        DraftUtil.saveDraftsNames(names, DraftActivity.this);
                        // The page is rebuilt only when the last row goes, to replace the now
                        // empty RecyclerView with the placeholder.
                        if(draftEntities == null || draftEntities.size() == 0){
                            DraftPagerAdapter adapter = (DraftPagerAdapter) viewPager.getAdapter();
                            if (adapter != null) {
                                adapter.notifyItem(1);
                            }
                        }
                    }
                } else {
                    if (index >= 0 && index < mineEntities.size()) {
                        // The row is removed before the file. File.delete's result is not checked,
                        // so the entry leaves the list even if the file stays on disk.
                        MineEntity entity = mineEntities.remove(index);
                        mineAdapter.notifyItemRemoved(index);
                        try {
                            File file = new File(entity.getVideoPath());
                            file.delete();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(mineEntities == null || mineEntities.size() == 0){
                            DraftPagerAdapter adapter = (DraftPagerAdapter) viewPager.getAdapter();
                            if (adapter != null) {
                                adapter.notifyItem(0);
                            }
                        }
                    }
                }
            }
        },this);
        appDialog.show();
    }

    /**
     * A draft record made of the editor's SaverParam, a name and a save time. The CREATOR reads it
     * from the Parcel that DraftUtil.getDraft supplies, and compareTo orders drafts newest first.
     */
    public static class DraftEntity implements Parcelable,Comparable<DraftEntity> {

        public static final int TYPE_SLIDESHOW = 0;
        public static final int TYPE_VIDEOEFFECT = 1;

        private String iconPath;
        private String name;
        private SaverParam convertParam;

        /**
         * Reads a leading version number, and the fields follow only when it is at least 1. A
         * parcel with version 0 leaves convertParam and name null and date 0. The read order must
         * match writeToParcel.
         */
        protected DraftEntity(Parcel in) {
            int ver = in.readInt();
            if (ver >= 1) {
                convertParam = in.readParcelable(SaverParam.class.getClassLoader());
                name = in.readString();
                date = in.readLong();
            }
        }

        public DraftEntity(SaverParam saverParam, String name, long date) {
            this.convertParam = saverParam;
            this.name = name;
            this.date = date;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The version goes first because the Parcel constructor checks it before reading any
            // field.
            final int ver = 1;
            dest.writeInt(ver);
            dest.writeParcelable(convertParam, flags);
            dest.writeString(name);
            dest.writeLong(date);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DraftEntity> CREATOR = new Creator<DraftEntity>() {
            @Override
            public DraftEntity createFromParcel(Parcel in) {
                return new DraftEntity(in);
            }

            @Override
            public DraftEntity[] newArray(int size) {
                return new DraftEntity[size];
            }
        };

        public String getIconPath() {
            return iconPath;
        }

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        /**
         * Save time in milliseconds. It is the only value compareTo looks at.
         */
        public long date;
        @Override
        public int compareTo(DraftEntity o) {
            if(o != null) {
                if (o.date > date) {
                    return 1;
                } else if (o.date < date) {
                    return -1;
                }
            }
            return 0;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public SaverParam getConvertParam() {
            return convertParam;
        }

        public void setConvertParam(SaverParam convertParam) {
            this.convertParam = convertParam;
        }
    }

    /**
     * Metadata of one finished video. Duration and date are milliseconds, as the MyWorks row
     * binding formats them.
     */
    public static class MineEntity implements Comparable<MineEntity>{
        private String iconPath;
        private String name;
        private String videoPath;
        private long duration;
        private long date;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIconPath() {
            return iconPath;
        }

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        @Override
        public int compareTo(MineEntity o) {
            if(o != null) {
                if (date < o.date) {
                    return 1;
                } else if (date > o.date) {
                    return -1;
                }
            }
            return 0;
        }
    }

    /**
     * Gets a content Uri by inserting the file path into the MediaStore Video table. If the
     * insert yields no Uri, a media scan of the path supplies one in its callback. An exception
     * during the insert stops the share without trying the scan.
     */
    private void shareVideo(String path){
        try {
            File file = new File(path);
            // A file that no longer exists ends the share silently.
            if (!file.exists()) {
                return;
            }
            //表示给媒体库添加一个文件
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            //获取一个Uri
            Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                MoreShare(uri);
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        try {
            //通过MediaScanConnection扫描更新媒体库
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (uri != null) {
                        MoreShare(uri);
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Sends the Uri through an ACTION_SEND intent typed video/mp4, with a title and the app name
     * as text. setPackage(null) leaves any app that accepts the intent as a possible target. No
     * chooser is wrapped around it, so the platform's usual resolution applies.
     */
    private void MoreShare(Uri uri){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage(null);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Share Video");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
        startActivity(shareIntent);
    }

    /**
     * Same Uri lookup as shareVideo, also through the MediaStore Video table, followed by opening a
     * viewer.
     */
    private void playVideo(String path){
        try {
            File file = new File(path);
            // As in shareVideo, a missing file returns with nothing shown.
            if (!file.exists()) {
                return;
            }
            //表示给媒体库添加一个文件
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            //获取一个Uri
            Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                startPlayVideo(uri);
                 return;
            }
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        try {
            //通过MediaScanConnection扫描更新媒体库
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (uri != null) {
                        startPlayVideo(uri);
                    }
                }
            });
        }catch (Exception e){
        }
    }

    private void startPlayVideo(Uri uri){
        if(uri!=null){
            try{
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri,"video/*");
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The empty-page placeholder: a 189 by 140 dp image, centred horizontally and 120 dp from the
     * top of its page.
     */
    private View addNoneView(){
        View view = new View(this);
        view.setBackgroundResource(R.mipmap.draft_none);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ScreenInfoUtil.dp2px(this, 189), (int) ScreenInfoUtil.dp2px(this, 140));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = (int) ScreenInfoUtil.dp2px(this, 120);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * The loading spinner, 50 dp square and centred in its page. It is shown only while the page's
     * list is empty and its loader flag is set.
     */
    private View addLoadingView(){
        ProgressBar progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ScreenInfoUtil.dp2px(this, 50), (int) ScreenInfoUtil.dp2px(this, 50));
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        return progressBar;
    }
}
