/*
 * Reports a span count and an item count; neither method uses the type parameter.
 */
package com.mivorio.dev385961.app736336;

public interface SizedItems<T> {

    int getSpanCount();
    int getItemCount();
}
