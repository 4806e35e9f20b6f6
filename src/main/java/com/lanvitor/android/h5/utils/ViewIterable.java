/*
 * Makes a view tree iterable. Each iterator visits root and every descendant depth-first in
 * pre-order. A group's children are only expanded when that group is returned, so changes to the
 * tree during iteration affect which views come next.
 */
package com.lanvitor.android.h5.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ViewIterable implements Iterable<View> {

    public static ViewIterable create(ViewGroup root) {
        return new ViewIterable(root);
    }

    private final ViewGroup mRoot;

    private ViewIterable(ViewGroup root) {
        mRoot = root;
    }

    // Depth-first, pre-order traversal of the view tree starting at the root
    @Override
    public Iterator<View> iterator() {
        final List<View> stack = new LinkedList<>();
        stack.add(mRoot);
        return new Iterator<View>() {
            @Override
            public boolean hasNext() {
                return stack.size() > 0;
            }

            @Override
            public View next() {
                final View v = stack.remove(0);
                if (v instanceof ViewGroup) {
                    final ViewGroup root = (ViewGroup) v;
                    for (int i = root.getChildCount() - 1; i >= 0; --i) {
                        // Children are pushed in reverse so child 0 sits at the front; a root R
                        // with children A (holding a1) and B yields R, A, a1, B.
                        stack.add(0, root.getChildAt(i));
                    }
                }
                return v;
            }
        };
    }

}
