/*
 * Shows a saved image for sharing, with tap-to-enlarge, share buttons, an optional native ad and
 * confirm dialogs before leaving. onCreate checks the image path from the intent, turns the file
 * into a Uri for sharing, and wires listeners. A layout listener on the preview works out the zoom
 * scale and pivot and only then attaches the zoom click listeners. The scale, pivot and mask view
 * state are shared by those listeners and by onKeyDown. Leaving by back or home always goes
 * through an AppDialog whose confirm callback logs an event before finishing.
 */
package com.video.editor.effect.cut.save;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.blankj.utilcode.util.ScreenUtils;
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

public class ImageShareActivity extends BaseActivity {
    /**
     * Set once in onCreate from the checked file; every share intent sends it as the stream.
     */
    private Uri bitmapUri;
    /**
     * Visible only while the preview is enlarged; it catches the tap that shrinks the preview
     * back, and onKeyDown reads its visibility.
     */
    private View touchEventMaskView;
    private ImageView ivShareBigBmpPreview;
    /**
     * Zoom factor and pivot from the latest non-empty layout; they stay unset until the first
     * layout with non-zero size.
     */
    private float scale;
    private float[] pivot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_share);
        gEvent("share");


        // A missing or empty path, or a path whose file is gone, shows an error toast and finishes
        // before any view is wired.
        String path = getIntent().getStringExtra("ShareBmpPath");//shareImagePath
        if (path == null || path.isEmpty()) {
            ToastUtils.showShort(R.string.tips_share_error);
            ImageShareActivity.this.finish();
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showShort(R.string.tips_share_error);
            finish();
            return;
        }
        bitmapUri = UriUtils.file2Uri(file);

        ImageView imageView = findViewById(R.id.imageView);
        ivShareBigBmpPreview = findViewById(R.id.iv_share_big_bmp_preview);
        touchEventMaskView = findViewById(R.id.touch_event_mask_view);
        Glide.with(this).load(path).into(ivShareBigBmpPreview);

        // Runs on every layout of the preview, keeping imageView the same size as the preview and
        // recomputing the zoom that fits the preview to the screen.
        ivShareBigBmpPreview.addOnLayoutChangeListener(((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int w = right - left;
            int h = bottom - top;
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            imageView.setLayoutParams(layoutParams);
            // A zero size would divide by zero in the scale, so the zoom click listeners are only
            // attached after a real layout.
            if (w == 0 || h == 0) {
                return;
            }

            float screenWidth = (float) ScreenUtils.getScreenWidth();
            float screenHeight = (float) ScreenUtils.getScreenHeight();
            // The smaller ratio keeps the whole image on screen; for example, a 540x540 view on a
            // 1080x1920 screen gives min(2, 3.56) = 2.
            scale = Math.min((screenWidth / (float) w), (screenHeight / (float) h));

            int[] needScaleViewOffsetArr = new int[2];
            ivShareBigBmpPreview.getLocationOnScreen(needScaleViewOffsetArr);
            // Offset, in the view's own coordinates, at which the scaled view's left and top edges
            // must land to be centred on screen. Example: a view at screen x 270 with scale 2
            // gives (1080 - 1080) * 0.5 - 270 = -270.
            float deltaFromX = (screenWidth - scale * (float) w) * 0.5f - needScaleViewOffsetArr[0];
            float deltaFromY = (screenHeight - scale * (float) h) * 0.5f - needScaleViewOffsetArr[1];
            pivot = getScalePivot(new float[]{0, 0}, new float[]{deltaFromX, deltaFromY}, scale);
            ivShareBigBmpPreview.setOnClickListener(v1 -> startScaleAnimation(scale, pivot, true));
            touchEventMaskView.setOnClickListener(v1 -> startScaleAnimation(scale, pivot, false));
        }));

        findViewById(R.id.share_back).setOnClickListener(view -> onBackImp());
        findViewById(R.id.share_home_v).setOnClickListener(view -> backToHome());
        initShare();
        initNative();
    }

    /**
     * Solves s * pivot + p * (1 - s) = delta for p, the pivot that moves the given point to the
     * wanted offset under a scale of s. Continuing the example, p = (-270 - 0) / (1 - 2) = 270,
     * and 270 + 2 * (0 - 270) = -270 as required. A scale of 1 would divide by zero, so it returns
     * (0, 0) instead.
     */
    private float[] getScalePivot(float[] pivot, float[] deltaOffset, float scale) {
        if (scale == 1f) {
            return new float[2];
        }
        float targetPivotX = (deltaOffset[0] - pivot[0] * scale) / (1 - scale);
        float targetPivotY = (deltaOffset[1] - pivot[1] * scale) / (1 - scale);
        return new float[]{targetPivotX, targetPivotY};
    }

    /**
     * With isSuperSize it enlarges from 1 to targetScale and shows the mask. Otherwise it shrinks
     * from targetScale back to 1 and hides the mask.
     */
    private void startScaleAnimation(float targetScale, float[] curPivot, boolean isSuperSize) {
        float fromScale;
        float toScale;
        if (isSuperSize) {
            fromScale = 1f;
        } else {
            fromScale = targetScale;
        }
        if (isSuperSize) {
            toScale = targetScale;
        } else {
            toScale = 1f;
        }
        touchEventMaskView.setVisibility(isSuperSize ? View.VISIBLE : View.GONE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                fromScale,
                toScale,
                fromScale,
                toScale,
                curPivot[0],
                curPivot[1]);
        scaleAnimation.setDuration(300);
        // Keeps the end transform after the 300 ms run, so the enlarged preview stays enlarged
        // until the next animation.
        scaleAnimation.setFillAfter(true);
        ivShareBigBmpPreview.startAnimation(scaleAnimation);
    }

    private void initNative() {
        AdmobNaitveAd naitveAd = findViewById(R.id.native_ad);
        String nativeAdOid = AdConstant.getShareNativeAd();
        // The ad view stays as the layout leaves it unless the flag is on, the ad id is non-empty
        // and the view exists.
        if (AdConstant.showShareNativeAd() && !TextUtils.isEmpty(nativeAdOid) && naitveAd != null) {
            naitveAd.setVisibility(View.VISIBLE);
            naitveAd.setOid(nativeAdOid);
            naitveAd.loadNativeAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void backToHome() {
        AppDialog appDialog = new AppDialog(() -> {
            gEvent("home");
            Application app = getApplication();
            IShareNeed iHome = null;
            if (app instanceof VideoApplication) {
                VideoApplication videoApplication = (VideoApplication) app;
                iHome = videoApplication.getiHome();
            }
            // Uses the home activity from the application's IShareNeed when there is one,
            // otherwise HomeActivity. CLEAR_TOP returns to an existing instance instead of
            // stacking a new one.
            Intent toHome = new Intent(ImageShareActivity.this, iHome != null ? iHome.getHomeActivity() : HomeActivity.class);
            toHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            toHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(toHome);
            finish();
        }, this, "Saving, are you sure to return to the homepage?");
        appDialog.show();
    }

    /**
     * Every button goes through shareToInstagram with its target package; "more" passes null so no
     * package is set.
     */
    private void initShare() {
        findViewById(R.id.btn_share_instagram).setOnClickListener(view -> shareToInstagram(OtherAppPackages2.instagramPackage));
        findViewById(R.id.btn_share_facebook).setOnClickListener(view -> shareToInstagram(OtherAppPackages2.facebookPackage));
        findViewById(R.id.btn_share_twitter).setOnClickListener(view -> shareToInstagram(OtherAppPackages2.twitterPackage));
        findViewById(R.id.btn_share_youtube).setOnClickListener(view -> shareToInstagram(OtherAppPackages2.youtubePackage));
        findViewById(R.id.btn_share_more).setOnClickListener(view -> shareToInstagram(null));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the preview is enlarged, back only shrinks it. Otherwise back asks for
            // confirmation, and the key is consumed in both cases.
            if (touchEventMaskView.isShown()) {
                startScaleAnimation(scale, pivot, false);
                return true;
            }
            onBackImp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBackImp() {
        AppDialog appDialog = new AppDialog(() -> {
            gEvent("back");
            finish();
        }, ImageShareActivity.this, "Saving,are you sure to back?");
        appDialog.show();
    }

    /**
     * Analytics failures are caught and printed so they never stop navigation or the dialogs.
     */
    private void gEvent(String event) {
        try {
            PointEventUtil.pointItemEvent(this, "CommonRate", "Share2EditOrHome", event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareToInstagram(String packageName) {
        try {
            if (bitmapUri == null) {
                ToastUtils.showLong(getString(R.string.warning_no_image));
                return;
            }
            // A named target that is not installed gets a toast instead of an intent. With a null
            // package the system picks the receiving app.
            if (packageName != null && !OtherApp.isInstalled(this, packageName)) {
                ToastUtils.showLong(getString(R.string.warning_no_installed));
                return;
            }
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("image/*");
            shareIntent.putExtra("android.intent.extra.STREAM", bitmapUri);
            shareIntent.putExtra("android.intent.extra.TITLE", "share" + "ig");
            shareIntent.putExtra("android.intent.extra.TEXT", "#" + getString(R.string.app_name));
            if (packageName != null) {
                shareIntent.setPackage(packageName);
            }
            startActivity(shareIntent);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(R.string.tips_share_error);
        }
    }

}
