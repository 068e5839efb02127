/*
 * Supplies SwatchSparseArray objects to ItemPool: new arrays get a capacity of 10, and released
 * arrays are emptied so they can be handed out again.
 */
package com.mivorio.dev385961.app736336;

import android.support.v7.widget.RecyclerView;

public final class SwatchPool extends ItemPool<SwatchSparseArray> {

    public RecyclerView.AdapterDataObserver observer;
    /** Each array's capacity, the same default as SwatchSparseArray's. */
    private int capacity = 10;

    @Override
    protected SwatchSparseArray createItem() {
        return new SwatchSparseArray(capacity);
    }

    @Override
    protected void releaseItem(SwatchSparseArray array) {
        // Nulls each slot from size-1 down to 0 and ends with size 0. The element array itself is
        // kept, so a reused array needs no new allocation.
        if (array.elements != null) {
            while (array.size > 0) {
                array.elements[--array.size] = null;
            }
        }
    }

    @Override
    protected SwatchSparseArray[] newArray(int size) {
        return new SwatchSparseArray[size];
    }
}
