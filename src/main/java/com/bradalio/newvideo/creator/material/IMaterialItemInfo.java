package com.bradalio.newvideo.creator.material;

import com.bradalio.newvideo.creator.material.bean.BaseBean;

/**
 * Lets adapters ask the owning page whether an item is downloaded and where it is stored, without
 * knowing the storage layout.
 */
public interface IMaterialItemInfo <T extends BaseBean> {
    /**
     * 判断物料是否已存在
     *
     * @param item 需要判断的物料
     * @return true（已存在）/ false （不存在）
     */
    boolean isMaterialExist(T item);

    /**
     * 获取物料本地存放路径
     *
     * @param item 需要获取路径的 物料
     * @return 物料本地存放路径
     */
    String getStorePath(T item);
}
