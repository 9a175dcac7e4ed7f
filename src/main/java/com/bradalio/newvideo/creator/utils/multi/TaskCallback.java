package com.bradalio.newvideo.creator.utils.multi;

/**
 * Listener of one download. The tag holds the key of the task it listens to.
 */
public abstract class TaskCallback {

    private Object tag;

    public abstract void progress(int current, int total);

    public abstract void down();

    public abstract void failed();

    public abstract void start();

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
