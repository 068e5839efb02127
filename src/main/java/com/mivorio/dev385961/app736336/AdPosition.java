package com.mivorio.dev385961.app736336;

/**
 * Where an inline ad goes in its layout.
 */
public enum AdPosition {
    NONE,
    UP
}
