/*
 * Connects OneSignal push notifications to the app. initialize stores the context, starts
 * OneSignal with the open handler, and applies the three notification preferences now and again on
 * every preference change. An opened notification's launch URL is either shown through ACTION_VIEW
 * or mapped to one of the app's activities. If neither happens, the app is brought up through its
 * launch intent when it was not in focus.
 */
package com.mivorio.dev385961.app736336;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public final class NotificationSetup {

    /**
     * Set by initialize before the open handler is given to OneSignal, which is the only place the
     * handler is registered.
     */
    private static Context appContext;

    private static final OneSignal.NotificationOpenedHandler notificationListener = new OneSignal.NotificationOpenedHandler() {
        @Override
        public void notificationOpened(OSNotificationOpenResult notificationOpenedResult) {
            boolean handled = false;
            if (notificationOpenedResult.notification != null && notificationOpenedResult.notification.payload != null) {
				final String customValue = notificationOpenedResult.notification.payload.launchURL;
				if (!TextUtils.isEmpty(customValue)) {
					// Any value starting with "http", so https links too, goes to whatever app
					// handles ACTION_VIEW for that URI.
					if (customValue.startsWith("http")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customValue));
						// appContext is no Activity: without NEW_TASK Android 9 and later refuse the start.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
						handled = true;
					}
					else if (customValue.startsWith("mivorio://")) {
						String[] parts = customValue.split("://");
						String className = NotificationSetup.resolveActivityClass(appContext, parts.length > 1 ? parts[1] : "");
						try {
							final ClassLoader loader = appContext.getClassLoader();
							final Class<?> clazz = loader.loadClass(className);
							if (Activity.class.isAssignableFrom(clazz)) {
								Intent intent = new Intent(appContext, clazz);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
								appContext.startActivity(intent);
								handled = true;
							}
						}
						catch (Throwable e) {
							// Ignore
						}
					}
				}
			}
			// Fallback when no link was opened: it runs only if the app was not in focus. A tap
			// with no usable link while the app is in front does nothing.
			if (!handled && (notificationOpenedResult.notification == null || !notificationOpenedResult.notification.isAppInFocus)) {
				Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
				if (launchIntent != null) {
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(launchIntent);
				}
			}
        }
    };

    /**
     * Compares the name case-insensitively with each entry of activity_000_classes and builds the
     * full name from the entry as written. For example, "settings" matching the entry "Settings"
     * gives packageName + ".Settings". Returns "" when no entry matches.
     */
    static String resolveActivityClass(Context context, String className) {
        int[] arrayResourcesId = new int[]{R.array.activity_000_classes};
        for (int i = 0, ic = arrayResourcesId.length; i < ic; ++i) {
            int arrayId = arrayResourcesId[i];
            for (String currentClassName : context.getResources().getStringArray(arrayId)) {
                if (currentClassName.equalsIgnoreCase(className)) {
                    return context.getPackageName() + "." + currentClassName;
                }
            }
        }
        return "";
    }

    public static void initialize(Context context) {
        appContext = context;
        OneSignal.Builder notificationBuilder = OneSignal.startInit(context);
        notificationBuilder.setNotificationOpenedHandler(notificationListener);
        notificationBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        notificationBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        notificationBuilder.init();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        applySettings(preferences);

        // make sure we respond to changes in preference values
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                applySettings(sharedPreferences);
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Kept in a static field because SharedPreferences holds registered listeners only weakly;
     * without this reference the listener could be collected and stop firing.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private static void applySettings(SharedPreferences preferences) {
        // Each switch defaults to true when never stored, so notifications, sound and vibration
        // start enabled.
        boolean enabled = preferences.getBoolean("notification_enabled", true);
        boolean sound = preferences.getBoolean("notification_sound", true);
        boolean vibrate = preferences.getBoolean("notification_vibrate", true);
        OneSignal.setSubscription(enabled);
        OneSignal.enableSound(sound);
        OneSignal.enableVibrate(vibrate);
    }
}
