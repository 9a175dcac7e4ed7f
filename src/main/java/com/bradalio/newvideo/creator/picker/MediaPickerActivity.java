/*
 * Lets the user pick images or videos from the device, grouped into folder tabs with an "All" tab
 * first, and hands the choice to the activity carried in the "nextActivity" extra. The launch
 * Intent built by Builder sets the media type, single or multi mode, and that next activity. In
 * single mode a tap stores the item in the static singeMedia and launches at once. In multi mode
 * taps toggle items in a bottom strip, and the next button turns the strip into BaseMedia objects
 * in the static galleryMedias, possibly showing an interstitial first. An async media scan fills
 * the tab lists shared with the pager adapter, and gallery or camera results add single image
 * items.
 */
package com.bradalio.newvideo.creator.picker;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.ad.AdConstant;
import com.bradalio.newvideo.creator.picker.utils.AsyncScanMediaExecutor;
import com.bradalio.newvideo.creator.picker.utils.MediaDirRes;
import com.bradalio.newvideo.creator.picker.utils.MediaItemRes;
import com.bradalio.newvideo.creator.picker.utils.MediaManager;
import com.bradalio.newvideo.creator.picker.utils.MediaPickerImageAdapter;
import com.bradalio.newvideo.creator.picker.utils.MediaPickerSelectAdapter;
import com.bradalio.newvideo.creator.picker.utils.MediaScannerUtils;
import com.bradalio.newvideo.creator.picker.utils.SelectItemTouchHelperCallback;
import com.bradalio.newvideo.creator.play.BaseMedia;
import com.bradalio.newvideo.creator.play.ImageMedia;
import com.bradalio.newvideo.creator.play.VideoMedia;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.bradalio.newvideo.creator.view.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPickerActivity extends BaseActivity implements View.OnClickListener {
    View nextBtn;

    TextView selectTips;

    View media_picker_text_container;

    View switchTips;
    TextView selectTextView;

    RecyclerView selectRecyclerView;

    MediaPickerSelectAdapter selectAdapter;
    FrameLayout bottomLayout;

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    public static final int SELECT_PIC_FROM_GALLERY = 512;
    public static final int SELECT_PIC_FROM_CAMERA = 513;
    public static final String TAKE_PHOTO_NAME = "Capture_image.jpg";
    /**
     * Set by openCamera before the camera starts and read back when its result arrives.
     */
    private String mCapturePath;
    private Uri mCaptureUri;

    private ViewPager pager;
    private GalleryPagerAdapter pagerAdapter;

    private InterstitialAd enterAd;
    private String resType;
    /**
     * Handed to the pager adapter by reference and still empty then; onScanFinish fills them
     * later, with tabName index i titling resList index i.
     */
    private List<String> tabName = new ArrayList<>();
    private List<MediaDirRes> resList = new ArrayList<>();
    private boolean isSinge = false;
    /**
     * The item tapped in single mode, written just before the next activity is started.
     */
    public static MediaItemRes singeMedia;
    /**
     * Set by onNextBtnClicked before the next activity starts; clearAndRetureEmpty empties it and
     * replaces it with a new list.
     */
    public static List<BaseMedia> galleryMedias;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // resType and isSinge must be read before initView, which puts resType into the texts and
        // uses isSinge to hide the bottom controls. initRecyclerView must run before the scan
        // because onScanFinish calls notifyDataSetChanged on the pager adapter it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        resType = getIntent().getStringExtra("resType");
        isSinge = getIntent().getBooleanExtra("singe", false);
        initView();
        disableNextBtn();
        hideTips();
        selectTips.setVisibility(View.VISIBLE);
        initRecyclerView();

        scanContentProvider();
    }

    protected void initView() {
        nextBtn = findViewById(R.id.media_picker_next_btn);
        nextBtn.setOnClickListener(this);
        selectTips = findViewById(R.id.selectTips);
        // Gives, for example, "Select Video" or "Select Image", taken straight from the resType
        // extra.
        selectTips.setText("Select " + resType);
        media_picker_text_container = findViewById(R.id.media_picker_text_container);
        switchTips = findViewById(R.id.switchTips);
        selectTextView = findViewById(R.id.media_picker_sel_textView);
        selectTextView.setText("0 " + resType + "s selected");
        selectRecyclerView = findViewById(R.id.selectRecyclerView);
        bottomLayout = findViewById(R.id.bottom_layout);
        // Single mode needs no selection strip and no next button, because a tap moves on at once.
        bottomLayout.setVisibility(isSinge ? View.GONE : View.VISIBLE);
        nextBtn.setVisibility(isSinge ? View.GONE : View.VISIBLE);
        findViewById(R.id.topBackBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.media_picker_next_btn) {
            onNextBtnClicked();
        } else if (id == R.id.topBackBtn) {
            onTopBackClicked();
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal strip of the current selection, in the order items were added.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectRecyclerView.setLayoutManager(linearLayoutManager);

        selectAdapter = new MediaPickerSelectAdapter(this);
        selectRecyclerView.setAdapter(selectAdapter);

        // Touch gestures on the strip are handled by the callback, which acts on selectAdapter
        // directly.
        SelectItemTouchHelperCallback callback = new SelectItemTouchHelperCallback(selectAdapter);
        new ItemTouchHelper(callback).attachToRecyclerView(selectRecyclerView);
        selectAdapter.setMediaPickerSelectAdapterListener(new MediaPickerSelectAdapter.MediaPickerSelectAdapterListener() {
            @Override
            public void onMediaPickerSelectItemClicked(MediaItemRes itemRes) {
                cutVideo(itemRes);
            }

            @Override
            public void onMediaPickerSelectItemDelete(int pos) {
                // After the strip removes an item, the count text and next button are recomputed
                // from what remains.
                switchTips();
                pagerAdapter.notifyDataSetChanged();
            }
        });

        pager = (ViewPager) findViewById(R.id.gallery_pager);
        // Keeps up to three pages on each side of the current one alive instead of rebuilding
        // them.
        pager.setOffscreenPageLimit(3);
        pagerAdapter = new GalleryPagerAdapter(tabName, resList, new MediaPickerImageAdapter.MMediaPickerImageAdapterListener() {
            @Override
            public boolean onMediaPickerItemSelected(MediaItemRes itemRes) {
                if (isSinge) {
                    singeMedia = itemRes;
                    // The extra is the Intent put in by Builder; the item is already stored in
                    // singeMedia when it starts.
                    startActivity(getIntent().getParcelableExtra("nextActivity"));
                    return true;
                } else {
                    // Returns true when the item was just selected and false when it was
                    // deselected.
                    return onMainAdapterClick(itemRes);
                }
            }

            @Override
            public void onMediaPickerItemClipClicked(MediaItemRes itemRes) {
                cutVideo(itemRes);
            }
        }, resType);
        pager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.gallery_tab);
        tabLayout.setupWithViewPager(pager);
        loadAd();
        loadEnterAd();
    }

    /**
     * enterAd stays null unless the interstitial is switched on and has a non-empty unit id;
     * onNextBtnClicked checks for that.
     */
    private void loadEnterAd() {
        final String enterInterAd = AdConstant.getEnterInterAd();
        if (AdConstant.showEnterAd() && !TextUtils.isEmpty(enterInterAd)) {
            enterAd = new InterstitialAd(this);
            enterAd.setAdUnitId(enterInterAd);
            enterAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void loadAd() {
        // The banner is added to this container only in onAdLoaded, at index 0 and centred, so a
        // banner that never loads takes no space.
        final LinearLayout adC = findViewById(R.id.gallery_ad);
        final String galleryBannerAd = AdConstant.getGalleryBannerAd();
        if (adC != null && AdConstant.showGalleyBannerAd() && !TextUtils.isEmpty(galleryBannerAd)) {
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(galleryBannerAd);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (adC != null && adView != null) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        adC.addView(adView, 0, layoutParams);
                    }
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Toggles an item: an item already in the strip is unmarked and removed, anything else is
     * marked, appended, and the strip scrolls to its last entry. A null item changes nothing and
     * returns false.
     */
    private boolean onMainAdapterClick(MediaItemRes itemRes) {
        boolean isSelect = false;
        if (itemRes != null) {
            if (selectAdapter.contains(itemRes)) {
                itemRes.isSelect = false;
                selectAdapter.removeMediaItemRes(itemRes);
                switchTips();
            } else {
                isSelect = true;
                itemRes.isSelect = true;
                selectAdapter.addMediaItemRes(itemRes);
                if (selectAdapter.getItemCount() > 0)
                    selectRecyclerView.smoothScrollToPosition(selectAdapter.getItemCount() - 1);
                switchTips();
            }
        }
        return isSelect;
    }

    private void disableNextBtn() {
        ContextCompat.getColorStateList(this.getApplicationContext(), R.color.mediao_picker_gray_color);
        nextBtn.setEnabled(false);
    }

    private void enableNextBtn() {
        ContextCompat.getColorStateList(this.getApplicationContext(), R.color.mediao_picker_main_color);
        nextBtn.setEnabled(true);
    }

    /**
     * Empties the strip; switchTips then sees zero items, shows the "Select" prompt again and
     * disables next.
     */
    public void onDeleteAllBtnClicked() {
        selectAdapter.removeAllMediaItemRes();
        switchTips();
    }

    /**
     * With no adapter or an empty strip, the prompt shows and next is disabled. Otherwise the
     * count is videos plus images, e.g. 2 images with resType "Image" gives "2 Images selected",
     * and next is enabled.
     */
    private void switchTips() {
        if (selectAdapter == null || selectAdapter.getItemCount() <= 0) {
            hideTips();
            disableNextBtn();

        } else {
            showTips();
            String selText =
                    String.format("%s %ss selected", selectAdapter.getVideoCount() + selectAdapter.getImageCount(),resType);
            selectTextView.setText(selText);
            enableNextBtn();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the prompt's space, so the layout does not shift when the
     * two texts swap.
     */
    private void showTips() {
        switchTips.setVisibility(View.VISIBLE);
        media_picker_text_container.setVisibility(View.VISIBLE);
        selectTips.setVisibility(View.INVISIBLE);
    }

    private void hideTips() {
        selectTips.setVisibility(View.VISIBLE);
        switchTips.setVisibility(View.INVISIBLE);
        media_picker_text_container.setVisibility(View.INVISIBLE);
    }

    private void scanContentProvider() {
        // The listener is set before execute so it is in place when the scan reports; after the
        // results are applied the thumbnail loader is shut down.
        AsyncScanMediaExecutor.initThumbLoader(this, new MediaScannerUtils(0));
        final AsyncScanMediaExecutor executor = AsyncScanMediaExecutor.getInstance();
        executor.setAsyncScanMediaListener(manager -> {
            onScanFinish(manager);

            AsyncScanMediaExecutor.shutdownThumbLoader();
        });
        executor.execute();
    }

    /**
     * Builds the tabs: "All" at position 0, then each folder that holds at least one item of the
     * chosen type, with that folder's items also merged into the All entry. Example: folders
     * Camera (3 videos, 5 images) and Screenshots (0 videos, 10 images) with resType "Video" give
     * tabs All and Camera, and All holds the 3 videos. Skipped folders add neither a title nor an
     * entry, so the two lists stay aligned. Nothing is cleared first, so this relies on running
     * once per activity.
     */
    private void onScanFinish(MediaManager manager) {
        tabName.add("All");
        MediaDirRes allDirRes = new MediaDirRes();
        resList.add(allDirRes);
        for (int i = 0; i < manager.size(); i++) {
            MediaDirRes dirRes = manager.get(i);
            if(resType.equals("Video")){
                if (dirRes.getVideoCnt() > 0) {
                    tabName.add(dirRes.bucketName);
                    resList.add(dirRes);
                    allDirRes.videoResList.addAll(dirRes.videoResList);
                }
            }else{
                if (dirRes.getImageCnt() > 0) {
                    tabName.add(dirRes.bucketName);
                    resList.add(dirRes);
                    allDirRes.imageResList.addAll(dirRes.imageResList);
                }
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a picker over the shared image collection; the chosen URI comes back to
     * onActivityResult under SELECT_PIC_FROM_GALLERY. A failure to launch, such as having no app
     * for the action, is only printed.
     */
    public void openGallery() {
        try {
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, SELECT_PIC_FROM_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openCamera() {
        try {
            // Each capture goes to its own file name. Any file already there is deleted first,
            // so each capture starts from an empty file.
            File path = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");
            if (!path.exists())
                path.mkdirs();
            File outFile = new File(path, System.currentTimeMillis() + "_" + TAKE_PHOTO_NAME);
            if (outFile.exists())
                outFile.delete();
            outFile.createNewFile();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                mCaptureUri = FileProvider.getUriForFile(this, getPackageName() + ".utilcode.fileprovider", outFile);
            } else {
                mCaptureUri = Uri.fromFile(outFile);
            }
            // The camera result Intent is not used for the file, so this path is what
            // onActivityResult adds once the capture succeeds.
            mCapturePath = outFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            // If the file or URI cannot be prepared, the camera is not opened at all.
            return;
        }

        try {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
            // Lets the camera app read and write the content URI it was given for the output file.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, SELECT_PIC_FROM_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the DATA column of the first row matching selection, or null when the query gives no
     * cursor or no rows; the cursor is closed in every case.
     */
    public static String getImagePath(Context context, Uri uri, String selection) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    private static Uri procUri(Context context, Uri uri) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        String id = docId.split(":")[1];
                        String selection = MediaStore.Images.Media._ID + "=" + id;
                        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        return Uri.fromFile(new File(getImagePath(context, contentUri, selection)));
                    } else if ("com.android.providers.downloads.documents".equals(uri
                            .getAuthority())) {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(docId));
                        return Uri.fromFile(new File(getImagePath(context, contentUri, null)));
                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    return Uri.fromFile(new File(getImagePath(context, uri, null)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SELECT_PIC_FROM_GALLERY:
                if (resultCode == RESULT_OK) {
                    String picpath = null;
                    Uri uri = data.getData();
                    // A null result means the path could not be resolved, and nothing is added.
                    uri = procUri(this, uri);
                    if (uri == null)
                        break;
                    picpath = uri.getPath();
                    addMediaItem(picpath);
                }
                break;

            case SELECT_PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The capture was written to the file openCamera prepared, so its stored path
                    // is used instead of the result data.
                    addMediaItem(mCapturePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both gallery and camera results enter the strip this way, as image items that carry only a
     * path.
     */
    private void addMediaItem(String picpath) {
        MediaItemRes mediaItemRes = new MediaItemRes();
        mediaItemRes.setData(picpath);
        mediaItemRes.isVideo = false;
        selectAdapter.addMediaItemRes(mediaItemRes);
        switchTips();
    }

    private void cutVideo(MediaItemRes res) {
        if (res.isVideo) {
        }
    }

    public void onTopBackClicked() {
        this.finish();
    }

    /**
     * Works from the strip's selection; the local resList hides the field of the same name holding
     * the tab folders. Video items go to Utils.initRotation before the loop that reads
     * getOrientation. Videos keep their own duration and images get a fixed 4000 ms. One analytics
     * event records whether the mix was both, all images or all videos, and none is sent for an
     * empty selection.
     */
    public void onNextBtnClicked() {
        Log.i("Test", "NextBtnClicked!");
        List<MediaItemRes> resList = selectAdapter.getSelectList();
        List<MediaItemRes> videoResList = new ArrayList<>();
        List<BaseMedia> mediaList = new ArrayList<>();
        if (resList != null) {
            for (MediaItemRes mediaItemRes : resList) {
                if (mediaItemRes.isVideo)
                    videoResList.add(mediaItemRes);
            }
            Utils.initRotation(this, videoResList);

            boolean haveVideo = false;
            boolean haveImage = false;
            for (MediaItemRes itemRes : resList) {
                BaseMedia videoMedia;
                if (itemRes.isVideo) {
                    videoMedia = new VideoMedia();
                    videoMedia.setDuration(itemRes.videoDuration);
                    haveVideo = true;
                } else {
                    videoMedia = new ImageMedia();
                    videoMedia.setDuration(4000L);
                    haveImage = true;
                }
                videoMedia.setName(itemRes.getImgId());
                videoMedia.setWidth(itemRes.videoWidth);
                videoMedia.setHeight(itemRes.videoHeight);
                videoMedia.setPath(itemRes.getData());
                videoMedia.setRotation(itemRes.getOrientation());
                mediaList.add(videoMedia);
            }
            if(haveImage && haveVideo){
                PointEventUtil.pointItemEvent(this,"gallery", "media", "both");
            }

            if(haveImage && !haveVideo){
                PointEventUtil.pointItemEvent(this,"gallery", "media", "allImage");
            }

            if(!haveImage && haveVideo){
                PointEventUtil.pointItemEvent(this,"gallery", "media", "allVideo");
            }
        }

        // Nothing starts unless at least one item was converted. galleryMedias is set first so it
        // is ready when the next activity starts; with a loaded interstitial the launch waits for
        // onAdClosed, otherwise it happens at once.
        if(mediaList.size() > 0){
            galleryMedias = mediaList;
            if (enterAd != null && enterAd.isLoaded()) {
                enterAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        startActivity(getIntent().getParcelableExtra("nextActivity"));
                    }
                });
                enterAd.show();
            } else {
                startActivity(getIntent().getParcelableExtra("nextActivity"));
            }
        }
    }

    /**
     * Clearing the old list empties it for anything else still holding that same list; the new
     * empty list is both stored and returned.
     */
    public static List<BaseMedia> clearAndRetureEmpty(){
        if (galleryMedias!=null){
            galleryMedias.clear();
            galleryMedias = null;
        }
        galleryMedias = new ArrayList<>();
        return galleryMedias;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the launch Intent. Its extra keys must match the ones onCreate and the launch code
     * read: "resType" chooses videos when it is "Video", "singe" chooses single mode, and
     * "nextActivity" is the Intent started once the choice is made.
     */
    public static class Builder {
        private final Context context;
        private final String resType;
        private final boolean singe;
        private final Intent nextActivity;

        public Builder(Context context, String resType, boolean singe, Intent nextActivity) {
            this.context = context;
            this.resType = resType;
            this.singe = singe;
            this.nextActivity = nextActivity;
        }

        public Intent build() {
            Intent intent = new Intent(context, MediaPickerActivity.class);
            intent.putExtra("resType", resType);
            intent.putExtra("singe", singe);
            intent.putExtra("nextActivity", nextActivity);
            return intent;
        }
    }
}
