package com.bradalio.newvideo.creator.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for a method that needs runtime permissions.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface NeedsPermission {

  /**
   * Permission names the annotated method needs. These are kept in class files but are not visible
   * at runtime.
   */
  String[] value();
}
