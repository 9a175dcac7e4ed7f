package com.bradalio.newvideo.creator.material.bean.gif;

/**
 * The "material" object of a GIF entry: the file name on disk, the icon URL and the GIF URL.
 */
public class GIFBeanMaterial {
    private String name;
    private String icon;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }
}
