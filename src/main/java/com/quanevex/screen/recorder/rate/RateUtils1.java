package com.quanevex.screen.recorder.rate;

import com.bradalio.newvideo.creator.rate.RateUtils2;

/**
 * The recorder's rate-dialog rules are the editor's: same preferences and counters.
 */
public class RateUtils1 extends RateUtils2 {
}
