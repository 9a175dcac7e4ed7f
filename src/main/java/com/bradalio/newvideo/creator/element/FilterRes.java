package com.bradalio.newvideo.creator.element;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

/**
 * One entry of the filter panel: a name and the colour filter it applies.
 */
public class FilterRes extends MvBaseRes {

    private GPUFilterType filterType;

    public FilterRes(String name, GPUFilterType filterType) {
        setName(name);
        this.filterType = filterType;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }
}
