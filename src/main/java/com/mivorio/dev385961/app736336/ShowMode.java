/*
 * Five choices for when an interstitial runs the action it was handed; the last leaves that timing
 * to subclasses.
 */
package com.mivorio.dev385961.app736336;

/**
 * When an interstitial runs the action it was handed, relative to showing the ad.
 */
public enum ShowMode {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED,
    HANDLED_BY_SUBCLASS
}
