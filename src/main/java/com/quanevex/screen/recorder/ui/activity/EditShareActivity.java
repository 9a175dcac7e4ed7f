/*
 * Reuses the editor package's share screen unchanged under this app's class name.
 */
package com.quanevex.screen.recorder.ui.activity;

import com.video.editor.effect.cut.save.ShareActivity;

public class EditShareActivity extends ShareActivity {

}
