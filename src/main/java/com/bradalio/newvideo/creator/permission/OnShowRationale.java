package com.bradalio.newvideo.creator.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for a method that is called after user has previously denied a specific runtime permission.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnShowRationale {
  /**
   * Permission names for which the annotated method explains the request.
   */
  String[] value();
}
