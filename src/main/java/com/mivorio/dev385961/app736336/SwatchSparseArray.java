/*
 * A fixed-capacity list of palettes indexed by position. The backing array is allocated on the
 * first in-range write, and writes outside 0 to capacity-1 are dropped. size is one past the
 * highest index ever given a non-null palette.
 */
package com.mivorio.dev385961.app736336;

import android.support.v7.graphics.Palette;

import java.util.Arrays;

public final class SwatchSparseArray implements PaletteStore {

    private int capacity;
    int size;
    Palette[] elements;

    public SwatchSparseArray() {
        this(10);
    }

    public SwatchSparseArray(int arraySize) {
        capacity = arraySize;
    }

    @Override
    public Palette getPalette(int index) {
        // Out-of-range reads, and reads before any write, return null instead of throwing.
        return index >= 0 && index < size && elements != null ? elements[index] : null;
    }

    @Override
    public void setPalette(int index, Palette value) {
        if (index >= 0 && index < capacity) {
            if (elements == null) {
                elements = new Palette[capacity];
            }
            elements[index] = value;
            // For example, setPalette(3, p) on an empty array makes size 4 with slots 0 to 2 null.
            // A later setPalette(3, null) clears the slot but keeps size 4.
            if (value != null && index >= size) {
                size = index + 1;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!getClass().equals(o.getClass())) {
            return false;
        }
        SwatchSparseArray that = (SwatchSparseArray) o;
        // Capacity counts only through the lengths of the element arrays, and two arrays never
        // written to compare equal when their sizes match.
        return ObjectsUtils.equal(size, that.size) && Arrays.equals(elements, that.elements);
    }

    @Override
    public int hashCode() {
        int hash = 23;
        hash = HashUtils.hash(hash, size);
        hash = HashUtils.hash(hash, elements);
        return hash;
    }

    @Override
    public String toString() {
        String rval = this.getClass().getName() + "{";
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                rval += ", ";
            }
            rval += (elements[i] == null ? i + ":null" : i + ":" + elements[i].toString());
        }
        return rval + "}";
    }
}
