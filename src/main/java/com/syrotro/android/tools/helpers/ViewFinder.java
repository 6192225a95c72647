/*
 * Speeds up repeated findViewById calls by caching the results in a SparseArray, keyed by id, that
 * is stored as the parent view's tag.
 */
package com.syrotro.android.tools.helpers;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View view, int id) {
        // The view's tag must be unset or already this cache; any other tag object throws
        // ClassCastException.
        SparseArray<View> cachedViews = (SparseArray<View>) view.getTag();
        if (cachedViews == null) {
            cachedViews = new SparseArray<View>();
            view.setTag(cachedViews);
        }

        View viewObj = cachedViews.get(id);
        // A lookup that finds nothing stores null, which get reports as a miss, so an absent id is
        // searched again on every call.
        if (viewObj == null) {
            viewObj = (View) view.findViewById(id);
            cachedViews.put(id, viewObj);
        }

        // The cast to T is unchecked, so a wrong T throws ClassCastException at the caller's
        // assignment.
        return (T) viewObj;
    }
}
