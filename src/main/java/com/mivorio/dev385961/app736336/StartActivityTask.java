/*
 * Holds a context and intent and starts the activity only when run is called, so the start can be
 * queued as a Runnable.
 */
package com.mivorio.dev385961.app736336;

import android.content.Context;
import android.content.Intent;

public final class StartActivityTask implements Runnable {
    private final Intent intent;
    private final Context context;

    public StartActivityTask(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        context.startActivity(intent);
    }
}
