/*
 * Maps an item position to the name of the group it belongs to.
 */
package com.quanevex.screen.recorder.stickydecoration.listener;

/**
 * 决定StickyHead展示的数据为哪一个Group里获取
 */
public interface GroupListener {
    String getGroupName(int position);
}
