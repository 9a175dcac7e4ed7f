/*
 * Holds one sticker tab: its group name, a sort order, whether it comes from assets or online, and
 * its stickers in the order they were added.
 */
package com.bradalio.newvideo.creator.element;

import android.content.Context;

import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of stickers, from the assets or downloaded, shown as one tab.
 */
public class MvStickerGroup extends MvBaseRes {

    public enum StickerGroupType {
        ASSERT, ONLINE
    }

    private String group_name;
    private int order;
    private StickerGroupType stickerGroupType;
    /**
     * Made empty and never replaced; the getter returns this same list, so changes through it
     * change the group.
     */
    private final List<MvStickerRes> list_sticker = new ArrayList<>();

    public MvStickerGroup(Context context) {
        // The context goes to the base resource class.
        setContext(context);
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStickerGroupType(StickerGroupType stickerGroupType) {
        this.stickerGroupType = stickerGroupType;
    }

    public void addStickers(MvStickerRes sticker) {
        list_sticker.add(sticker);
    }

    public List<MvStickerRes> getList_sticker() {
        return list_sticker;
    }

    public int getStickerListSize() {
        return list_sticker.size();
    }
}
