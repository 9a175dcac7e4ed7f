package com.bradalio.newvideo.creator.effect;

import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;

/**
 * A special effect that MvSpecialEffectRes.createInstance builds by reflection. Implementations
 * are GPUImageFilters and need a public no-argument constructor.
 */
public interface MvIEffectFilter {

    /**
     * Receives the resource's reserve1, reserve2, pointSize and reserve3, in that order.
     */
    void setRevers(Object... args);

    /**
     * Per-frame arguments while the effect runs, e.g. (Boolean.TRUE, Integer playMs).
     */
    void runningArgs(Object... args);

    MvSpecialEffectRes filterRes();

    void setFilterRes(MvSpecialEffectRes res);
}
