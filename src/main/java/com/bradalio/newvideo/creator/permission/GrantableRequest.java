/*
 * A permission request that can also be granted directly.
 */
package com.bradalio.newvideo.creator.permission;

public interface GrantableRequest extends PermissionRequest {

    void grant();

}
