/*
 * Event payload carrying one GIF file path.
 */
package com.bradalio.newvideo.creator.eventbus;

public class GIFMsg {
    public String path;
    public GIFMsg(String path){
        this.path=path;
    }
}
