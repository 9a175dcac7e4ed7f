package com.bradalio.newvideo.creator.lib.text;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard opens.
 * This watches the visible part of the window and gives the content view that height while the
 * keyboard covers the rest, so the text editor stays above the keyboard.
 */
public class MvAndroidBug5497Workaround {

    private final FrameLayout content;
    private int lastVisibleHeight;

    private MvAndroidBug5497Workaround(Activity activity) {
        content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    public static void assistActivity(Activity activity) {
        new MvAndroidBug5497Workaround(activity);
    }

    private void resizeContent() {
        View child = content.getChildAt(0);
        if (child == null) {
            return;
        }
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.bottom;
        if (visibleHeight <= 0 || visibleHeight == lastVisibleHeight) {
            return;
        }
        lastVisibleHeight = visibleHeight;
        int fullHeight = child.getRootView().getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (fullHeight - visibleHeight > fullHeight / 4) {
            // keyboard shown: the content ends where the keyboard starts
            int[] location = new int[2];
            content.getLocationInWindow(location);
            params.height = visibleHeight - location[1];
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
    }
}
