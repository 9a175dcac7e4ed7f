/*
 * A pending permission request that the user either proceeds with or cancels.
 */
package com.bradalio.newvideo.creator.permission;

public interface PermissionRequest {

    void proceed();

    void cancel();

}
