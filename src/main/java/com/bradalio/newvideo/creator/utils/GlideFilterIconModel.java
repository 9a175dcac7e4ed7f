package com.bradalio.newvideo.creator.utils;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

/**
 * Glide model for a filter-panel icon: an asset image drawn through the filter of a type. Glide
 * keys its caches on equals and hashCode.
 */
public class GlideFilterIconModel {

    private final GPUFilterType filterType;
    private final String assetPath;

    public GlideFilterIconModel(GPUFilterType filterType, String assetPath) {
        this.filterType = filterType;
        this.assetPath = assetPath;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public String getAssetPath() {
        return assetPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GlideFilterIconModel)) {
            return false;
        }
        GlideFilterIconModel that = (GlideFilterIconModel) o;
        return filterType == that.filterType
                && (assetPath == null ? that.assetPath == null : assetPath.equals(that.assetPath));
    }

    @Override
    public int hashCode() {
        int result = filterType != null ? filterType.hashCode() : 0;
        return 31 * result + (assetPath != null ? assetPath.hashCode() : 0);
    }
}
