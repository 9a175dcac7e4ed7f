/*
 * Declares an empty class with no fields or methods.
 */
package com.quanevex.screen.recorder.utils;

public class RecorerUtils {
}
