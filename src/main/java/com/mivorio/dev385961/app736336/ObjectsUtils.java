/*
 * A static helper that cannot be instantiated, for equality where either side may be null.
 */
package com.mivorio.dev385961.app736336;

public final class ObjectsUtils {

    private ObjectsUtils() {
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
