package com.quanevex.screen.recorder.utils;

import com.bradalio.newvideo.creator.utils.OtherAppPackages2;

/**
 * The recorder's name for the editor's share-target package names.
 */
public class OtherAppPackages1 extends OtherAppPackages2 {
}
