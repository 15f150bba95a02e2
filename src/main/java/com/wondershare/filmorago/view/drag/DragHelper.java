/*
 * Builds one ItemTouchHelper from a DragCallback and attaches it to a RecyclerView, which then
 * gets the callback's drag handling.
 */
package com.wondershare.filmorago.view.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragHelper {

    private final ItemTouchHelper touchHelper;

    public DragHelper(DragCallback callback) {
        touchHelper = new ItemTouchHelper(callback);
    }

    /**
     * Attaches dragging to the list; null detaches it.
     */
    public void attach(RecyclerView recyclerView) {
        touchHelper.attachToRecyclerView(recyclerView);
    }
}
