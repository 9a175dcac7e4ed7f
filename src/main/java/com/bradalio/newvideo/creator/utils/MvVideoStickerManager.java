/*
 * Keeps the stickers of one video edit in three insertion-ordered lists, one for Type_BMSticker,
 * one for Type_Text and one for every other type, all held by a single shared instance. add picks
 * the list from the sticker's stickerType. Lookups, removals and counts either target one list or
 * walk all three in the fixed order bitmap, text, other. getInstance empties all three lists
 * before returning, so callers must keep the reference they got rather than fetch it again
 * mid-session.
 */
package com.bradalio.newvideo.creator.utils;

import com.bradalio.newvideo.creator.element.MvVideoSticker;

import java.util.ArrayList;
import java.util.List;

public class MvVideoStickerManager {
    /**
     * Each added sticker goes into exactly one of these lists, and its position there is the index
     * that get(index, type) uses for that type.
     */
    List<MvVideoSticker> stickerList = new ArrayList();
    List<MvVideoSticker> textList = new ArrayList();
    private final List<MvVideoSticker> mGifList = new ArrayList();

    /**
     * The holder class builds the single instance on the first getInstance call, through JVM class
     * initialization, without explicit locking.
     */
    private static class SingleVideoStickerManger {
        private static final MvVideoStickerManager videoStickerManager = new MvVideoStickerManager();

        private SingleVideoStickerManger() {
        }
    }

    private MvVideoStickerManager() {
    }

    /**
     * Every call clears all stored stickers, so fetching the instance again discards anything
     * added through an earlier reference.
     */
    public static MvVideoStickerManager getInstance() {
        MvVideoStickerManager mManager = SingleVideoStickerManger.videoStickerManager;
        mManager.clear();
        return mManager;
    }

    public void clear() {
        List<MvVideoSticker> list = this.stickerList;
        if (list != null) {
            list.clear();
        }
        List<MvVideoSticker> list2 = this.textList;
        if (list2 != null) {
            list2.clear();
        }
        List<MvVideoSticker> list3 = this.mGifList;
        if (list3 != null) {
            list3.clear();
        }
    }

    /**
     * A null sticker is ignored, and a sticker whose type matches neither named constant, Gif
     * included, falls into mGifList; adding the same object twice stores it twice.
     */
    public void add(MvVideoSticker sticker) {
        if (sticker != null) {
            if (sticker.stickerType == MvVideoSticker.Type_BMSticker) {
                List<MvVideoSticker> list = this.stickerList;
                if (list != null) {
                    list.add(sticker);
                }
            } else if (sticker.stickerType == MvVideoSticker.Type_Text) {
                List<MvVideoSticker> list2 = this.textList;
                if (list2 != null) {
                    list2.add(sticker);
                }
            } else {
                this.mGifList.add(sticker);
            }
        }
    }

    /**
     * Uses equals on every list, removing at most one matching occurrence from each, and does
     * nothing if the sticker is absent.
     */
    public void remove(MvVideoSticker sticker) {
        if (sticker != null) {
            List<MvVideoSticker> list = this.stickerList;
            if (list != null) {
                list.remove(sticker);
            }
            List<MvVideoSticker> list2 = this.textList;
            if (list2 != null) {
                list2.remove(sticker);
            }
            List<MvVideoSticker> list3 = this.mGifList;
            if (list3 != null) {
                list3.remove(sticker);
            }
        }
    }

