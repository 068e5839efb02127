/*
 * Hands out reusable items for list positions through a fixed or growing array of slots. getItem
 * first sizes the pool through ensureCapacity. When there are at least as many slots as items,
 * each position owns its slot. Otherwise positions share slots modulo the array length, and
 * positions[] records which position each slot currently serves. Subclasses supply item creation,
 * release and array allocation.
 */
package com.mivorio.dev385961.app736336;

import java.util.Arrays;

public abstract class ItemPool<E> {

    private int defaultSize;
    private int growthStep;

    /**
     * For each slot, the position it serves, or -1 if it serves none; null while each position
     * owns its slot.
     */
    private int[] positions;
    private E[] items;
    /**
     * Total item count last passed to ensureCapacity; it picks direct or modulo indexing.
     */
    private int itemCount;

    protected abstract E createItem();
    protected abstract void releaseItem(E e);
    protected abstract E[] newArray(int length);

    /**
     * Passes the current length as the capacity, so this call never grows the array; only the
     * first call allocates, using growthStep as the capacity.
     */
    public final E getItem(int position) {
        ensureCapacity(items != null ? items.length : growthStep, itemCount);
        if (items != null) {
            if (items.length >= itemCount) {
                int index = position;
                if (items[index] == null) {
                    items[index] = createItem();
                }
            } else {
                // More items than slots: slots are shared by position modulo the pool size
                int index = position % items.length;
                E e = items[index];
                if (e != null) {
                    // The item is released only when the slot served a different position. The
                    // same object is then handed out for the new position, so releaseItem must
                    // leave it fit for reuse.
                    if ((positions == null) || (positions[index] != position)) {
                        releaseItem(e);
                    }
                } else {
                    items[index] = createItem();
                }
                if (positions != null) {
                    positions[index] = position;
                }
            }
        }
        return items != null ? items[items.length >= itemCount ? position : position % items.length] : null;
    }

    public final void ensureCapacity(int capacity, int itemCount) {
        if (items != null && capacity > items.length) {
            // Grow to the next multiple of the growth step, re-placing positioned items
            int newCapacity = growthStep * (capacity / growthStep + 1);
            if (positions != null) {
                if (items == null || items.length < positions.length) {
                    throw new IllegalStateException("positions.length > elements.length");
                }
                E[] newItems = newArray(newCapacity);
                int[] newPositions = new int[newCapacity];
                Arrays.fill(newPositions, -1);
                for (int i = 0; i < positions.length; i++) {
                    int position = positions[i];
                    if (position != -1) {
                        // Example: position 43 moves from old slot 3 (43 % 10) to slot 13 (43 %
                        // 30). If two positions map to the same new slot, the later one overwrites
                        // the earlier.
                        int index = (position % newCapacity);
                        newItems[index] = items[i];
                        newPositions[index] = position;
                    } else if (items[i] != null) {
                        releaseItem(items[i]);
                    }
                }
                items = newItems;
                positions = newPositions;
            } else {
                if (items != null) {
                    E[] newItems = newArray(newCapacity);
                    System.arraycopy(items, 0, newItems, 0, items.length);
                    items = newItems;
                }
            }
        }
        if (items == null) {
            // Example with defaultSize 0 and capacity 10: 8 items get 10 direct slots and no
            // positions; 50 items get 10 shared slots, with positions filled with -1.
            if (itemCount <= Math.max(capacity, defaultSize)) {
                items = newArray(Math.max(itemCount, capacity));
                positions = null;
            } else {
                capacity = Math.max(capacity, growthStep);
                items = newArray(capacity);
                positions = new int[capacity];
                Arrays.fill(positions, -1);
            }
        }
        this.itemCount = itemCount;
    }
}
