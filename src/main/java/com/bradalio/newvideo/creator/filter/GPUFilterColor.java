/*
 * Wraps one filter that GPUFilterFactory builds for a GPUFilterType, using the application
 * context. The wrapper passes onInit, onInitialized and onDestroy on to that inner filter after
 * running its own base step. getFilters exposes what the inner filter draws with, flattening a
 * group into its member list so callers see individual filters.
 */
package com.bradalio.newvideo.creator.filter;

import com.bradalio.newvideo.creator.VideoApplication;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterFactory;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilterGroup;

import java.util.ArrayList;
import java.util.List;

public class GPUFilterColor extends GPUImageFilter {

    private GPUFilterType filterType;
    private GPUImageFilter imageFilter;

    public GPUFilterColor(GPUFilterType filterType) {
        // In a new object the field is still null, so the factory is called with the given type on
        // every construction.
        if (this.filterType == null || !this.filterType.equals(filterType)) {
            this.filterType = filterType;
            imageFilter = GPUFilterFactory.createFilterForType(VideoApplication.applicationContext, this.filterType);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        if (imageFilter != null) {
            imageFilter.onInit();
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (imageFilter != null) {
            imageFilter.onInitialized();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The inner filter receives destroy, the base class's full teardown, after this wrapper's
        // own onDestroy has run.
        if (imageFilter != null) {
            imageFilter.destroy();
        }
    }

    public List<GPUImageFilter> getFilters() {
        List<GPUImageFilter> list = new ArrayList<>();
        // A group is flattened into its members; any other filter, including a null one, becomes
        // the single list entry.
        if (imageFilter != null && imageFilter instanceof GPUImageFilterGroup) {
            list.addAll(((GPUImageFilterGroup) imageFilter).getFilters());
        } else {
            list.add(imageFilter);
        }
        return list;
    }

}