    /**
     * Searches bitmap, text, then other stickers and removes only the first sticker whose
     * StickerID matches, returning it, or null when no list holds that id.
     */
    public MvVideoSticker removeById(int StickerID) {
        List<MvVideoSticker> list = this.stickerList;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < this.stickerList.size(); i++) {
                if (this.stickerList.get(i).StickerID == StickerID) {
                    return this.stickerList.remove(i);
                }
            }
        }
        List<MvVideoSticker> list2 = this.textList;
        if (list2 != null && list2.size() > 0) {
            for (int i2 = 0; i2 < this.textList.size(); i2++) {
                if (this.textList.get(i2).StickerID == StickerID) {
                    return this.textList.remove(i2);
                }
            }
        }
        List<MvVideoSticker> list3 = this.mGifList;
        if (list3.size() <= 0) {
            return null;
        }
        for (int i3 = 0; i3 < this.mGifList.size(); i3++) {
            if (this.mGifList.get(i3).StickerID == StickerID) {
                return this.mGifList.remove(i3);
            }
        }
        return null;
    }

    /**
     * Passes type 0, which takes the combined path in get(index, type) unless 0 equals one of the
     * type constants.
     */
    public MvVideoSticker get(int index) {
        return get(index, 0);
    }

    /**
     * For an unlisted type the index spans all lists in order: with 2 bitmap, 3 text and 1 other
     * sticker, index 4 becomes 4-2=2 and returns textList[2], while index 5 becomes 0 after both
     * subtractions and returns mGifList[0].
     */
    public MvVideoSticker get(int index, int stickerType) {
        if (index < 0) {
            return null;
        }
        if (stickerType == MvVideoSticker.Type_BMSticker) {
            List<MvVideoSticker> list = this.stickerList;
            if (list == null || index >= list.size()) {
                return null;
            }
            return this.stickerList.get(index);
        } else if (stickerType == MvVideoSticker.Type_Text) {
            List<MvVideoSticker> list2 = this.textList;
            if (list2 == null || index >= list2.size()) {
                return null;
            }
            return this.textList.get(index);
        } else if (stickerType == MvVideoSticker.Type_Gif) {
            if (index < this.mGifList.size()) {
                return this.mGifList.get(index);
            }
            return null;
        } else {
            List<MvVideoSticker> list3 = this.stickerList;
            if (list3 != null) {
                if (index < list3.size()) {
                    return this.stickerList.get(index);
                }
                index -= this.stickerList.size();
            }
            List<MvVideoSticker> list4 = this.textList;
            if (list4 != null) {
                if (index < list4.size()) {
                    return this.textList.get(index);
                }
                index -= this.textList.size();
            }
            if (index < this.mGifList.size()) {
                return this.mGifList.get(index);
            }
            return null;
        }
    }

    /**
     * Same search order as removeById, but it leaves the sticker in place.
     */
    public MvVideoSticker getStickerById(int id) {
        List<MvVideoSticker> list = this.stickerList;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < this.stickerList.size(); i++) {
                MvVideoSticker Old = this.stickerList.get(i);
                if (Old.StickerID == id) {
                    return Old;
                }
            }
        }
        List<MvVideoSticker> list2 = this.textList;
        if (list2 != null && list2.size() > 0) {
            for (int i2 = 0; i2 < this.textList.size(); i2++) {
                MvVideoSticker Old2 = this.textList.get(i2);
                if (Old2.StickerID == id) {
                    return Old2;
                }
            }
        }
        List<MvVideoSticker> list3 = this.mGifList;
        if (list3.size() <= 0) {
            return null;
        }
        for (int i3 = 0; i3 < this.mGifList.size(); i3++) {
            MvVideoSticker Old3 = this.mGifList.get(i3);
            if (Old3.StickerID == id) {
                return Old3;
            }
        }
        return null;
    }

    public int getCount() {
        return getCount(0);
    }

    /**
     * An unlisted type returns the total across all three lists, which matches the range of the
     * combined index in get.
     */
    public int getCount(int stickerType) {
        if (stickerType == MvVideoSticker.Type_BMSticker) {
            List<MvVideoSticker> list = this.stickerList;
            if (list != null) {
                return list.size();
            }
            return 0;
        } else if (stickerType == MvVideoSticker.Type_Text) {
            List<MvVideoSticker> list2 = this.textList;
            if (list2 != null) {
                return list2.size();
            }
            return 0;
        } else if (stickerType == MvVideoSticker.Type_Gif) {
            return this.mGifList.size();
        } else {
            List<MvVideoSticker> list3 = this.stickerList;
            int n = list3 != null ? 0 + list3.size() : 0;
            List<MvVideoSticker> list4 = this.textList;
            if (list4 != null) {
                n += list4.size();
            }
            return n + this.mGifList.size();
        }
    }
}
