/*
 * Names four playback states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev385961.app736336;

public final class PlayerStates
{
    static enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused;
    }
}
