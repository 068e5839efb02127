// Host stand-in: Robolectric plays the Android device. This runner does the host's part for the
// README's start command and no more: it creates the real screen named by -Dscreen (the launcher
// screen when none is named), runs what the screen starts (services, loaders) until it is idle,
// prints the screen's title and the texts it shows, and writes a PNG picture of it under target/.
package com.mivorio.dev385961.app736336;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {

    @Test
    public void start() throws Exception {
        com.mivorio.dev385961.app736336.stubs.VideoFeedStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, Class.forName(app.getPackageName() + "." + screen));
        Class<? extends Activity> screenClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();

        // Runs started services and lets loaders deliver until nothing more happens.
        for (int quiet = 0; quiet < 10; ) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                runService(started);
                quiet = 0;
            } else {
                quiet++;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Work started after ten quiet passes (about a second) is never run here, unlike on a
        // device; this last second of looper time only finishes what is pending on the main
        // thread.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target", "screen-" + activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void runService(Intent intent) throws Exception {
        Class<? extends Service> serviceClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        if (service instanceof IntentService) {
            // An IntentService's work runs on its own thread; here it runs at once.
            Method handler = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handler.setAccessible(true);
            handler.invoke(service, intent);
        } else {
            service.onStartCommand(intent, 0, 1);
        }
        // The service is destroyed right after one intent, whereas Android keeps a started service
        // alive until stopSelf or stopService, and an IntentService stops only once its queue is
        // empty.
        service.onDestroy();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
