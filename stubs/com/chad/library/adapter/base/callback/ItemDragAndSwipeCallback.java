// Stand-in for the BaseRecyclerViewAdapterHelper library (not served here): the ItemTouchHelper
// callback that lets a BaseItemDraggableAdapter's data rows be dragged (no swipe).
package com.chad.library.adapter.base.callback;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;

public class ItemDragAndSwipeCallback extends ItemTouchHelper.Callback {

    private final BaseItemDraggableAdapter adapter;
    private RecyclerView.ViewHolder dragged;

    public ItemDragAndSwipeCallback(BaseItemDraggableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        if (position < 0 || position >= adapter.getData().size()) {
            return 0; // footer and empty view stay put
        }
        // Drag directions are up and down only, plus left and right in a grid, where the library's
        // default drag flags allow all four directions on any layout manager.
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            drag |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(drag, 0);
    }

    /** Drags start from the adapter's long-click listener (enableDragItem). */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Always false in this stub, where the library returns the adapter's swipe setting, so
     * enabling swipe on the adapter has no effect here.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        adapter.onItemDragMoving(source, target);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        // swiping is disabled (no swipe flags)
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        super.onSelectedChanged(holder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
            dragged = holder;
            adapter.onItemDragStart(holder);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        if (dragged == holder) {
            dragged = null;
            adapter.onItemDragEnd(holder);
        }
    }
}
