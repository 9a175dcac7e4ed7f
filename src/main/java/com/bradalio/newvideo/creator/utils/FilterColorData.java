/*
 * Builds a new list on every call that pairs each filter-panel label with its GPU filter type. The
 * order of the adds is the order of the list, with the no-filter entry at index 0.
 */
package com.bradalio.newvideo.creator.utils;

import com.bradalio.newvideo.creator.element.FilterRes;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the filter panel, "no filter" first.
 */
public class FilterColorData {

    public List<FilterRes> getResList() {
        List<FilterRes> list = new ArrayList<>();
        list.add(new FilterRes("Original", GPUFilterType.NOFILTER));
        list.add(new FilterRes("Gray", GPUFilterType.GRAYSCALE));
        list.add(new FilterRes("Sepia", GPUFilterType.SEPIA));
        list.add(new FilterRes("Invert", GPUFilterType.INVERT));
        list.add(new FilterRes("Warm", GPUFilterType.WARM));
        list.add(new FilterRes("Cool", GPUFilterType.COOL));
        list.add(new FilterRes("Contrast", GPUFilterType.CONTRAST));
        // The "Vivid" label is backed by the saturation filter type.
        list.add(new FilterRes("Vivid", GPUFilterType.SATURATION));
        list.add(new FilterRes("Vignette", GPUFilterType.VIGNETTE));
        return list;
    }
}
