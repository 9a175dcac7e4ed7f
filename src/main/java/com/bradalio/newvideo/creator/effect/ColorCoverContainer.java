package com.bradalio.newvideo.creator.effect;

import com.bradalio.newvideo.creator.view.ColorCoverView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the coloured effect covers of the timeline while EffectView instances come and go, and
 * between the editor and its draft.
 */
public class ColorCoverContainer {

    private final List<ColorCoverView.Cover> covers = new ArrayList<>();

    /**
     * Copies the given covers in; with replace the old ones are dropped first. A copy is kept, so
     * clearing the cover view afterwards does not empty this container.
     */
    public void addCovers(List<ColorCoverView.Cover> list, boolean replace) {
        List<ColorCoverView.Cover> copy = list != null ? new ArrayList<>(list) : null;
        if (replace) {
            covers.clear();
        }
        if (copy != null) {
            covers.addAll(copy);
        }
    }

    public List<ColorCoverView.Cover> getCovers() {
        return covers;
    }
}
