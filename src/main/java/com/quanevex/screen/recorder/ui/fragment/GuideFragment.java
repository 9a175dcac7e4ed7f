/*
 * Shows one guide page: optional top and bottom texts and an optional GIF, each given as a
 * resource id through newInstance's arguments. initView reads the ids, treating 0 as absent, sets
 * the texts, loads the GIF with Glide and keeps the resulting GifDrawable. Once loaded the GIF is
 * stopped, and it starts again when the fragment reaches ON_RESUME or when the image is tapped.
 * onDestroy detaches the lifecycle observer that initView registered.
 */
package com.quanevex.screen.recorder.ui.fragment;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseFragment;
import com.quanevex.screen.recorder.model.GuideFragmentItem;

public class GuideFragment extends BaseFragment {
    private int tvResTop;
    private int tvResBottom;
    private int gif;
    private ImageView imageView;
    private TextView textViewTop;
    private TextView textViewBottom;
    /**
     * Set only in Glide's ready callback and null until the GIF has loaded, so the observer and
     * the click listener both check for null first.
     */
    private GifDrawable gifDrawable;

    private LifecycleObserver imageObserver;

    public static GuideFragment newInstance(GuideFragmentItem item) {
        Bundle args = new Bundle();
        args.putInt("tvResTop", item.getTvResTop());
        args.putInt("tvResBottom", item.getTvResBottom());
        args.putInt("gif", item.getGifResId());
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide;
    }

    @Override
    protected void initData() {

    }
    @Override
    protected void initView() {
        imageView = (ImageView) rootView.findViewById(R.id.iv_guide);
        textViewTop = (TextView) rootView.findViewById(R.id.tv_guide_top);
        textViewBottom = (TextView) rootView.findViewById(R.id.tv_guide_bottom);
        // Missing arguments leave the ids at 0, and getInt also returns 0 for an absent key, so in
        // either case that part of the page is skipped.
        Bundle arguments = getArguments();
        if (arguments != null) {
            tvResTop = arguments.getInt("tvResTop");
            tvResBottom = arguments.getInt("tvResBottom");
            gif = arguments.getInt("gif");
        }
        if (tvResTop != 0) {
            textViewTop.setText(tvResTop);
        }
        if (tvResBottom != 0) {
            textViewBottom.setText(tvResBottom);
        }
        if (gif != 0) {
            // The null check keeps a repeated initView from adding a second observer to the same
            // lifecycle.
            if (imageObserver == null) {
                imageObserver = new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                        // An ON_RESUME that arrives before Glide has delivered the drawable is
                        // ignored; the GIF then waits for a tap or the next resume.
                        if (gifDrawable == null) {
                            return;
                        }
                        if (event == Lifecycle.Event.ON_RESUME) {
                            gifDrawable.start();
                        }
                    }
                };
                getLifecycle().addObserver(imageObserver);
            }
            Glide.with(mContext)
                    .asGif()
                    .load(gif)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The drawable is kept and stopped here. Returning false lets Glide go
                            // on and put it into imageView as usual.
                            gifDrawable = resource;
                            gifDrawable.setLoopCount(0);
                            gifDrawable.stop();
                            return false;
                        }
                    })
                    .into(imageView);
            // A tap restarts the GIF only when it is loaded and not already running.
            imageView.setOnClickListener(v -> {
                if (gifDrawable != null && !gifDrawable.isRunning()) {
                    gifDrawable.start();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field lets a later initView register a fresh observer.
        if (imageObserver != null) {
            getLifecycle().removeObserver(imageObserver);
            imageObserver = null;
        }
    }
}
