/*
 * Gathers id-bearing views below a root view by walking its hierarchy level by level.
 */
package com.quanevex.screen.recorder.stickydecoration.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewUtil {

    /**
     * Walks the view tree breadth-first and collects every descendant that has an id.
     */
    public static List<View> getChildViewWithId(View root) {
        List<View> viewWithId = new ArrayList<>();
        // A null root or a plain View yields an empty list, and the root itself is never added
        // even when it has an id.
        if (root != null && root instanceof ViewGroup) {
            ViewGroup innerGroup = (ViewGroup) root;
            // Despite its name, removeFirst with addLast makes this a FIFO queue, so shallower
            // views come before deeper ones in the result.
            LinkedList<ViewGroup> stack = new LinkedList<>();
            stack.add(innerGroup);
            while (!stack.isEmpty()) {
                ViewGroup pop = stack.removeFirst();
                for (int i = 0; i < pop.getChildCount(); i++) {
                    View child = pop.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        ViewGroup viewParent = (ViewGroup) pop.getChildAt(i);
                        stack.addLast(viewParent);
                    }
                    // Nested groups are queued for their children and are also added themselves
                    // when they carry an id.
                    if (child.getId() != View.NO_ID) {
                        viewWithId.add(child);
                    }
                }
            }
        }
        return viewWithId;
    }
}
