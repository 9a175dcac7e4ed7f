package com.bradalio.newvideo.creator.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for a method that is called when particular permission is never ask again
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnNeverAskAgain {
  /**
   * Permission names whose never-ask-again refusal triggers the annotated method.
   */
  String[] value();
}
