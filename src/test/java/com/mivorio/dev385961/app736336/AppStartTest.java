/*
 * Robolectric tests of the running application. They check that MivorioApplication registered
 * itself, that NotificationSetup's listener is the handler OneSignal holds, and that the launcher
 * intent opens the first screen named in activity_000_classes. They also drive that handler with
 * notification taps, varying the launch URL and whether the app is in focus, and check that
 * notification preferences reach OneSignal at start and on change. Reflection reads OneSignal's
 * private handler field and private flag getters, which ties these tests to those member names.
 */
package com.mivorio.dev385961.app736336;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The app as it starts, its notification handler and its notification settings. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Robolectric creates this application from the manifest and runs its onCreate before each
     * test, so the notification setup has already happened.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The open handler OneSignal keeps; OneSignal 3 offers no public getter for it. */
    private static OneSignal.NotificationOpenedHandler handlerGivenToOneSignal() throws Exception {
        // getCurrentOrNewInitBuilder returns the builder the app's start configured, so this field
        // holds the handler installed then.
        Field field = OneSignal.Builder.class.getDeclaredField("mNotificationOpenedHandler");
        field.setAccessible(true);
        return (OneSignal.NotificationOpenedHandler) field.get(OneSignal.getCurrentOrNewInitBuilder());
    }

    /** What OneSignal hands the handler when a notification is tapped. */
    private static OSNotificationOpenResult opened(String launchUrl, boolean appInFocus) {
        // Only launchURL and isAppInFocus are filled in; every other field of the result keeps its
        // default.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.launchURL = launchUrl;
        result.notification.isAppInFocus = appInFocus;
        return result;
    }

    /**
     * The getters are private and static, so they are invoked reflectively with a null receiver
     * and their boxed result is unboxed.
     */
    private static boolean oneSignalFlag(String getter) throws Exception {
        Method method = OneSignal.class.getDeclaredMethod(getter);
        method.setAccessible(true);
        return (Boolean) method.invoke(null);
    }

    private Intent open(String launchUrl, boolean appInFocus) throws Exception {
        // Cleared first so that getNextStartedActivity returns only what this tap started, or null
        // when the tap starts nothing.
        shadowOf(app).clearNextStartedActivities();
        handlerGivenToOneSignal().notificationOpened(opened(launchUrl, appInFocus));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchCreatesApplicationWithNotificationHandlerAndOpensFirstScreen() throws Exception {
        // The application must be the manifest's own class, and getInstance must return that same
        // object.
        assertTrue(app instanceof MivorioApplication);
        assertSame(app, MivorioApplication.getInstance());
        // The identical listener object, not merely an equal one, must be what OneSignal calls.
        Field listener = NotificationSetup.class.getDeclaredField("notificationListener");
        listener.setAccessible(true);
        assertSame(listener.get(null), handlerGivenToOneSignal());

        // The launcher intent resolves to the package name joined with the first entry of
        // activity_000_classes.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String first = app.getResources().getStringArray(R.array.activity_000_classes)[0];
        assertEquals(app.getPackageName() + "." + first, launch.getComponent().getClassName());
        // setup() takes the screen through creation to resume, so a failure in its start-up code
        // fails this test.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertEquals(Facebook63960.class, screen.getClass());
    }

    @Test
    public void openedNotificationFollowsItsLaunchUrl() throws Exception {
        // An https launch URL becomes ACTION_VIEW with the URL as its data, unchanged.
        Intent browser = open("https://example.com/news", false);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/news"), browser.getData());

        // A mivorio link whose host names a screen starts that screen's class directly.
        Intent screen = open("mivorio://youtube164538", false);
        assertEquals(Youtube164538.class.getName(), screen.getComponent().getClassName());
        // Both flags are required: one so the start works from the application context, the other
        // to bring an open copy of the screen forward instead of stacking a new one.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // anything else brings the launch screen forward, unless the app is in focus
        String launchScreen = Facebook63960.class.getName();
        // A host that names no screen, an unhandled scheme and a null URL all lead to the launch
        // screen while the app is out of focus.
        assertEquals(launchScreen, open("mivorio://NotAScreen", false).getComponent().getClassName());
        assertEquals(launchScreen, open("ftp://example.com/file", false).getComponent().getClassName());
        assertEquals(launchScreen, open(null, false).getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities();
        // A result with no notification at all must not crash the handler, and it also falls back
        // to the launch screen.
        handlerGivenToOneSignal().notificationOpened(new OSNotificationOpenResult());
        assertEquals(launchScreen, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // In focus, unhandled or empty URLs start nothing, so getNextStartedActivity is null.
        assertNull(open("mivorio://NotAScreen", true));
        assertNull(open("", true));
        // a handled link opens even while the app is in focus
        assertNotNull(open("http://example.com", true));
    }

    @Test
    public void notificationSettingsAppliedAtStartAndOnEveryChange() throws Exception {
        // Both are on at start, while the preferences still hold no values.
        assertTrue(oneSignalFlag("getSoundEnabled"));
        assertTrue(oneSignalFlag("getVibrate"));

        // commit writes synchronously, so the change listener has run before the next assertion.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notification_sound", false).commit();
        // Turning sound off leaves vibration untouched.
        assertFalse(oneSignalFlag("getSoundEnabled"));
        assertTrue(oneSignalFlag("getVibrate"));

        // changing any one key applies all three again
        OneSignal.enableSound(true);
        // Sound was just re-enabled directly, yet changing an unrelated key turns it off again,
        // because notification_sound is still false in the preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notification_enabled", false).commit();
        assertFalse(oneSignalFlag("getSoundEnabled"));
    }
}
