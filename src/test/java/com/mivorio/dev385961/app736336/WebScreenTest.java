/*
 * Exercises the Facebook63960 web screen under Robolectric by calling its WebViewClient,
 * WebChromeClient and DownloadListener directly, because the shadow WebView loads nothing itself.
 * start builds the screen from a launcher intent, with an optional page extra, and idles the main
 * looper. Tests then read the last URL the shadow recorded, the next activity the screen started,
 * and the latest toast or dialog. Routing and download tests register other apps through the
 * shadow package manager with addApp. checkActivities(true) then makes startActivity fail when
 * nothing matches, which is what brings out the screen's toasts.
 */
package com.mivorio.dev385961.app736336;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * Extra naming a page; the screen looks it up under its asset folder and passes it on to
     * screens it opens from links.
     */
    private static final String PAGE = "com.mivorio.dev385961.app736336.NAVIGATION_PAGE";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen as the launcher starts it, with an optional asset page. */
    private Facebook63960 start(String page) {
        // ACTION_MAIN with CATEGORY_LAUNCHER builds the intent the launcher would send.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Facebook63960.class);
        if (page != null) {
            intent.putExtra(PAGE, page);
        }
        Facebook63960 activity = Robolectric.buildActivity(Facebook63960.class, intent).setup().get();
        // Runs anything posted during setup, so the first load is recorded before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private WebViewClient client(Facebook63960 activity) {
        // The shadow keeps the client the screen installed, so its callbacks can be called without
        // a real page load.
        return shadowOf(activity.webView).getWebViewClient();
    }

    private static String loaded(Facebook63960 activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /** Installs another app's activity that takes what the filter matches. */
    private void addApp(String name, IntentFilter filter) {
        ComponentName component = new ComponentName("other.app", "other.app." + name);
        // Implicit startActivity matches only activities whose filters carry CATEGORY_DEFAULT, so
        // both the action and the category are added to every filter.
        filter.addAction(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is added first so the filter has an activity to attach to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static void pressBack(Facebook63960 activity) {
        // Both halves are sent, since Activity's default Back handling tracks the down and acts on
        // the up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensConfiguredPageOrAssetPage() {
        assertEquals(app.getString(R.string.Facebook63960_webview_content), loaded(start(null)));
        assertEquals("file:///android_asset/Facebook63960/about.html", loaded(start("/about.html")));
    }

    @Test
    public void routesLinksToAppsAndScreens() {
        Facebook63960 activity = start(null);
        WebViewClient client = client(activity);
        WebView view = activity.webView;
        // Each row holds the link, the expected action and the expected data of the intent it
        // starts.
        String[][] routes = {
                {"tel:555-0100", Intent.ACTION_DIAL, "tel:555-0100"},
                // The dialer gets a code's '#' (which Uri.parse takes as a fragment) and no "//".
                {"tel:*123#", Intent.ACTION_DIAL, "tel:*123%23"},
                {"tel://555", Intent.ACTION_DIAL, "tel:555"},
                {"sms:555", Intent.ACTION_SENDTO, "sms:555"},
                {"smsto:555", Intent.ACTION_SENDTO, "smsto:555"},
                {"mailto:a@b.org", Intent.ACTION_VIEW, "mailto:a@b.org"},
                {"geo:1,2", Intent.ACTION_VIEW, "geo:1,2"},
                {"market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x"},
                {"vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc"},
        };
        for (String[] route : routes) {
            // Returning true means the WebView must not load the link itself; taking the started
            // intent from the shadow's queue also keeps it away from the next row.
            assertTrue(route[0], client.shouldOverrideUrlLoading(view, route[0]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(route[0], route[1], started.getAction());
            assertEquals(route[0], route[2], started.getDataString());
        }

        // A link to a listed screen opens it with the page it names.
        assertTrue(client.shouldOverrideUrlLoading(view, "mivorio://gallery126107_content/3"));
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery126107_Content.class.getName(), screen.getComponent().getClassName());
        // The path after the screen's name, /3, becomes the page extra of the screen it opens.
        assertEquals("/3", screen.getStringExtra(PAGE));
        // A link to an unknown screen is still consumed, and its toast shows the link decoded,
        // with %20 turned into a space.
        assertTrue(client.shouldOverrideUrlLoading(view, "mivorio://No%20where"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.failed_to_open_url, "mivorio://No where"),
                ShadowToast.getTextOfLatestToast());

        // Web pages stay in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.org/a"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without an app for the link, its toast.
        shadowOf(app).checkActivities(true);
        // Each row holds a link and the name of the string its toast must show; names are turned
        // into ids with getIdentifier.
        String[][] missing = {
                {"tel:1", "dialer_not_available"},
                {"sms:1", "no_app_found_to_open_url"},
                {"mailto:a@b.org", "no_email_clients_configured"},
                {"geo:1,2", "no_app_found_to_open_map_location"},
                {"market://details?id=x", "no_app_found_to_open_market_link"},
                {"vnd.youtube:abc", "no_app_found_to_open_url"},
        };
        for (String[] link : missing) {
            // Clearing toasts first stops an earlier row's toast from passing for this one.
            ShadowToast.reset();
            // The link is consumed even when no app takes it.
            assertTrue(client.shouldOverrideUrlLoading(view, link[0]));
            int id = app.getResources().getIdentifier(link[1], "string", app.getPackageName());
            assertEquals(link[0], app.getString(id), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void errorOnShownPageBlanksAndRetryReloads() {
        Facebook63960 activity = start(null);
        WebViewClient client = client(activity);
        String page = "https://example.org/page";
        activity.webView.loadUrl(page);
        // loadUrl and onPageStarted make this URL the page being shown, so an error for it counts
        // as the page's own.
        client.onPageStarted(activity.webView, page, null);

        // A failing image of the page changes nothing.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "x", "https://example.org/i.png");
        assertEquals(page, loaded(activity));
        assertNull(ShadowDialog.getLatestDialog());

        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "x", page);
        // An error for the page itself replaces it with about:blank and shows a dialog whose
        // positive button retries.
        assertEquals("about:blank", loaded(activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the retry's load run before the test checks that it returned to the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, loaded(activity));
    }

    @Test
    public void refreshReloadsWithSpinnerAndBackWalksHistory() {
        Facebook63960 activity = start(null);
        WebViewClient client = client(activity);
        String page = "https://example.org/second";
        // onPageStarted must expand the refresh item's spinner, and onPageFinished must collapse
        // it.
        client.onPageStarted(activity.webView, page, null);
        assertTrue(activity.refreshItem.isActionViewExpanded());
        client.onPageFinished(activity.webView, page);
        assertFalse(activity.refreshItem.isActionViewExpanded());

        // With the WebView moved to about:blank, refresh must load the last started page rather
        // than the WebView's current URL.
        activity.webView.loadUrl("about:blank");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertEquals(page, loaded(activity));

        // Back calls goBack only while the shadow reports history; otherwise the screen finishes,
        // and the count stays at 1.
        shadowOf(activity.webView).setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        pressBack(activity);
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());

        // After the page's renderer died its WebView is gone, and Back leaves the screen.
        Facebook63960 crashed = start(null);
        client(crashed).onRenderProcessGone(crashed.webView, null);
        pressBack(crashed);
        assertTrue(crashed.isFinishing());
    }

    @Test
    public void locationPromptIsDeniedWithoutAsking() {
        Facebook63960 activity = start(null);
        final List<String> answers = new ArrayList<>();
        // The callback appends each answer to a list, so a second call would show in toString; it
        // must be answered once, denied and not retained.
        shadowOf(activity.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                "https://example.org", new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answers.add(origin + " " + allow + " " + retain);
                    }
                });
        assertEquals("[https://example.org false false]", answers.toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadOpensAppForTypeElseUrl() throws Exception {
        Facebook63960 activity = start(null);
        // From here on, startActivity succeeds only for intents a registered filter matches.
        shadowOf(app).checkActivities(true);
        String url = "https://example.org/f.pdf";
        // The viewer takes VIEW of https data typed application/pdf, and the browser takes any
        // https URL that has no type.
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addDataScheme("https");
        addApp("PdfViewer", pdf);
        IntentFilter web = new IntentFilter();
        web.addDataScheme("https");
        addApp("Browser", web);

        // For a type an app handles, the screen starts VIEW with both data and type set, which
        // only the PDF filter matches.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "ua", "", "application/pdf", 10);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());

        // For a type no app handles, the screen falls back to a plain VIEW of the URL with no
        // type, which the browser filter takes.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "ua", "", "text/x-none", 10);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
        assertNull(opened.getType());
    }
}
