/*
 * Exercises the app's helper classes under Robolectric by calling them the way the app does: the
 * asset content provider through the content resolver, the image loader's threaded delivery and
 * cache, the URL reachability check against a local HTTP server, the interstitial show modes, the
 * audio receiver, the palette decoder, the item pools, custom views, list decoration, menu
 * tinting, Glide setup and the activity start task. Each test builds its own objects. The tests
 * share the application from RuntimeEnvironment, the static counters and fields on AdLoader and
 * InterstitialHelperBase, and the main looper. Tests that wait on background work poll with short
 * sleeps and looper idles instead of blocking.
 */
package com.mivorio.dev385961.app736336;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.*;

/** The providers and helper parts, called as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Several tests use this asset path, and the asset has to exist: the provider test compares
     * against AssetManager.openFd on it directly.
     */
    private static final String PHOTO = "Gallery126107/gallery_8/photo1.png";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The path is appended unchanged after the provider authority, so the URI path is exactly the
     * asset path.
     */
    private static Uri asset(String path) {
        return Uri.parse("content://com.mivorio.dev385961.app736336.assets/" + path);
    }

    @Test
    public void fileAssetProviderOpensAndDescribesAssets() throws Exception {
        // Opening through the resolver goes to the app's asset provider. Its length must match the
        // one the AssetManager reports for the same file.
        AssetFileDescriptor afd = app.getContentResolver().openAssetFileDescriptor(asset(PHOTO), "r");
        assertEquals(app.getAssets().openFd(PHOTO).getLength(), afd.getLength());
        assertNotNull(app.getContentResolver().openTypedAssetFileDescriptor(asset(PHOTO), "image/*", null));
        // Even with a null projection, the query must return a row carrying the display name, size
        // and mime_type columns.
        Cursor cursor = app.getContentResolver().query(asset(PHOTO), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo1.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(afd.getLength(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        // A missing asset must come back as FileNotFoundException whose message names the full
        // content URI, not the asset path alone.
        try {
            app.getContentResolver().openAssetFileDescriptor(asset("missing.png"), "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + asset("missing.png"), e.getMessage());
        }
    }

    @Test
    public void imageLoaderDeliversOnCreatingThreadThenServesFromCache() throws Exception {
        ImageLoader loader = ImageLoader.create(app);
        final List<Thread> delivered = new ArrayList<>();
        ImageLoader.Callback callback = drawable -> delivered.add(Thread.currentThread());
        // the missing asset is worked off first and gives no callback
        assertNull(loader.load("missing.png", callback));
        assertNull(loader.load(PHOTO, callback));
        // Polls up to 200 times with a 10 ms sleep, about two seconds. Each idle of the main
        // looper lets a delivery posted back to the creating thread run, and the loop stops as
        // soon as one callback has arrived.
        for (int i = 0; i < 200 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one delivery, made on the test thread that created the loader. The missing asset
        // added nothing.
        assertEquals(Collections.singletonList(Thread.currentThread()), delivered);
        // Once the photo has been delivered, a second load of the same path returns the drawable
        // at once from the cache instead of null.
        assertNotNull(loader.load(PHOTO, callback));
    }

    /**
     * Kept in a field so that serve() can start it and the test's finally block can stop it.
     */
    private HttpServer server;

    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // only a HEAD request for /ok is answered 200
            int code = exchange.getRequestURI().getPath().equals("/ok")
                    && "HEAD".equals(exchange.getRequestMethod()) ? 200 : 404;
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        // The base URL carries whatever port was chosen, so the test never depends on a fixed
        // port.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void urlReachableOnlyForHead200() throws Exception {
        String base = serve();
        try {
            // The handler answers 200 only to HEAD on /ok, so this passes only if the checker
            // sends a HEAD request.
            assertTrue(UrlChecker.isUrlReachable(base + "/ok"));
            assertFalse(UrlChecker.isUrlReachable(base + "/missing"));
            // An empty string, a host with a space and an unknown scheme must all give false
            // rather than throw.
            assertFalse(UrlChecker.isUrlReachable(""));
            assertFalse(UrlChecker.isUrlReachable("http://bad host/"));
            assertFalse(UrlChecker.isUrlReachable("foo://127.0.0.1/"));
        } finally {
            server.stop(0);
        }
    }

    /** An interstitial whose timing and display result the test picks; it counts runs. */
    private static final class Interstitial extends InterstitialHelperBase {
        /**
         * Read by getRunTiming and displayAd while the constructor is still running.
         */
        final ShowMode mode;
        final boolean shows;
        int runs;
        /**
         * A value of -1 means displayAd was never called. Otherwise it holds the run count at
         * display time, which shows whether the action ran before the ad was shown.
         */
        int runsWhenShown = -1;

        Interstitial(ShowMode mode, boolean shows) {
            this.mode = mode;
            this.shows = shows;
            // The whole show sequence runs inside the constructor. This is why mode and shows are
            // assigned first: the overrides below read them during this call.
            showAd(null, () -> runs++);
        }

        /**
         * All readiness checks pass and requestAd does nothing, so showAd goes straight to
         * displayAd.
         */
        @Override protected boolean canShowIn(Activity a) { return true; }
        @Override protected boolean isAdLoaded() { return true; }
        @Override protected boolean isReadyToLoad(android.content.Context c) { return true; }
        @Override protected void requestAd() { }
        @Override protected ShowMode getRunTiming() { return mode; }
        @Override protected boolean displayAd(Activity a) {
            runsWhenShown = runs;
            return shows;
        }
    }

    @Test
    public void showModeDecidesWhenTheActionRunsOnceAndNoOpJustRunsIt() {
        // interstitialsFinished is static and shared across tests, so each check is made relative
        // to a baseline read just before.
        int finished = AdLoader.interstitialsFinished;
        Interstitial before = new Interstitial(ShowMode.RUN_BEFORE_SHOWING, true);
        assertEquals(finished + 1, AdLoader.interstitialsFinished);
        // RUN_BEFORE_SHOWING: the action had already run once when displayAd was reached, and one
        // finish was counted.
        assertEquals(1, before.runsWhenShown);
        // Even when displayAd reports failure, the action still runs exactly once.
        assertEquals(1, new Interstitial(ShowMode.RUN_BEFORE_SHOWING, false).runs);

        Interstitial after = new Interstitial(ShowMode.RUN_AFTER_SHOWING, true);
        // RUN_AFTER_SHOWING: nothing has run at display time, and the close callback triggers the
        // run.
        assertEquals(0, after.runsWhenShown);
        after.onAdClosed();
        assertEquals(1, after.runs);

        Interstitial closed = new Interstitial(ShowMode.RUN_ON_CLOSED, true);
        // RUN_ON_CLOSED ignores a failure callback; only a close runs the action.
        closed.onAdFailed();
        assertEquals(0, closed.runs);
        finished = AdLoader.interstitialsFinished;
        // Two close callbacks run the action only once, but each close counts as a finish, so the
        // counter rises by 2.
        closed.onAdClosed();
        closed.onAdClosed();
        assertEquals(1, closed.runs);
        assertEquals(finished + 2, AdLoader.interstitialsFinished);

        Interstitial failed = new Interstitial(ShowMode.RUN_ON_CLOSED_OR_FAILED, true);
        assertEquals(0, failed.runs);
        // RUN_ON_CLOSED_OR_FAILED runs the action on the failure callback as well.
        failed.onAdFailed();
        assertEquals(1, failed.runs);

        finished = AdLoader.interstitialsFinished;
        int[] runs = new int[1];
        // NoOpInterstitial reports that nothing was shown, yet it still runs the action once and
        // counts one finish.
        assertFalse(new NoOpInterstitial().showAd(null, () -> runs[0]++));
        assertEquals(1, runs[0]);
        assertEquals(finished + 1, AdLoader.interstitialsFinished);
    }

    @Test
    public void audioReceiverTakesPausedItemOnce() {
        // the player's action and extra names are hidden (empty): this intent answers any name
        final AudioItem item = new AudioItem("Episode", "http://127.0.0.1/episode.mp3");
        // Overriding both getters makes every string extra read "Paused" and every parcelable
        // extra return the item, whatever name the receiver asks for.
        Intent paused = new Intent("") {
            @Override public String getStringExtra(String name) { return "Paused"; }
            @SuppressWarnings("unchecked")
            @Override public <T extends android.os.Parcelable> T getParcelableExtra(String name) {
                return (T) item;
            }
        };
        // Both fields are static, so they are reset here to keep earlier tests from leaking in.
        InterstitialHelperBase.pendingAudio = null;
        InterstitialHelperBase.audioPaused = true;
        // A paused broadcast arrives while audioPaused is set, so the item is taken into
        // pendingAudio and the flag is cleared.
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(app, paused);
        assertSame(item, InterstitialHelperBase.pendingAudio);
        assertFalse(InterstitialHelperBase.audioPaused);
        InterstitialHelperBase.pendingAudio = null;
        // The same broadcast again, now with the flag cleared, takes nothing. The item is taken
        // only once per set flag.
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(app, paused);
        assertNull(InterstitialHelperBase.pendingAudio);
    }

    /** A bitmap decoder handing out a row of the given colours; it notes the recycling. */
    private static final class BitmapSource implements ResourceDecoder<InputStream, Bitmap> {
        final Bitmap bitmap;
        boolean recycled;

        BitmapSource(int... colors) {
            // One row of pixels, so the width is the number of colours given. For example, four
            // colours make a 4×1 bitmap.
            bitmap = Bitmap.createBitmap(colors, colors.length, 1, Bitmap.Config.ARGB_8888);
        }

        @Override public Resource<Bitmap> decode(InputStream source, int width, int height) {
            return new SimpleResource<Bitmap>(bitmap) {
                // Records the recycle call instead of freeing anything, so tests can check that
                // the palette decoder released the image resource.
                @Override public void recycle() { recycled = true; }
            };
        }

        @Override public String getId() { return "bitmap"; }
    }

    private static Palette decode(PaletteResourceDecoder decoder, byte... bytes) throws Exception {
        // Asks for a 4×4 decode and unwraps the Resource into the Palette it holds.
        return (Palette) decoder.decode(new ByteArrayInputStream(bytes), 4, 4).get();
    }

    @Test
    public void paletteDecoderReadsStoredPalettesAndImages() throws Exception {
        Palette stored = Palette.from(Collections.singletonList(new Palette.Swatch(Color.RED, 1)));
        int[] firstByte = new int[1];
        ResourceDecoder<InputStream, Palette> storedDecoder = new ResourceDecoder<InputStream, Palette>() {
            @Override public Resource<Palette> decode(InputStream source, int w, int h)
                    throws java.io.IOException {
                // Records the first byte this decoder sees, which shows how much of the stream the
                // palette decoder consumed before handing it on.
                firstByte[0] = source.read();
                return new SimpleResource<>(stored);
            }

            @Override public String getId() { return "stored"; }
        };
        BitmapSource image = new BitmapSource(Color.BLUE, Color.BLUE, Color.WHITE, Color.BLACK);
        PaletteResourceDecoder decoder = new PaletteResourceDecoder(storedDecoder, image);

        // A leading zero byte sends the stream to the stored-palette decoder, and its result is
        // returned unchanged.
        assertSame(stored, decode(decoder, (byte) 0, (byte) 7));
        // The stored decoder saw 7, the byte after the zero, so the palette decoder had already
        // consumed exactly one byte.
        assertEquals(7, firstByte[0]);

        // white and black are filtered out: only the blue is left
        Palette generated = decode(decoder, (byte) 'P');
        assertEquals(1, generated.getSwatches().size());
        // A hue of 240 degrees, within 1, is the blue swatch.
        assertEquals(240f, generated.getSwatches().get(0).getHsl()[0], 1f);
        // The image resource is recycled once the palette has been generated from it.
        assertTrue(image.recycled);

        // when the filters leave no swatch the palette is made again without them
        BitmapSource grey = new BitmapSource(Color.WHITE, Color.GRAY, Color.BLACK);
        // With no stored decoder and a leading byte of 1, the image path runs, and the unfiltered
        // retry keeps all three colours.
        assertEquals(3, decode(new PaletteResourceDecoder(null, grey), (byte) 1).getSwatches().size());
        assertTrue(grey.recycled);
    }

    @Test
    public void swatchPoolHandsOutOneClearedArrayPerPosition() {
        SwatchPool pool = new SwatchPool();
        // Three slots for three positions, so each position owns its own array.
        pool.ensureCapacity(3, 3);
        Object first = pool.getItem(0);
        assertTrue(first instanceof SwatchSparseArray);
        // The same position returns the same array; a different position returns a different one.
        assertSame(first, pool.getItem(0));
        assertTrue(first != pool.getItem(1));

        Palette palette = Palette.from(Collections.singletonList(new Palette.Swatch(Color.RED, 1)));
        ((SwatchSparseArray) first).setPalette(2, palette);
        assertSame(palette, ((SwatchSparseArray) first).getPalette(2));
        SwatchSparseArray array = new SwatchSparseArray(4);
        array.setPalette(1, palette);
        // releaseItem works on any SwatchSparseArray, including one the pool never gave out, and
        // empties it.
        pool.releaseItem(array);
        assertEquals(0, array.size);
        // The slot itself is nulled as well as the size reset, so no old palette stays referenced.
        assertNull(array.elements[1]);
    }

    /** A pool of numbered items that records which items were released. */
    private static final class CountingPool extends ItemPool<Integer> {
        int made;
        final List<Integer> released = new ArrayList<>();

        /**
         * Items are numbered 0, 1, … in creation order, and made counts how many were created.
         */
        @Override protected Integer createItem() { return made++; }
        @Override protected void releaseItem(Integer item) { released.add(item); }
        @Override protected Integer[] newArray(int length) { return new Integer[length]; }
    }

    @Test
    public void morePositionsThanSlotsShareSlotsByModulo() {
        CountingPool pool = new CountingPool();
        // Two slots shared by five positions. Each position maps to slot position % 2.
        pool.ensureCapacity(2, 5);
        // Position 3 maps to slot 1, which is empty, so item 0 is created.
        assertEquals(Integer.valueOf(0), pool.getItem(3));
        // Position 0 maps to slot 0, so item 1 is created.
        assertEquals(Integer.valueOf(1), pool.getItem(0));
        // Position 3 again finds its own item still in slot 1, so nothing is released.
        assertEquals(Integer.valueOf(0), pool.getItem(3));
        assertTrue(pool.released.isEmpty());
        // position 1 takes slot 1 from position 3, which is released first
        assertEquals(Integer.valueOf(0), pool.getItem(1));
        assertEquals(Collections.singletonList(0), pool.released);
        // Position 1 is handed back the released item 0 instead of a new one, so only two items
        // were ever created.
        assertEquals(2, pool.made);
    }

    @Test
    public void tintableImageViewTintsByDrawableState() {
        ColorStateList states = app.getResources().getColorStateList(android.R.color.primary_text_dark, null);
        TintableImageView view = new TintableImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tint, "@android:color/primary_text_dark").build());
        // The expected colour is looked up from the view's current drawable state, then applied
        // with SRC_IN.
        int enabled = states.getColorForState(view.getDrawableState(), 0);
        assertEquals(new PorterDuffColorFilter(enabled, PorterDuff.Mode.SRC_IN), view.getColorFilter());
        view.setEnabled(false);
        int disabled = states.getColorForState(view.getDrawableState(), 0);
        // Checking that the two colours differ keeps the second assertion from passing just
        // because the filter never changed.
        assertTrue(disabled != enabled);
        assertEquals(new PorterDuffColorFilter(disabled, PorterDuff.Mode.SRC_IN), view.getColorFilter());
    }

    @Test
    public void slidingPanelSlidesInAndOutOverItsDuration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.animDuration, "500").build());
        panel.addView(new View(activity), 100, 40);
        // The panel starts hidden, so showing it has to make it visible.
        panel.setVisibility(View.GONE);
        root.addView(panel);
        activity.setContentView(root);

        // An animated show makes the panel visible at once, pins it to the parent's bottom, and
        // uses the 500 ms duration set by the attribute.
        panel.setPanelShown(true, true);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) panel.getLayoutParams())
                .getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(500, panel.getAnimation().getDuration());
        shadowOf(Looper.getMainLooper()).idle();

        panel.setPanelShown(false, true);
        Animation hide = panel.getAnimation();
        // While the hide animation is running, the panel stays visible.
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The animation is driven by hand: the call at time 0 starts it, and the call at 600 ms,
        // past its 500 ms duration, ends it.
        hide.getTransformation(0, new Transformation());
        hide.getTransformation(600, new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the animation has ended and the looper is idled does the panel become GONE.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void spacingDecorationPadsItemsAndListByHalfTheSpacing() {
        RecyclerView list = new RecyclerView(app);
        Rect offsets = new Rect();
        // A spacing of 16 dp gives each item half of it, 8 dp converted to pixels, on every side.
        new SpacingDecoration(app, 16).getItemOffsets(offsets, new View(app), list, new RecyclerView.State());
        int half = DimensionUtils.dpToPx(app, 8);
        assertEquals(new Rect(half, half, half, half), offsets);
        // The list also gets half the spacing as bottom padding, and with clipToPadding off, items
        // draw into that padding.
        assertEquals(half, list.getPaddingBottom());
        assertFalse(list.getClipToPadding());
    }

    /** An icon that records the tint it is given. */
    private static final class Icon extends ColorDrawable {
        ColorStateList tint;
        boolean mutated;

        /**
         * Stores the tint instead of applying it, so the test can read back the colour it was
         * given.
         */
        @Override public void setTintList(ColorStateList tint) { this.tint = tint; }
        /**
         * Returns itself so that the identity check on the item's icon still holds after mutate.
         */
        @Override public Drawable mutate() { mutated = true; return this; }
    }

    @Test
    public void menuIconTinterTintsTheIcon() {
        RoboMenuItem item = new RoboMenuItem();
        Icon icon = new Icon();
        item.setIcon(icon);
        MenuIconTinter.tintIcon(item, Color.MAGENTA);
        // The tinter mutates the icon before tinting, so drawables sharing its state are left
        // untouched.
        assertTrue(icon.mutated);
        assertEquals(Color.MAGENTA, icon.tint.getDefaultColor());
        assertSame(icon, item.getIcon());
    }

    @Test
    public void glideConfigurationIsRegisteredForArgb8888() throws Exception {
        // getDecodeFormat is private, so reflection is used to read it. Glide.get builds the
        // instance with the app's configuration applied.
        Method format = Glide.class.getDeclaredMethod("getDecodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.invoke(Glide.get(app)));
    }

    @Test
    public void startActivityTaskStartsItsIntent() {
        // NEW_TASK is required when starting an activity from the application context rather than
        // from an activity.
        Intent intent = new Intent(app, Youtube164539.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new StartActivityTask(app, intent).run();
        // The task starts exactly the intent object it was given.
        assertSame(intent, shadowOf(app).getNextStartedActivity());
    }
}
