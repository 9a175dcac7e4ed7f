/*
 * Immutable data for one guide page: a title plus three int resource ids, named for top text, a
 * GIF and bottom text. Getters expose them, and the title is returned as a CharSequence.
 */
package com.quanevex.screen.recorder.model;

public class GuideFragmentItem {

    private String title;
    private int tvResTop;
    private int gifResId;
    private int tvResBottom;

    public GuideFragmentItem(String title, int tvResTop, int gifResId, int tvResBottom) {
        this.title = title;
        this.tvResTop = tvResTop;
        this.gifResId = gifResId;
        this.tvResBottom = tvResBottom;
    }

    public int getTvResBottom() {
        return tvResBottom;
    }

    public int getTvResTop() {
        return tvResTop;
    }

    public int getGifResId() {
        return gifResId;
    }

    public CharSequence getTitle() {
        return title;
    }
}
