/*
 * Receives the new position as an int each time it changes.
 */
package com.mivorio.dev385961.app736336;

public interface PositionListener {
    void onPositionChanged(final int position);
}
