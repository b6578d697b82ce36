// Stand-in for the BaseRecyclerViewAdapterHelper library (not served here): an adapter whose rows
// can be dragged (long press, through an ItemTouchHelper) to reorder the data list.
package com.chad.library.adapter.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    private ItemTouchHelper itemTouchHelper;
    private OnItemDragListener onItemDragListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /** A long press on a row starts dragging it through this helper. */
    public void enableDragItem(ItemTouchHelper helper) {
        itemTouchHelper = helper;
        notifyDataSetChanged();
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        onItemDragListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        super.onBindViewHolder(holder, position);
        if (itemTouchHelper != null && !isFixedViewType(holder.getItemViewType())) {
            holder.itemView.setOnLongClickListener(v -> {
                itemTouchHelper.startDrag(holder);
                return true;
            });
        }
    }

    public void onItemDragStart(RecyclerView.ViewHolder holder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragStart(holder, holder.getBindingAdapterPosition());
        }
    }

    /** Moves the dragged item to the target's place in the data list. */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        if (from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) {
            return;
        }
        mData.add(to, mData.remove(from));
        notifyItemMoved(from, to);
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder holder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragEnd(holder, holder.getBindingAdapterPosition());
        }
    }
}
