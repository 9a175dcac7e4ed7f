/*
 * Shows a panel for picking a crop scale from a CropAdapter list and reports each pick to an
 * IListener immediately. Cancel re-sends the initial scale, when one was given, before closing.
 * Done only closes. An initScale of -1 means no initial scale, which is what the attrs
 * constructors leave.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.crop.CropAdapter;

public class FrameView extends FrameLayout implements CropAdapter.CropItemListener {
    private IListener listener;
    private RecyclerView recyclerView;
    /**
     * -1 means no initial scale: cancel sends nothing and no item is preselected.
     */
    private float initScale = -1;
    private CropAdapter cropAdapter;
    private View doneBtn;

    public FrameView(@NonNull Context context, float initScale) {
        super(context);
        // Must be set before init, which reads it to preselect and scroll.
        this.initScale = initScale;
        init(context);
    }

    public FrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A clickable panel consumes touches instead of letting them reach the views beneath it.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_bg_view, this, true);
        recyclerView = findViewById(R.id.scale_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        cropAdapter = new CropAdapter();
        cropAdapter.setListener(this);
        recyclerView.setAdapter(cropAdapter);

        findViewById(R.id.scale_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore the initial scale before closing
                if (listener != null && initScale != -1) {
                    listener.frameViewItem(initScale);
                }
                dispose();
            }
        });
        doneBtn = findViewById(R.id.scale_sure);
        doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispose();
            }
        });


        if (initScale != -1) {
            // The adapter takes the initial scale and returns the index to show; scrolling waits
            // until the list is laid out.
            int index = cropAdapter.isFreeAndSetInitial(initScale);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(index);
                }
            });
        }
    }

    /**
     * Both buttons and performDone close through here: the view is removed from its parent, then
     * frameViewGone is sent.
     */
    public void dispose() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (listener != null) {
            listener.frameViewGone();
        }
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCropItem(float scale) {
        if (listener != null) {
            listener.frameViewItem(scale);
        }
    }

    public interface IListener {
        void frameViewItem(float scale);

        void frameViewGone();
    }

    public void performDone() {
        // Runs the done button's click listener, the same path as a tap.
        doneBtn.performClick();
    }
}
