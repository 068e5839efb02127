package com.mivorio.dev385961.app736336;

/** Switches for the app's optional features. */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** This app offers its photos as wallpaper, so the feature stays on. */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
