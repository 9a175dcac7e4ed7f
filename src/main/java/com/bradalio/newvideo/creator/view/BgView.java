/*
 * Panel listing background colours horizontally through BgAdapter and reporting each pick to an
 * IListener at once. Cancel reports the initial colour again to undo the picks, then removes the
 * view; confirm only removes it. Both paths go through dispose, which tells the listener the view
 * is gone.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.BgAdapter;

public class BgView extends FrameLayout implements BgAdapter.BgListener {
    private BgAdapter bgAdapter;
    private IListener listener;
    /**
     * Zero means no starting colour; only the constructor taking an int sets it, the attribute
     * constructors leave it zero.
     */
    private int initColor = 0;
    private RecyclerView recyclerView;

    public BgView(Context context, int initColor) {
        super(context);
        this.initColor = initColor;
        init(context);
    }

    public BgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_bg_view, this, true);
        recyclerView = findViewById(R.id.scale_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(bgAdapter = new BgAdapter(initColor)
                .setListener(this));
        // The listener is usually set after construction, so these lambdas read it when clicked,
        // not when created.
        findViewById(R.id.scale_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.bgViewItem(initColor);
            }
            dispose();
        });
        findViewById(R.id.scale_sure).setOnClickListener(v -> dispose());
        // The scroll is posted so it runs after layout, and only when a starting colour was given.
        if (initColor != 0) {
            int position = bgAdapter.getSelectP();
            recyclerView.post(() -> recyclerView.scrollToPosition(position));
        }
    }

    public void dispose() {
        // Removing from the parent before notifying means bgViewGone runs with the view already
        // detached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.bgViewGone();
        }
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    @Override
    public void onColorSelect(int color) {
        if (listener != null) {
            listener.bgViewItem(color);
        }
    }

    public interface IListener {
        void bgViewItem(int color);

        void bgViewGone();
    }
}
