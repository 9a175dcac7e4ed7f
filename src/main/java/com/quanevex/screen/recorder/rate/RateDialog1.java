/*
 * Shows a fixed-width, non-cancelable five-star rating dialog. When it is created, a hand hint
 * slides across while all five stars play a demo fade and pop; the hand then fades, and the stars
 * reset unless the user has already tapped one. Tapping a star lights the stars up to it and
 * reveals a single action button whose label decides the outcome: five stars opens the store
 * listing and marks the dialog never to show again, while fewer stars starts feedback through
 * Feed. All star pops share one Handler, and each action ends in a dismiss that is guarded against
 * a finishing or destroyed Activity.
 */
package com.quanevex.screen.recorder.rate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.utils.ScreenUtil;
import com.quanevex.screen.recorder.utils.UMEventUtils;

public class RateDialog1 extends Dialog implements View.OnClickListener {

    private static final String TAG = "RateDialog1";
    /**
     * Used to inflate the layout, read strings, start activities and check Activity state in
     * dismissThisDialog.
     */
    private Context mContext;
    private ImageView iv_star_1;
    private ImageView iv_star_2;
    private ImageView iv_star_3;
    private ImageView iv_star_4;
    private ImageView iv_star_5;
    private View iv_rate;
    private TextView txtRate;
    private View rateHand;
    private View rateArrowHead;

    protected RateDialog1(Context context) {
        super(context, R.style.dialog_theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View root = View.inflate(mContext, R.layout.dialog_rate, null);
        iv_star_1 = (ImageView) root.findViewById(R.id.iv_star_1);
        iv_star_1.setOnClickListener(this);
        iv_star_2 = (ImageView) root.findViewById(R.id.iv_star_2);
        iv_star_2.setOnClickListener(this);
        iv_star_3 = (ImageView) root.findViewById(R.id.iv_star_3);
        iv_star_3.setOnClickListener(this);
        iv_star_4 = (ImageView) root.findViewById(R.id.iv_star_4);
        iv_star_4.setOnClickListener(this);
        iv_star_5 = (ImageView) root.findViewById(R.id.iv_star_5);
        iv_star_5.setOnClickListener(this);
        // iv_rate and txtRate are both looked up with the id txt_rate, so the two fields refer to
        // one view; animTranslate checks its visibility, and the tip reset reads that visibility
        // to tell that a star was tapped.
        iv_rate = root.findViewById(R.id.txt_rate);
        iv_rate.setOnClickListener(this);
        root.findViewById(R.id.iv_rate_close).setOnClickListener(this);
        txtRate = (TextView) root.findViewById(R.id.txt_rate);
        rateHand = root.findViewById(R.id.rate_hand);
        rateArrowHead = root.findViewById(R.id.rate_arrow_head);
        setContentView(root);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = ScreenUtil.dp2px(mContext.getApplicationContext() , 270);
        window.setAttributes(params);
        // Back presses and outside touches do nothing, so within this class the dialog closes only
        // through the close button, the rate action or the feedback action.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        txtRate.setVisibility(View.GONE);

        // Posted to a later message on this thread's looper, so the tip animation starts only
        // after onCreate and setContentView have finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                performTipsAnim();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_rate:
                // The action follows the button's current label: stars one to four set it to the
                // feedback string and star five sets it to the rate string, so comparing the text
                // chooses between feedback and store rating.
                if (txtRate.getText().equals(mContext.getString(R.string.feedback))) {
                    UMEventUtils.pointItemEvent("Rate","Rate","fb");
                    goFeedback();
                } else {
                    UMEventUtils.pointItemEvent("Rate","Rate","rate");
                    goRate();
                }
                break;
            case R.id.iv_rate_close:
                dismissThisDialog();
                break;
            case R.id.iv_star_1:
                UMEventUtils.pointItemEvent("Rate","Rate","1s");
                txtRate.setText(R.string.feedback);
                // Called before txtRate is made visible, so the button slides in only on the first
                // star tap; later taps find it already visible and skip the slide.
                animTranslate(iv_rate);
                // Stars above the chosen one go back to rate_star_2; stars up to it receive
                // rate_star_1 from animScale when their pop runs.
                iv_star_2.setImageResource(R.drawable.rate_star_2);
                iv_star_3.setImageResource(R.drawable.rate_star_2);
                iv_star_4.setImageResource(R.drawable.rate_star_2);
                iv_star_5.setImageResource(R.drawable.rate_star_2);
                txtRate.setVisibility(View.VISIBLE);
                playAnim(1);
                break;
            case R.id.iv_star_2:
                UMEventUtils.pointItemEvent("Rate","Rate","2s");
                txtRate.setText(R.string.feedback);
                animTranslate(iv_rate);
                iv_star_3.setImageResource(R.drawable.rate_star_2);
                iv_star_4.setImageResource(R.drawable.rate_star_2);
                iv_star_5.setImageResource(R.drawable.rate_star_2);
                txtRate.setVisibility(View.VISIBLE);
                playAnim(2);
                break;
            case R.id.iv_star_3:
                UMEventUtils.pointItemEvent("Rate","Rate","3s");
                txtRate.setText(R.string.feedback);
                animTranslate(iv_rate);
                iv_star_4.setImageResource(R.drawable.rate_star_2);
                iv_star_5.setImageResource(R.drawable.rate_star_2);
                txtRate.setVisibility(View.VISIBLE);
                playAnim(3);
                break;
            case R.id.iv_star_4:
                UMEventUtils.pointItemEvent("Rate","Rate","4s");
                txtRate.setText(R.string.feedback);
                animTranslate(iv_rate);
                iv_star_5.setImageResource(R.drawable.rate_star_2);
                txtRate.setVisibility(View.VISIBLE);
                playAnim(4);
                break;
            case R.id.iv_star_5:
                UMEventUtils.pointItemEvent("Rate","Rate","5s");
                // No star is reset here, because playAnim(5) lights all five.
                txtRate.setText(R.string.rate);
                animTranslate(iv_rate);
                txtRate.setVisibility(View.VISIBLE);
                playAnim(5);
                break;
        }
    }

