package com.quanevex.screen.recorder.rate;

import android.app.Activity;
import android.content.Context;

import com.bradalio.newvideo.creator.rate.Feedback;

/**
 * The recorder's feedback entry: the same feedback mail as the editor's Feedback. The rate dialog
 * that calls it sits on an Activity.
 */
public class Feed {

    public void emailUs(Context context) {
        new Feedback((Activity) context).startFeedback();
    }
}
