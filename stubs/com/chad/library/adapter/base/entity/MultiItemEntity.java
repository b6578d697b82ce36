// Stand-in for the BaseRecyclerViewAdapterHelper library (not served here): an item that names
// its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
