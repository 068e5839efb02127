/*
 * Drives the photo viewer activity Gallery126107_Content under Robolectric. The tests cover
 * opening on the first or a requested photo, caption toggling and its saved state,
 * set-as-wallpaper with the storage permission and its fallbacks, sharing through the app's file
 * provider, and the bitmap decoder's downscaling. Each test instance registers a provider under
 * the media store authority that records the file paths inserted into it, so tests can check
 * exported files and the content URIs returned. Helpers reach through the pager adapter to live
 * fragments and their views. Photos arrive from a background thread, so the tests poll the main
 * looper until an image appears.
 */
package com.mivorio.dev385961.app736336;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {

    /**
     * The write-storage permission that set-as-wallpaper asks for before exporting.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHOTO1 = "Gallery126107/gallery_8/photo1.png";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The media store as a target-SDK-28 app sees it: rows added by file path (Robolectric's own
     * refuses that column, as scoped storage does). A fresh export has no row, so queries find none.
     */
    static final class MediaStoreStandIn extends ContentProvider {
        /**
         * Paths in insertion order. The row id handed back is the count after adding, so the first
         * insert gets id 1 and the second gets id 2.
         */
        final List<String> paths = new ArrayList<String>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the _data column, the file path, is kept.
            paths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final MediaStoreStandIn mediaStore = new MediaStoreStandIn();

    {
        // JUnit makes a new instance for each test, so every test gets its own provider with an
        // empty path list, registered before the activity starts.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    private ActivityController<Gallery126107_Content> start(Intent intent) {
        // Setting the class on the caller's intent keeps its extras, and setup() carries the
        // activity through create, start and resume.
        return Robolectric.buildActivity(Gallery126107_Content.class,
                intent.setClass(app, Gallery126107_Content.class)).setup();
    }

    private static PhotoViewerFragment fragment(Gallery126107_Content activity, int position) {
        // Reads the fragment kept in the adapter's fragmentRefs for that position, so the pager
        // must already have built that page.
        return (PhotoViewerFragment) activity.pagerAdapter.fragmentRefs.get(position).get();
    }

    private static View page(Gallery126107_Content activity, int position) {
        return fragment(activity, position).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the page's photo has come from the loader's thread. */
    private static Bitmap photoOf(View page) throws InterruptedException {
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Up to 300 rounds of a 10 ms sleep plus a looper idle, about three seconds, stopping as
        // soon as a drawable is set.
        for (int i = 0; i < 300 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    /** Builds the context menu a long press on the current page's photo opens. */
    private static Menu contextMenu(Gallery126107_Content activity) {
        View photo = page(activity, activity.pager.getCurrentItem()).findViewById(R.id.photo);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Calls the listener the photo view registered, just as a long press would, to fill the
        // menu.
        shadowOf(photo).getOnCreateContextMenuListener().onCreateContextMenu(menu, photo, null);
        return menu;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until -1, then closes the stream.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(String path) throws IOException {
        return read(app.getAssets().open(path));
    }

    @Test
    public void opensOnFirstOrAskedPhotoAndSwipeRefreshesCaptionsInView() throws Exception {
        Gallery126107_Content activity = start(new Intent()).get();
        assertEquals(0, activity.pager.getCurrentItem());
        View first = page(activity, 0);
        // No bounds are given here, so the first photo keeps its full 64-pixel width.
        assertEquals(64, photoOf(first).getWidth());
        assertEquals("Red circle", text(first, R.id.photo_title));
        assertEquals("A red circle on a pale yellow ground.", text(first, R.id.photo_caption));

        // The index_position extra chooses the opening page, so 2 opens the third photo.
        Gallery126107_Content third = start(new Intent().putExtra("index_position", 2)).get();
        assertEquals(2, third.pager.getCurrentItem());
        assertEquals("Blue triangle", text(page(third, 2), R.id.photo_title));
        assertNotNull(photoOf(page(third, 2)));

        // Pages out of step with the screen's caption state are set right while a swipe shows them.
        fragment(activity, 0).setCaptionsVisible(true, false);
        fragment(activity, 1).setCaptionsVisible(true, false);
        activity.pager.beginFakeDrag();
        // Dragging left by half the width puts both pages on screen together, and both are reset
        // to hidden.
        activity.pager.fakeDragBy(-activity.pager.getWidth() / 2f);
        activity.pager.endFakeDrag();
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.caption_panel).getVisibility());
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());
    }

    @Test
    public void setAsWallpaperAsksForStorageThenExportsAndOffersSetAs() throws Exception {
        Gallery126107_Content activity = start(new Intent()).get();
        ShadowActivity screen = shadowOf(activity);
        // Without the permission, the click asks for storage access with request code 2 and does
        // not export.
        screen.clickMenuItem(R.id.set_as_wallpaper);
        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] { WRITE }, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, screen.getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(WRITE);
        // The grant is fed back through the result callback with the same code 2, and this is what
        // starts the export.
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        // The export goes into an album folder under the public Pictures directory.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Sapna Chaudhary Songs");
        File export = new File(album, "wallpaper.png");
        // The exported file holds the asset's bytes unchanged.
        assertArrayEquals(asset(PHOTO1), read(new FileInputStream(export)));
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The attach intent points at the media store row made by the first insert, which is id 1.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        assertEquals(export.getAbsolutePath(), mediaStore.paths.get(0));
        // An analytics event naming the asset path is recorded.
        assertTrue(AnalyticsTracker.events().contains("Photo|Set picture as|" + PHOTO1));

        // Granted now: the context menu's item exports again beside the first copy.
        Menu menu = contextMenu(activity);
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        assertTrue(activity.onContextItemSelected(menu.getItem(0)));
        // Since wallpaper.png already exists, the second export is numbered wallpaper1.png, and
        // its row gets id 2.
        assertEquals(new File(album, "wallpaper1.png").getAbsolutePath(), mediaStore.paths.get(1));
        attach = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), attach.getData());
    }

    @Test
    public void setAsWallpaperFallsBackWhenSetAsCannotStart() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // With activity checks on, starting an intent that no activity resolves fails instead of
        // being recorded.
        shadowOf(app).checkActivities(true);
        Intent setWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.wallpapers";
        picker.activityInfo.name = "com.example.wallpapers.Picker";
        // Only the system set-wallpaper request has a handler, so the set-as request cannot start
        // and the activity falls back to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(setWallpaper, picker);
        Gallery126107_Content activity = start(new Intent()).get();

        // A wallpaper app is there: the system's set-wallpaper request opens.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

        // None: the photo is written directly, and only that write's broadcast is confirmed.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(setWallpaper, "com.example.wallpapers");
        // A wallpaper change the activity did not cause shows no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // With no handler left, nothing is started and the bitmap is written to the system
        // wallpaper directly.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(AnalyticsTracker.events().contains("Photo|Set as wallpaper|" + PHOTO1));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The change broadcast after the activity's own write is confirmed with a toast.
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersAReadableProviderCopyOfThePhoto() throws Exception {
        // Opening at position 1 makes the second photo the one shared.
        Gallery126107_Content activity = start(new Intent().putExtra("index_position", 1)).get();
        shadowOf(activity).clickMenuItem(R.id.share);
        assertSharesSecondPhoto(shadowOf(activity).getNextStartedActivity());
        // The context menu's second item shares just as the menu action does.
        assertTrue(activity.onContextItemSelected(contextMenu(activity).getItem(1)));
        assertSharesSecondPhoto(shadowOf(activity).getNextStartedActivity());

        // When the copy can't be written nothing is offered.
        File files = activity.getFilesDir();
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // The files directory is emptied and replaced by a plain file, so the share copy cannot be
        // written there.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void assertSharesSecondPhoto(Intent chooser) throws IOException {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The receiving app can read the content URI only through this grant flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The URI belongs to the app's own provider, whose authority is the package name plus
        // ".provider".
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        // Reading through the resolver returns exactly the second photo's bytes.
        assertArrayEquals(asset("Gallery126107/gallery_8/photo2.png"),
                read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void captionsToggleEveryLivePageAndSurviveRecreation() throws Exception {
        ActivityController<Gallery126107_Content> controller = start(new Intent());
        Gallery126107_Content activity = controller.get();
        View current = page(activity, 0).findViewById(R.id.caption_panel);
        View next = page(activity, 1).findViewById(R.id.caption_panel);
        // Captions start hidden.
        assertEquals(View.GONE, current.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.captions);
        // Toggling animates the panel on the current page.
        assertEquals(View.VISIBLE, current.getVisibility());
        assertNotNull(current.getAnimation());
        assertEquals(View.VISIBLE, next.getVisibility());
        // The neighbouring live page is switched too, but without animation.
        assertNull(next.getAnimation());

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The caption state is saved under the CaptionState key.
        assertTrue(state.getBoolean("CaptionState"));
        activity = controller.recreate().get();
        View page = page(activity, 0);
        // After recreation, captions are shown again and the photo loads as before.
        assertEquals(View.VISIBLE, page.findViewById(R.id.caption_panel).getVisibility());
        assertNotNull(photoOf(page));
    }

    @Test
    public void decoderHalvesUntilThePhotoFitsItsBounds() throws Exception {
        // Robolectric's bitmap decoder otherwise makes a picture out of any bytes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Each case is max width, max height, expected width, expected height, where 0 means no
        // bound. Starting from 64×48: a 32 bound halves once to 32×24; 40×40 also halves once; a
        // height bound of 20 halves 48 to 24 and then to 12, giving 16×12.
        int[][] cases = { { 0, 0, 64, 48 }, { 32, 0, 32, 24 }, { 40, 40, 32, 24 }, { 0, 20, 16, 12 } };
        for (int[] c : cases) {
            Bitmap bitmap = BitmapDecoder.decode(app.getAssets().open(PHOTO1), c[0], c[1]);
            assertEquals(c[2], bitmap.getWidth());
            assertEquals(c[3], bitmap.getHeight());
        }
        // Bytes that do not decode give null rather than a bitmap.
        assertNull(BitmapDecoder.decode(new java.io.ByteArrayInputStream(new byte[] { 1, 2, 3 }), 0, 0));
    }
}
