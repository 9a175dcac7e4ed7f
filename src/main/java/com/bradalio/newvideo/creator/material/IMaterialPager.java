/*
 * Hook the material activity calls on its fragments whenever the pager selects a page.
 */
package com.bradalio.newvideo.creator.material;

public interface IMaterialPager {
    void onMaterialPageSelect();
}
