package com.mivorio.dev385961.app736336;

/**
 * Base of the marker interfaces; it has no members.
 */
public interface Marker {
}
