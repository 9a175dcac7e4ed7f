/*
 * Shows a five-star rating dialog. Five stars route the user to the store through
 * RateAgent2.showRate; one to four stars route to Feedback. On creation it bumps a show counter in
 * preferences and builds the view. After 500 ms a hand sweeps from star 1 to star 5 while all
 * stars light up, and at 1300 ms the stars reset unless the user has tapped one. Tapping a star
 * sets the rate or feedback mode and its label, hides the hand and replays the star animation up
 * to that star. Both outcomes of the rate button disable the dialog for good and dismiss it.
 */
package com.bradalio.newvideo.creator.rate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Arrays;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.MvPreferencesUtil;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class RateDialog2 extends Dialog implements View.OnClickListener {

    private static final String TAG = "RateDialog2";

    private Context mContext;
    /**
     * True means the rate button goes to the store, false means feedback. It starts true, matching
     * the five-star default.
     */
    private boolean rate = true;

    private View iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5;
    private View rateHand;
    private View rateHandArrow;
    private TextView iv_rate;
    private View mainBg;
    /**
     * Set by the first star tap. It stops the hand animation and the delayed star reset.
     */
    private boolean starTapped;
    /**
     * The highest star that should end up checked. animScale reads it when each delayed runnable
     * fires.
     */
    private int selected = 5;
    /**
     * The rate button casts mContext to Activity. Any other context throws inside the try blocks
     * there, and the finally clause still dismisses the dialog.
     */
    protected RateDialog2(Context context) {
        super(context, R.style.DialogTheme);

        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        SharedPreferences sp = mContext.getSharedPreferences(
                RateAgent2.RATE_ED_T,
                Context.MODE_PRIVATE);
        // The count is read and written under the same name for both file and key, and commit
        // writes it synchronously.
        int rate_times = sp.getInt(RateAgent2.RATE_ED_T, 0);
        mContext.getSharedPreferences(
                RateAgent2.RATE_ED_T,
                Context.MODE_PRIVATE)
                .edit()
                .putInt(RateAgent2.RATE_ED_T, ++rate_times)
                .commit();
    }

    private void init() {

        View view = View.inflate(mContext, R.layout.layout_rate_dialog, null);

        View iv_rate_close = view.findViewById(R.id.iv_rate_close);
        iv_rate_close.setOnClickListener(this);
        iv_star_1 = view.findViewById(R.id.iv_star_1);
        iv_star_1.setOnClickListener(this);
        iv_star_2 = view.findViewById(R.id.iv_star_2);
        iv_star_2.setOnClickListener(this);
        iv_star_3 = view.findViewById(R.id.iv_star_3);
        iv_star_3.setOnClickListener(this);
        iv_star_4 = view.findViewById(R.id.iv_star_4);
        iv_star_4.setOnClickListener(this);
        iv_star_5 = view.findViewById(R.id.iv_star_5);
        iv_star_5.setOnClickListener(this);
        iv_rate = (TextView) view.findViewById(R.id.rate_btn);
        iv_rate.setOnClickListener(this);
        mainBg = view.findViewById(R.id.main_bg);
        rateHand = view.findViewById(R.id.rate_hand);
        rateHandArrow = view.findViewById(R.id.rate_hand_arrow);

        // The window attributes below are set after setContentView, on the dialog's own window.
        setContentView(view);
        // 折叠星星的动画
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                playIndicateAni();
            }
        }, 500);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //设置背景昏暗度
        params.dimAmount = 0.8f;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        //设置点击空白区域不关闭对话框
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void playIndicateAni() {
        // Skips entirely if the user tapped a star before the 500 ms delay ran out.
        if (starTapped || iv_star_1 == null || iv_star_5 == null || rateHand == null || rateHandArrow == null) {
            return;
        }
        rateHand.setVisibility(View.VISIBLE);

        final int frameTime = 687;
        // These are the centres of stars 1 and 5 in parent coordinates. The hand's X moves between
        // them over 687 ms while playAnim(5) lights all five stars.
        int start = iv_star_1.getLeft() + iv_star_1.getWidth()/2;
        int end = iv_star_5.getLeft() + iv_star_5.getWidth()/2;
        playAnim(5);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rateHand, "X", start,end).setDuration(frameTime);
        objectAnimator.start();
        // 折叠动画
        iv_star_1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (starTapped) {
                    return;
                }
                iv_star_1.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
                iv_star_2.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
                iv_star_3.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
                iv_star_4.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
                iv_star_5.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            }
        }, 1300);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Star n unchecks the stars above n and leaves stars 1 to n for animScale to check. Only
        // star 5 sets rate and the rate label.
        if (id == R.id.iv_rate_close) {
            dismiss();
        } else if (id == R.id.iv_star_1) {
            iv_star_2.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            iv_star_3.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            iv_star_4.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            iv_star_5.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            rate = false;
            iv_rate.setText(mContext.getResources().getString(R.string.feed_us));
            checkRateButton();
            playAnim(1);
        } else if (id == R.id.iv_star_2) {
            iv_star_3.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            iv_star_4.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            iv_star_5.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            rate = false;
            iv_rate.setText(mContext.getResources().getString(R.string.feed_us));
            checkRateButton();
            playAnim(2);
        } else if (id == R.id.iv_star_3) {
            iv_star_4.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            iv_star_5.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            rate = false;
            iv_rate.setText(mContext.getResources().getString(R.string.feed_us));
            checkRateButton();
            playAnim(3);
        } else if (id == R.id.iv_star_4) {
            iv_star_5.setBackgroundResource(R.mipmap.rate_dialog_star_unchecked);
            rate = false;
            iv_rate.setText(mContext.getResources().getString(R.string.feed_us));
            checkRateButton();
            playAnim(4);
        } else if (id == R.id.iv_star_5) {
            rate = true;
            iv_rate.setText(mContext.getResources().getString(R.string.rate_us));
            checkRateButton();
            playAnim(5);
        } else if (id == R.id.rate_btn) {
            // Each branch logs its event and saves the is_rate_this_time flag. Its finally clause
            // disables the dialog and dismisses it even if the store or feedback call throws.
            if (rate) {
                try {
                    PointEventUtil.pointItemEvent(this.getContext(),"CommonRate","rateDialog","rate");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    RateAgent2.showRate((Activity) mContext);
                    MvPreferencesUtil.save(mContext.getApplicationContext(), "is_rate_this_time", "key", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    RateUtils2.setNotShowRateDialogForever(mContext);
                    dismiss();
                }
            } else {
                try {
                    PointEventUtil.pointItemEvent(this.getContext(),"CommonRate","rateDialog","feedback");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    MvPreferencesUtil.save(mContext.getApplicationContext(), "is_rate_this_time", "key", "1");
                    Feedback fb = new Feedback((Activity) mContext);
                    fb.startFeedback();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    RateUtils2.setNotShowRateDialogForever(mContext);
                    dismiss();
                }
            }
        }
    }

    private void checkRateButton() {
        // On the first tap, a hidden rate button is revealed and the background height is set to
        // 200 dp.
        if (this.iv_rate != null && iv_rate.getVisibility() == View.GONE) {
            iv_rate.setVisibility(View.VISIBLE);
            // 调整背景图高度
            if (mainBg != null) {
                ViewGroup.LayoutParams layoutParams = mainBg.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = (int) ScreenInfoUtil.dp2px(mainBg.getContext(), 200);
                }
            }
        }
        starTapped = true;
        // 隐藏手势动画
        if (rateHand != null && rateHand.getVisibility() == View.VISIBLE) {
            rateHand.setVisibility(View.GONE);
        }
        if (rateHandArrow != null && rateHandArrow.getVisibility() == View.VISIBLE) {
            rateHandArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the dialog; the scale runnables run there.
     */
    private Handler handler = new Handler();

    /**
     * animTime is 186 ms, and the scale runnables start 62 ms apart: 186, 248, 310 (186 × 1.6667),
     * 372 and 434 ms. Earlier posts are not removed, so runnables from a previous tap can still
     * fire.
     */
    private void playAnim(int select) {
        long animTime = 62 * 3;
        selected = select;
        if (select == 1) {
            animAlpha(animTime, iv_star_1);
            handler.postDelayed(star1Scale, animTime);
        } else if(select == 2) {
            animAlpha(animTime, iv_star_1, iv_star_2);
            handler.postDelayed(star1Scale, animTime);
            handler.postDelayed(star2Scale, animTime * 4 / 3);
        } else if(select == 3) {
            animAlpha(animTime, iv_star_1, iv_star_2, iv_star_3);
            handler.postDelayed(star1Scale, animTime);
            handler.postDelayed(star2Scale, animTime * 4 / 3);
            handler.postDelayed(star3Scale, (long) (animTime * 1.6667));
        } else if(select == 4) {
            animAlpha(animTime, iv_star_1, iv_star_2, iv_star_3, iv_star_4);
            handler.postDelayed(star1Scale, animTime);
            handler.postDelayed(star2Scale, animTime * 4 / 3);
            handler.postDelayed(star3Scale, (long) (animTime * 1.6667));
            handler.postDelayed(star4Scale, animTime * 2);
        } else {
            animAlpha(animTime, iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5);
            handler.postDelayed(star1Scale, animTime);
            handler.postDelayed(star2Scale, animTime * 4 / 3);
            handler.postDelayed(star3Scale, (long) (animTime * 1.6667));
            handler.postDelayed(star4Scale, animTime * 2);
            handler.postDelayed(star5Scale, animTime * 7 / 3);
        }
    }

    /**
     * Each scale runnable runs for 248 ms.
     */
    private Runnable star1Scale = new Runnable() {
        @Override
        public void run() {
            animScale(iv_star_1, 4 * 62);
        }
    };

    private Runnable star2Scale = new Runnable() {
        @Override
        public void run() {
            animScale(iv_star_2, 4 * 62);
        }
    };

    private Runnable star3Scale = new Runnable() {
        @Override
        public void run() {
            animScale(iv_star_3, 4 * 62);
        }
    };

    private Runnable star4Scale = new Runnable() {
        @Override
        public void run() {
            animScale(iv_star_4, 4 * 62);
        }
    };

    private Runnable star5Scale = new Runnable() {
        @Override
        public void run() {
            animScale(iv_star_5, 4 * 62);
        }
    };

    private void animScale(View v, long animTime) {
        // Maps star 1 to 5 onto indices 1 to 5.
        int index = Arrays.asList(iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5).indexOf(v) + 1;
        // Handles stale runnables. If a playAnim(5) runnable for star 4 fires after the user
        // picked 2 stars, index 4 is above 2, so only its alpha is restored and it stays
        // unchecked.
        if (index > selected) {
            v.setAlpha(1f);
            return;
        }
        // Pulses the star from 0.9 to 1.2 and back to 1, switches it to the checked image, and
        // restores its alpha after the fade.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX", 0.9F, 1.2F, 1F);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY", 0.9F, 1.2F, 1F);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY);
        set.setDuration(animTime);
        set.start();
        v.setBackgroundResource(R.mipmap.rate_dialog_star_checked);
        v.setAlpha(1f);
    }

    /**
     * alpha动画
     * @param animTime 执行一次alpha的时间
     */
    private void animAlpha(long animTime, View... views) {
        // Star 1 fades out and back in. Every other star fades to 0 and stays hidden until its
        // scale runnable sets the alpha back to 1.
        if (views == null || views.length == 0) {
            return;
        }
        for (View v : views) {
            if (v == iv_star_1) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 1F, 0F, 1F).setDuration(animTime);
                objectAnimator.start();
            } else {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 1F, 0F).setDuration(animTime);
                objectAnimator.start();
            }
        }
    }
}
