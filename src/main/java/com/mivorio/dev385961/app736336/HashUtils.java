package com.mivorio.dev385961.app736336;

import java.util.Arrays;

public final class HashUtils {

    private HashUtils() {
    }

    /**
     * Folds value into seed. Arrays are hashed by content so that equal arrays (as Arrays.equals
     * sees them) give equal hashes; null counts as 0.
     */
    public static int hash(int seed, Object value) {
        int h;
        if (value instanceof Object[]) {
            h = Arrays.hashCode((Object[]) value);
        } else {
            h = value != null ? value.hashCode() : 0;
        }
        return 31 * seed + h;
    }
}
