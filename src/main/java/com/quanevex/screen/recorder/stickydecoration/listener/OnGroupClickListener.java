/*
 * Callback receiving a position and an int id when a group is clicked.
 */
package com.quanevex.screen.recorder.stickydecoration.listener;

public interface OnGroupClickListener {
    void onClick(int position, int id);
}
