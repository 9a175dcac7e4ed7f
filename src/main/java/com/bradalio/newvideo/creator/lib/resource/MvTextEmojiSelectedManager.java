package com.bradalio.newvideo.creator.lib.resource;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which emoji was chosen in each emoji group of the text editor (group key to emoji value),
 * shared by the whole app.
 */
public class MvTextEmojiSelectedManager {

    private static MvTextEmojiSelectedManager instance;

    private final Map<Integer, Integer> selected = new LinkedHashMap<>();

    private MvTextEmojiSelectedManager() {
    }

    public static synchronized MvTextEmojiSelectedManager getInstance() {
        if (instance == null) {
            instance = new MvTextEmojiSelectedManager();
        }
        return instance;
    }

    public void addSelectedTextEmoji(int key, int value) {
        selected.put(key, value);
    }

    public Map<Integer, Integer> getTextEmojiSelectedList() {
        return selected;
    }
}
