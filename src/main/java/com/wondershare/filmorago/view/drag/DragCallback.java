/*
 * Both moves use the positions read before the adapter changes, so the list order and the render
 * order stay in step. Without a render service instance, only the list moves.
 */
package com.wondershare.filmorago.view.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.fennoria.introcreator.services.RenderService;
import com.wondershare.filmorago.view.adapter.ItemAdapter;

/**
 * Long-press drag of the clip list, left and right; the clip moves in the adapter and in the
 * render service. No swipe.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private final ItemAdapter adapter;

    public DragCallback(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        adapter.moveItem(from, to);
        RenderService render = RenderService.getInstance();
        if (render != null) {
            render.moveClip(from, to);
        }
        // Returning true tells ItemTouchHelper the move happened, so it keeps following the
        // dragged view.
        return true;
    }

    /**
     * Left empty because the swipe flags are zero.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
