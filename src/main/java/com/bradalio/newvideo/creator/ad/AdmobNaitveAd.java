/*
 * A FrameLayout that loads one AdMob unified native ad for the unit id in mOid and shows it. When
 * the ad arrives, its headline, body, call-to-action and icon are bound into a pre-inflated
 * UnifiedNativeAdView, which is then added as this view's only child. initView inflates the
 * layouts at construction, and loadNativeAd starts the request. The loaded callback replaces any
 * older ad, fills the view, then showAdmobNativeAd attaches it the first time. dispose releases
 * the ad objects and bitmaps.
 */
package com.bradalio.newvideo.creator.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class AdmobNaitveAd extends FrameLayout{
    private static final String TAG = "AdmobNaitveDownloadAd";
    /**
     * Set to adView when an ad loads; showAdmobNativeAd treats null as "no ad yet" and returns
     * early.
     */
    private UnifiedNativeAdView admobNativeAd;
    /**
     * The ad currently bound to the view; a newer one replaces it and the old one is destroyed.
     */
    private UnifiedNativeAd mNativeAd;

    /**
     * Sent as the ad unit id unless setOid or the oid constructor changes it before loadNativeAd.
     */
    private String mOid = "download_native";
    /**
     * Becomes true when the ad view is first attached and is never reset.
     */
    private boolean isSuccess = false;

    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private View adTag;
    private Context mContext;
    private Bitmap iconBitmap, creativeBitmap;
    private RelativeLayout bigADLayout;
    private Handler handler = new Handler();
    private TextView btnView;
    private ImageView bigImgView;
    /**
     * Recomputed by reloadImageSize from the screen width; 320 until then.
     */
    private int screenWidthDp = 320;
    private ViewGroup fb_image;
    /**
     * Inflated without a parent in initView and kept detached until an ad loads.
     */
    private UnifiedNativeAdView adView;

    public AdmobNaitveAd(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public AdmobNaitveAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public AdmobNaitveAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * initView does not read mOid, so setting it first or last makes no difference.
     */
    public AdmobNaitveAd(Context context, String oid) {
        super(context);
        mContext = context;
        setOid(oid);
        initView();

    }

    /**
     * initView
     */
    private void initView() {
        // Inflates the container layout into this view, then inflates the ad card separately with
        // a null parent so it can be added later with its own layout params.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_admob_layout, this, true);

        adView = (UnifiedNativeAdView) inflater.inflate(R.layout.view_download_common_native_am, null);

        // These lookups run on adView, not on the container, so they find the ad card's children.
        bigADLayout = adView.findViewById(R.id.big_ad);
        titleView = adView.findViewById(R.id.card_name);
        iconView = adView.findViewById(R.id.card_icon);
        descView = adView.findViewById(R.id.card__des);
        bigImgView = adView.findViewById(R.id.card_image);
        adTag = adView.findViewById(R.id.card_label);
    }

    public void reloadImageSize() {
        // Computes screenWidthDp from the screen width in pixels and reapplies fb_image's current
        // layout params.
        fb_image = adView.findViewById(R.id.fb_image);
        screenWidthDp = (int) ScreenInfoUtil.px2dp(getContext(), ScreenInfoUtil.screenWidth(mContext));
        ViewGroup.LayoutParams layoutParams = fb_image.getLayoutParams();
        fb_image.setLayoutParams(layoutParams);
    }

    /**
     * Takes effect on the next loadNativeAd; a request already started keeps the old id.
     */
    public void setOid(String oid) {
        mOid = oid;
    }

 
    /**
     * loadNativeAd
     */
    public void loadNativeAd() {
        Log.d(TAG, " load");

        // A new loader is built on each call, so repeated calls issue fresh requests that can
        // deliver several ads into the same view.
        AdLoader.Builder builder = new AdLoader.Builder(mContext, mOid);
        Log.d(TAG, "load pid=" + mOid);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override

            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Log.d(TAG, "loaded");
                try {
                    LayoutInflater flater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    admobNativeAd = adView;
                    // An earlier ad is destroyed before it is replaced, but the same object
                    // delivered twice is kept.
                    if (mNativeAd != null && mNativeAd != unifiedNativeAd) {
                        mNativeAd.destroy();
                    }
                    mNativeAd = unifiedNativeAd;
                    // The view is filled before it is attached; on later loads showAdmobNativeAd
                    // skips re-adding, and the already attached view is simply rebound.
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    showAdmobNativeAd();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // Video creatives in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override

            public void onAdFailedToLoad(int errorCode) {


                // A failure is only logged; isSuccess stays false and no retry is made.
                Log.d(TAG, "load fail code=" + errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    public void loadAd() {
        loadNativeAd();
    }

    public void showAd() {
        setVisibility(View.VISIBLE);
    }

    public void hideAd() {
        // INVISIBLE keeps the ad's layout space, unlike GONE.
        setVisibility(View.INVISIBLE);
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public void setBigImageLightShow(boolean isShow) {

    }

    public void startLightTranslateAnimation() {

    }

    public void dispose() {
        // Errors while destroying are swallowed so the bitmap cleanup below still runs; clearing
        // mNativeAd stops a later load from destroying it again.
        try {
            if (admobNativeAd != null) {
                admobNativeAd.destroy();
            }
            if (mNativeAd != null) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
        } catch (Throwable ex) {
        }
        iconView.setImageBitmap(null);
        bigImgView.setImageBitmap(null);

        // Each bitmap is recycled only if present and not yet recycled, then cleared, so a second
        // dispose does nothing.
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }

        if (creativeBitmap != null && !creativeBitmap.isRecycled()) {
            creativeBitmap.recycle();
            creativeBitmap = null;
        }

    }

    public boolean getIsShow() {
        // Reflects only this view's visibility, not whether an ad has loaded; that is
        // getIsSuccess.
        return (getVisibility() == View.VISIBLE);
    }

    private void showAdmobNativeAd() {

        try {
            if (admobNativeAd == null) {
                return;
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // isAdd makes sure the ad view is attached only once; removeAllViews first drops the
            // container layout inflated in initView, then the card is added at full width and
            // wrap-content height.
            if (!isAdd) {
                this.removeAllViews();
                addView(admobNativeAd, params);
                admobNativeAd.setVisibility(VISIBLE);
                admobNativeAd.invalidate();
                isAdd = true;

                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Guards showAdmobNativeAd and stays true after dispose.
     */
    boolean isAdd =false;

    /**
     * Binds an app-install ad: the MediaView is used when the video controller reports video
     * content; otherwise the first entry of getImages() goes into card_image.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();


        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.card_name));
        adView.setBodyView(adView.findViewById(R.id.card__des));

        adView.setCallToActionView(adView.findViewById(R.id.card_btn));
        adView.setIconView(adView.findViewById(R.id.card_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mMediaView = (MediaView) adView.findViewById(R.id.am_media);
        ImageView mImageView = (ImageView) adView.findViewById(R.id.card_image);

        if (vc.hasVideoContent()) {
            // Video content goes into the MediaView, otherwise the first image is shown.
            adView.setMediaView(mMediaView);
            mImageView.setVisibility(View.GONE);
            mMediaView.setVisibility(View.VISIBLE);
        } else {
            adView.setImageView(mImageView);
            mMediaView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);

            NativeAd.Image image = nativeAppInstallAd.getImages().get(0);
            mImageView.setImageDrawable(image.getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }


    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,UnifiedNativeAdView adView) {

        // For unified ads the media view is always registered and shown, and it carries the ad's
        // main media.
        MediaView mediaView = adView.findViewById(R.id.am_media);
        adView.setMediaView(mediaView);
        mediaView.setVisibility(VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.card_name));
        adView.setBodyView(adView.findViewById(R.id.card__des));
        adView.setCallToActionView(adView.findViewById(R.id.card_btn));
        adView.setIconView(adView.findViewById(R.id.card_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Optional assets: the body and call-to-action become INVISIBLE when null and keep their
        // space, while a missing icon becomes GONE.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Registers the ad with the view and the asset views assigned above, so it comes after all
        // the set*View calls.
        adView.setNativeAd(nativeAd);
    }

    public String getClassName() {
        // Returns the log tag.
        return TAG;
    }
}
