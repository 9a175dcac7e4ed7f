/*
 * Holds a resource's name, icon file name, icon location and icon id, plus an optional Context
 * used only to reach Resources.
 */
package com.bradalio.newvideo.creator.utils.base;

import android.content.Context;
import android.content.res.Resources;

/**
 * Base of the editor's resources: a name and an icon, which is found by its LocationType.
 */
public class MvBaseRes {

    /**
     * Says where a file of the resource is found. MvBaseRes uses it for the icon, and MvImageRes
     * also uses it for its image.
     */
    public enum LocationType {
        RES, ASSERT, ONLINE, CACHE
    }

    /**
     * Set only through setContext. Until then getResources returns null.
     */
    private Context context;
    private String name;
    private String iconFileName;
    private LocationType iconType;
    private int iconID;

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context != null ? context.getResources() : null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    public int getIconID() {
        return iconID;
    }
}
