/*
 * Holds one process-wide mutable integer, zero until some code assigns it.
 */
package com.bradalio.newvideo.creator.lib.resource;

public class MvDefaultEditTextHeightManager {
    public static int defaultHeight = 0;
}
