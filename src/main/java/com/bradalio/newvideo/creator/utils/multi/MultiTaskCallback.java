/*
 * Wraps a TaskCallback and forwards task events to it only when its tag is a String equal to the
 * task's key, so a callback re-tagged for another file ignores older events. down and failed clear
 * the reference, making the end event the last one delivered; later calls do nothing. Every method
 * locks on the class object, so wrappers of different tasks also run one at a time.
 */
package com.bradalio.newvideo.creator.utils.multi;

import android.text.TextUtils;

public class MultiTaskCallback {
    private TaskCallback callback;

    public MultiTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void progress(MultipleTaskUtil.MultiTask task, int current, int total) {
        synchronized (MultiTaskCallback.class) {
            if (callback != null && callback.getTag() instanceof String) {
                // A task whose key differs from the tag is dropped, as is any event when the tag
                // was never set.
                if (TextUtils.equals(task.getTaskKey(), (String) callback.getTag())) {
                    callback.progress(current, total);
                }
            }
        }
    }

    public void down(MultipleTaskUtil.MultiTask task) {
        synchronized (MultiTaskCallback.class) {
            if (callback != null && callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) callback.getTag())) {
                    callback.down();
                    callback = null;
                }
            }
        }
    }

    public void failed(MultipleTaskUtil.MultiTask task) {
        synchronized (MultiTaskCallback.class) {
            if (callback != null && callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) callback.getTag())) {
                    callback.failed();
                    callback = null;
                }
            }
        }
    }


    public void start(MultipleTaskUtil.MultiTask task) {
        synchronized (MultiTaskCallback.class) {
            if (callback != null && callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) callback.getTag())) {
                    callback.start();
                }
            }
        }
    }
}
