package com.bradalio.newvideo.creator.material.bean;

import java.io.Serializable;

/**
 * Common base of the downloadable materials: a name and an icon, filled by Gson from top-level
 * "name" and "icon" keys. Subclasses answer from their nested material when it is set and fall
 * back to these.
 */
public class BaseBean implements Serializable {
    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public String getIconFileName() {
        return icon;
    }
}
