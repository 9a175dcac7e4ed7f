/*
 * Shows a saved image passed in by file path, lets the user enlarge it, and shares it to a chosen
 * app or to any app that accepts images. onCreate validates the path and turns the file into the
 * Uri used for every share. It loads the file with Glide into both a thumbnail and a large
 * preview, then wires the buttons. Tapping the thumbnail shows the preview and a mask view, and
 * tapping either hides them. Back and Home both ask for confirmation in an AppDialog, and each
 * action is logged as an analytics event.
 */
package com.video.editor.effect.cut.save;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.IShareNeed;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.VideoApplication;
import com.bradalio.newvideo.creator.ad.AdConstant;
import com.bradalio.newvideo.creator.ad.AdmobNaitveAd;
import com.bradalio.newvideo.creator.utils.AppDialog;
import com.bradalio.newvideo.creator.utils.OtherApp;
import com.bradalio.newvideo.creator.utils.OtherAppPackages2;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

import java.io.File;

public class GifImageShareActivity extends BaseActivity {

    private Uri bitmapUri;
    private ImageView imageView;
    private ImageView ivShareBigBmpPreview;
    private View touchEventMaskView;
    private float scale;

    private float[] pivot;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_image_share);
        gEvent("share");

        // A missing, empty or nonexistent path shows an error toast and finishes the activity; the
        // early return stops the remaining setup from running.
        String bmpPath = getIntent().getStringExtra("ShareBmpPath");
        if (bmpPath == null || bmpPath.isEmpty()) {
            ToastUtils.showShort(R.string.tips_share_error);
            finish();
            return;
        }

        File file = new File(bmpPath);
        if (!file.exists()) {
            ToastUtils.showShort(R.string.tips_share_error);
            finish();
            return;
        }
        // Kept for shareToInstagram, which refuses to share while this is null.
        this.bitmapUri = UriUtils.file2Uri(file);
        imageView = findViewById(R.id.imageView);
        Glide.with(this).load(bmpPath).into(imageView);

        ivShareBigBmpPreview = findViewById(R.id.iv_share_big_bmp_preview);
        touchEventMaskView = findViewById(R.id.touch_event_mask_view);

        // The large preview is loaded now while still hidden, so tapping the thumbnail only has to
        // change visibility.
        Glide.with(this).load(bmpPath).into(ivShareBigBmpPreview);
        imageView.setOnClickListener(v -> {
            ivShareBigBmpPreview.setVisibility(View.VISIBLE);
            touchEventMaskView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        });
        ivShareBigBmpPreview.setOnClickListener(v -> {
            ivShareBigBmpPreview.setVisibility(View.GONE);
            touchEventMaskView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        });
        // Tapping the mask closes the preview exactly as tapping the preview itself does.
        touchEventMaskView.setOnClickListener(v -> {
            ivShareBigBmpPreview.setVisibility(View.GONE);
            touchEventMaskView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.share_back).setOnClickListener(v -> onBackImp());
        findViewById(R.id.share_home_v).setOnClickListener(v -> backToHome());
        initShare();
        initNative();


    }

    /**
     * Returns {0, 0} when scaleX is 1. Example: start x 100, dest x 150 and scaleX 2 give (150 -
     * 200) / (1 - 2) = 50, and scaling 100 about 50 by 2 lands on 150.
     */
    private float[] getScalePivot(float[] start, float[] dest, float scaleX) {
        float[] lastScalePivot = new float[2];
        if (scaleX != 1f) {
            // pivot about which scaling by scaleX moves start onto dest
            float pivotX = (dest[0] - start[0] * scaleX) / (1 - scaleX);
            float pivotY = (dest[1] - start[1] * scaleX) / (1 - scaleX);

            lastScalePivot[0] = pivotX;
            lastScalePivot[1] = pivotY;
        }
        return lastScalePivot;
    }

    /**
     * Animates the large preview about a pivot given in pixels. Scaling up goes from 1 to scale
     * and shows the mask; scaling down goes from scale to 1 and hides it. setFillAfter keeps the
     * final size after the 300 ms run instead of snapping back.
     */
    private void startScaleAnimation(float scale, float[] pivot, boolean isScaleUp) {
        float fromScale = scale;
        float toScale = 1;
        if (isScaleUp) {
            fromScale = 1;
            toScale = scale;
        }

        touchEventMaskView.setVisibility(isScaleUp ? View.VISIBLE : View.GONE);
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, pivot[0], pivot[1]);
        animation.setDuration(300);
        animation.setFillAfter(true);
        ivShareBigBmpPreview.startAnimation(animation);
    }

    /**
     * Shows the native ad only when share ads are enabled, an ad id exists and the layout is
     * present; otherwise the ad view keeps the visibility set in the layout.
     */
    private void initNative() {
        final AdmobNaitveAd layout = findViewById(R.id.native_ad);
        String oid = AdConstant.getShareNativeAd();
        if (!AdConstant.showShareNativeAd() || TextUtils.isEmpty(oid) || layout == null)
            return;
        layout.setVisibility(View.VISIBLE);
        layout.setOid(oid);
        layout.loadNativeAd();


    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * After the user confirms, opens the home screen. The home activity comes from the
     * application's IShareNeed when the application is a VideoApplication with one set; otherwise
     * HomeActivity is used. CLEAR_TOP with NEW_TASK clears any activities above an existing home
     * instance, and then this activity finishes.
     */
    private void backToHome() {
        AppDialog appDialog = new AppDialog(() -> {
            gEvent("home");
            Class<?> clazz;
            Application application = getApplication();
            IShareNeed iHome = null;
            if (application instanceof VideoApplication) {
                iHome = ((VideoApplication) application).getiHome();
            }
            if (iHome != null) {
                clazz = iHome.getHomeActivity();
            } else {
                clazz = HomeActivity.class;
            }
            Intent it = new Intent(GifImageShareActivity.this, clazz);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GifImageShareActivity.this.startActivity(it);
            GifImageShareActivity.this.finish();

        }, GifImageShareActivity.this, "Saving, are you sure to return to the homepage?");


        appDialog.show();

    }

    /**
     * Every button calls shareToInstagram. The brand buttons pass their app's package, and More
     * passes null so any app that accepts images can receive the share.
     */
    private void initShare() {
        findViewById(R.id.btn_share_instagram)
                .setOnClickListener(v -> shareToInstagram(OtherAppPackages2.instagramPackage));
        findViewById(R.id.btn_share_facebook)
                .setOnClickListener(v -> shareToInstagram(OtherAppPackages2.facebookPackage));
        findViewById(R.id.btn_share_twitter)
                .setOnClickListener(v -> shareToInstagram(OtherAppPackages2.twitterPackage));
        findViewById(R.id.btn_share_youtube)
                .setOnClickListener(v -> shareToInstagram(OtherAppPackages2.youtubePackage));
        findViewById(R.id.btn_share_more)
                .setOnClickListener(v -> shareToInstagram(null));
    }

    /**
     * Back first closes an open large preview and consumes the key. Otherwise it shows the confirm
     * dialog and also consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (touchEventMaskView.isShown()) {
                ivShareBigBmpPreview.setVisibility(View.GONE);
                touchEventMaskView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                return true;
            }
            onBackImp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The activity finishes only after the user confirms in the dialog; the key or button press
     * alone never finishes it.
     */
    private void onBackImp() {
        AppDialog appDialog = new AppDialog(() -> {
            gEvent("back");
            finish();
        }, GifImageShareActivity.this, "Saving,are you sure to back?");

        appDialog.show();

    }

    /**
     * An exception thrown while logging is caught and printed rather than ending the screen.
     */
    private void gEvent(String action) {
        try {
            PointEventUtil.pointItemEvent(this, "CommonRate", "Share2EditOrHome", action);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the stored image Uri in an ACTION_SEND image intent. With a package name, it first
     * checks that the app is installed and targets it directly; with null, no target is set. Any
     * exception while starting, such as no app handling the intent, is caught and shown as the
     * share error toast.
     */
    private void shareToInstagram(String packageName) {
        try {
            if (bitmapUri == null) {
                ToastUtils.showLong(getString(R.string.warning_no_image));
                return;
            }
            if (packageName != null) {
                if (!OtherApp.isInstalled(this, packageName)) {
                    ToastUtils.showLong(getString(R.string.warning_no_installed));
                    return;
                }
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, this.bitmapUri);
            shareIntent.putExtra(Intent.EXTRA_TITLE, "shareig");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#" + this.getString(R.string.app_name));
            if (packageName != null) {
                shareIntent.setPackage(packageName);
            }
            this.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(R.string.tips_share_error);
        }
    }

}
