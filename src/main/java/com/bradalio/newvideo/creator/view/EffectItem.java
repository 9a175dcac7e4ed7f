/*
 * Timeline item 40 dp in size (0 without a context), drawn in one fixed opaque colour.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;

import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;

public class EffectItem extends BaseItemView {
    public EffectItem(long startPos, long endPos, float startF, float endF) {
        super(startPos, endPos, startF, endF);
    }
    @Override
    public int getSize(Context context) {
        return context != null ? (int) ScreenInfoUtil.dp2px(context, 40f) : 0;
    }

    @Override
    public int getMainColor() {
        return 0xffa298fd;
    }

}
