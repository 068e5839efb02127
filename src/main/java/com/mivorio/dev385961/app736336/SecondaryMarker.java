/*
 * A Marker subtype with no members of its own, told apart from other markers only by its type.
 */
package com.mivorio.dev385961.app736336;

public interface SecondaryMarker extends Marker {
}
