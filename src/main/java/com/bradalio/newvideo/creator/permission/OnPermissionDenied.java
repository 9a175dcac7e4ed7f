/*
 * Marks a method to run after a runtime permission request is denied.
 */
package com.bradalio.newvideo.creator.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 拒绝权限后要调用方法的注释。
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnPermissionDenied {
  /**
   * The permission names that this handler covers.
   */
  String[] value();
}
