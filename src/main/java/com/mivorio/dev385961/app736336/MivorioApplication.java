/*
 * Keeps the one Application object in a static field set at the start of onCreate, before
 * notification setup runs, so getInstance returns null until then and code reached from
 * NotificationSetup.initialize can already use it.
 */
package com.mivorio.dev385961.app736336;

import android.app.Application;

/**
 * The application of the manifest. Keeps itself reachable for code that has no context at hand
 * (FileAssetProvider's messages) and sets up push notifications at start.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NotificationSetup.initialize(this);
    }
}
