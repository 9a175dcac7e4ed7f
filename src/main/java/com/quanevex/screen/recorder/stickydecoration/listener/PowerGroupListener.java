/*
 * Extends the group-name callback so callers can also supply a View per position.
 */
package com.quanevex.screen.recorder.stickydecoration.listener;

import android.view.View;

public interface PowerGroupListener extends GroupListener {
    View getGroupView(int position);
}