    /**
     * The finally block marks the dialog never to show again and dismisses it whether or not the
     * store opened; any exception, not only a missing store, produces the toast.
     */
    private void goRate() {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "No Play Store installed on device" ,Toast.LENGTH_SHORT).show();
        } finally {
            RateUtils1.setNotShowRateDialogForever(mContext);
            dismissThisDialog();
        }
    }

    /**
     * Dismiss is skipped while the owning Activity is finishing or, from API 17 where isDestroyed
     * exists, destroyed; a non-Activity context is dismissed directly.
     */
    private void dismissThisDialog() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return;
            }
            dismiss();
        } else {
            dismiss();
        }
    }

    /**
     * Errors from Feed.emailUs are only printed, and the dialog is dismissed either way.
     */
    private void goFeedback() {
        try {
            Feed feed = new Feed();
            feed.emailUs(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissThisDialog();
        }
    }

    /**
     * Bound to the looper of the constructing thread and shared by playAnim and the five pop
     * runnables, so a new tap can cancel pops that are still pending.
     */
    private Handler handler = new Handler();
    /**
     * Cancels pending pops and restores full alpha so that a tap during the animation starts over.
     * Example, index 3: star 1 fades out and back over 186 ms while stars 2 and 3 fade to zero,
     * then stars 1, 2 and 3 pop at 186, 248 and 310 ms, 62 ms apart. Any index other than 1 to 4
     * plays all five stars, ending with star 5 at 434 ms.
     */
    private void playAnim(int index) {
        handler.removeCallbacks(star1Scale);
        handler.removeCallbacks(star2Scale);
        handler.removeCallbacks(star3Scale);
        handler.removeCallbacks(star4Scale);
        handler.removeCallbacks(star5Scale);
        iv_star_1.setAlpha(1f);
        iv_star_2.setAlpha(1f);
        iv_star_3.setAlpha(1f);
        iv_star_4.setAlpha(1f);
        iv_star_5.setAlpha(1f);
        if (index == 1) {
            animAlpha(186, iv_star_1);
            handler.postDelayed(star1Scale, 186);
        } else if (index == 2) {
            animAlpha(186, iv_star_1, iv_star_2);
            handler.postDelayed(star1Scale, 186);
            handler.postDelayed(star2Scale, 248);
        } else if (index == 3) {
            animAlpha(186, iv_star_1, iv_star_2, iv_star_3);
            handler.postDelayed(star1Scale, 186);
            handler.postDelayed(star2Scale, 248);
            handler.postDelayed(star3Scale, 310);
        } else if (index == 4) {
            animAlpha(186, iv_star_1, iv_star_2, iv_star_3, iv_star_4);
            handler.postDelayed(star1Scale, 186);
            handler.postDelayed(star2Scale, 248);
            handler.postDelayed(star3Scale, 310);
            handler.postDelayed(star4Scale, 372);
        } else {
            animAlpha(186, iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5);
            handler.postDelayed(star1Scale, 186);
            handler.postDelayed(star2Scale, 248);
            handler.postDelayed(star3Scale, 310);
            handler.postDelayed(star4Scale, 372);
            handler.postDelayed(star5Scale, 434);
        }
    }

    /**
     * Each runnable pops one star for 248 ms; they are kept as fields so the same instances can be
     * passed to removeCallbacks.
     */
    private Runnable star1Scale = new Runnable() {
        @Override
        public void run() {
            animScale(iv_star_1, 248);
        }
    };

    private Runnable star2Scale = new Runnable() {
        @Override
        public void run() {
            animScale(iv_star_2, 248);
        }
    };

    private Runnable star3Scale = new Runnable() {
        @Override
        public void run() {
            animScale(iv_star_3, 248);
        }
    };

    private Runnable star4Scale = new Runnable() {
        @Override
        public void run() {
            animScale(iv_star_4, 248);
        }
    };

    private Runnable star5Scale = new Runnable() {
        @Override
        public void run() {
            animScale(iv_star_5, 248);
        }
    };


    /**
     * The hand slides 156 dp right over 687 ms while all five stars play. The last pop starts at
     * 434 ms and ends at 682 ms, before the slide ends. Afterwards the hand and arrow fade over
     * 300 ms, and unless a star has been chosen, the stars return to unlit so nothing looks
     * preselected.
     */
    private void performTipsAnim() {
        final TranslateAnimation translateAnimation = new TranslateAnimation(0,
                ScreenUtil.dp2px(getContext(), 156), 0, 0);
        translateAnimation.setDuration(687);
        // Keeps the hand at its end position until the alpha fade hides it.
        translateAnimation.setFillAfter(true);
        rateHand.setAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Posted rather than called inline, so playAnim(5) runs on a later message after
                // the slide has started.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playAnim(5);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(rateArrowHead, "alpha", 1f, 0f);
                animator.setDuration(300).start();
                ObjectAnimator animatorHand = ObjectAnimator.ofFloat(rateHand, "alpha", 1f, 0f);
                animatorHand.setDuration(300).start();

                // The 300 ms delay matches the fade, so the reset lands as the hand disappears; a
                // visible txtRate means a star was tapped during the demo, and that choice is
                // kept.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (txtRate.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        iv_star_1.setImageResource(R.drawable.rate_star_2);
                        iv_star_2.setImageResource(R.drawable.rate_star_2);
                        iv_star_3.setImageResource(R.drawable.rate_star_2);
                        iv_star_4.setImageResource(R.drawable.rate_star_2);
                        iv_star_5.setImageResource(R.drawable.rate_star_2);
                    }
                }, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        translateAnimation.start();
    }

    /**
     * Shows the view and slides it down into place, unless it is already visible.
     */
    private void animTranslate(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        // Starts one view-height above its final position, so a 48 px button slides from -48 to 0
        // over 300 ms; if the height is still 0, no movement is seen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0);
        animator.setDuration(300).start();
    }

    /**
     * Scales both axes 0.9 to 1.2 and back to 1, then switches the star to rate_star_1 and sets
     * alpha to 1, undoing the fade-out that animAlpha left on stars two to five.
     */
    private void animScale(ImageView view, long duration) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.2f, 1f);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(scaleX, scaleY);
        as.setDuration(duration).start();
        view.setImageResource(R.drawable.rate_star_1);
        view.setAlpha(1);
    }

    /**
     * The first star fades out and back to full, while every other star passed in fades to 0 and
     * stays hidden until its pop; with index 5, star 5 is invisible from 186 to 434 ms.
     */
    private void animAlpha(long duration, ImageView... views) {
        if (views == null || views.length == 0) {
            return;
        }
        for (ImageView item : views){
            if (item == iv_star_1){
                ObjectAnimator animator = ObjectAnimator.ofFloat(item, "alpha", 1f, 0f, 1f);
                animator.setDuration(duration).start();
                continue;
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(item, "alpha", 1f, 0f);
            animator.setDuration(duration).start();
        }
    }

}
