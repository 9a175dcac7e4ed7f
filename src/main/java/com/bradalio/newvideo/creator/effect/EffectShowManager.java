/*
 * Keeps an ordered list of special-effect resources and a side stack, and passes the playback
 * position on to one attached video effect filter. pushCoverCache moves the last list entry onto
 * backCache, and popCoverCache moves the last backCache entry back onto the list, so the two work
 * as paired stacks that share the list's tail. setSpecialEffectList may install null, so every
 * list operation checks for null first. The list passed in is held by reference, so the caller and
 * this manager share its changes.
 */
package com.bradalio.newvideo.creator.effect;

import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.filter.VideoEffectFilter;

import java.util.ArrayList;
import java.util.List;

public class EffectShowManager {
    /**
     * Starts as an empty list, but setSpecialEffectList can replace it with any list or with null.
     */
    List<MvSpecialEffectRes> specialEffectList = new ArrayList<>();
    /**
     * Holds entries taken off the end of specialEffectList, with the most recently taken entry
     * last.
     */
    List<MvSpecialEffectRes> backCache = new ArrayList<>();

    public void setSpecialEffectList(List<MvSpecialEffectRes> specialEffectList) {
        this.specialEffectList = specialEffectList;
    }

    /**
     * Restores the most recently pushed entry by appending it after the current list tail; an
     * empty cache changes nothing. When the list is null, the cache is cleared instead and its
     * pending entries are dropped.
     */
    public void popCoverCache() {
        if(specialEffectList != null) {
            int size = backCache.size();
            if(size > 0) {
                MvSpecialEffectRes res = backCache.remove(size-1);
                specialEffectList.add(res);
            }
        } else {
            backCache.clear();
        }
    }

    /**
     * Pushes the last list entry onto backCache: a list [A,B,C] becomes [A,B] with cache [C], and
     * a later pop restores [A,B,C]. An empty or null list leaves both unchanged.
     */
    public void pushCoverCache() {
        if(specialEffectList != null) {
            int size = specialEffectList.size();
            if(size > 0) {
                MvSpecialEffectRes res = specialEffectList.remove(size-1);
                backCache.add(res);
            }
        }
    }

    public void clear(){
        if (specialEffectList != null) {
            specialEffectList.clear();
        }
    }
    public void add(MvSpecialEffectRes mvSpecialEffectRes) {
        // Null resources are ignored; a duplicate is appended again because no containment check
        // is made.
        if(mvSpecialEffectRes == null) return;
        if(specialEffectList != null) {
            specialEffectList.add(mvSpecialEffectRes);
        }
    }
    public void remove(MvSpecialEffectRes mvSpecialEffectRes) {
        if(mvSpecialEffectRes != null && specialEffectList != null) {
            // Removes only the first entry equal to the argument.
            specialEffectList.remove(mvSpecialEffectRes);
        }
    }
    public void removeAll() {
        if( specialEffectList != null) {
            specialEffectList.clear();
        }
    }

    public MvSpecialEffectRes remove(int index) {
        // A null list or an index outside 0..size-1 returns null instead of throwing; get works
        // the same way.
        if (specialEffectList != null && index >= 0 && index < specialEffectList.size()) {
            return specialEffectList.remove(index);
        }
        return null;
    }

    public List<MvSpecialEffectRes> getSpecialEffectList() {
        return specialEffectList;
    }


    public MvSpecialEffectRes get(int index) {
        if (specialEffectList != null && index >= 0 && index < specialEffectList.size()) {
            return specialEffectList.get(index);
        }
        return null;
    }

    public boolean isContainRes(MvSpecialEffectRes mvSpecialEffectRes) {
        return (specialEffectList != null && specialEffectList.contains(mvSpecialEffectRes));
    }

    public int getCount() {

        if(specialEffectList != null) {
            return specialEffectList.size();
        }
        return 0;
    }

    public void setCurrentPlayMs(int currentPlayMs, int totalDuration) {
        // Does nothing until videoEffectFilter has been assigned.
        if( videoEffectFilter != null) {
            videoEffectFilter.setCurrentPlayMs(currentPlayMs, totalDuration);
        }
    }

    /**
     * Public and set from outside; while it is null, position updates are dropped.
     */
    public VideoEffectFilter videoEffectFilter;
}
