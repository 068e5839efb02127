/*
 * Runs a single WebView screen inside the app's activity framework. onCreate configures the view
 * and chooses the first page: an asset path from the launching intent, then saved state, then a
 * string resource. PageWebViewClient sends navigations through handleUrlOverride, which hands
 * internal links and phone, SMS, mail, map, store and video schemes to other apps. It also records
 * lastUrl so that a later about:blank navigation can be replayed. A failed main-page load swaps in
 * about:blank and offers to retry currentUrl. PageChromeClient holds a page's location request in
 * geoCallback/geoOrigin until onRequestPermissionsResult with request code 1 resolves it.
 */
package com.mivorio.dev385961.app736336;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Facebook63960 extends MivorioActivity {
    WebView webView;
    MenuItem refreshItem;
    private String currentUrl;
    private boolean resumed;
    /**
     * -1 means "not resolved yet"; onCreate fills it from ThemeColorHelper only while it still
     * holds -1.
     */
    int themeColor = -1;
    private int pendingCode = -1;
    /**
     * While false, sms/smsto links go to launchIntentForUri and the catch-all external branch of
     * handleUrlOverride is skipped. When true, sms links fall through to that branch instead.
     */
    private boolean externalSchemeHandling = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can restart the
     * refresh animation if the menu is built mid-load.
     */
    private boolean loading = false;
    /**
     * As initialised, WebView geolocation is not switched on in onCreate, and PageChromeClient
     * denies every location prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Pending WebView answer, kept with geoOrigin while the permission request is in flight;
     * onRequestPermissionsResult clears both after invoking it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    final class PageChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimate, e.g. an estimate of 5 MB gets a 10 MB quota.
            final long newSize = estimatedSize * 2;
            quotaUpdater.updateQuota(newSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Access is granted to the page only when both fine and coarse location are
                // already held; otherwise the callback is parked.
                if (ContextCompat.checkSelfPermission(Facebook63960.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Facebook63960.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted.
                    callback.invoke(origin, true, false);
                } else {
                    // Call back later, after result of permission request is received.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // If the user declined before, a dialog explains the request first, and the
                    // system request is made only after they press OK.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Facebook63960.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Facebook63960.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show dialog explaining why it is needed.
                        String prompt = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request code 1 must match the case in
                                        // onRequestPermissionsResult, which completes the parked
                                        // callback.
                                        ActivityCompat.requestPermissions(Facebook63960.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel answers the page with a denial right away, so it
                                        // is not left waiting.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog with Back or an outside tap is treated the same as
                        // Cancel.
                        DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(Facebook63960.this).setMessage(prompt).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener);
                        builder.setOnCancelListener(dialogCancelListener);
                        Dialog confirmDialog = builder.create();
                        confirmDialog.show();
                    } else {
                        ActivityCompat.requestPermissions(Facebook63960.this, locationPermissions, 1);
                    }
                }
            } else {
                // The false third argument means the decision is not remembered by the WebView for
                // this origin.
                callback.invoke(origin, false, false);
            }
        }
    }

    final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL handled or handed off; handleUrlOverride replays it when the page later
         * navigates to about:blank.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Any failure to start the activity is caught and reported by toast; an errorMessageId of
         * 0 suppresses the toast. Callers ignore the returned flag.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Builds the intent through IntentFactory for the given scheme; on any failure it shows
         * one fixed "no app found" toast.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentFactory.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Acts only when the failing URL is the main page in currentUrl, so errors for other
         * resources are ignored. Loading about:blank hides the error page. onPageStarted skips
         * about:blank, so currentUrl still holds the failed page for Retry. The dialog is shown
         * only while the activity is resumed and not finishing.
         */
        private void showOfflineDialog(final WebView view, final String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Facebook63960.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    Dialog alert = builder.create();
                    alert.show();
                }
            }
        }

        /**
         * Returns true when the navigation is consumed and the WebView must not load it, or false
         * to let the WebView load it. The checks run in order, so internal links win over schemes,
         * and specific schemes win over the externalSchemeHandling catch-all.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UrlChecker.isInternalLink(uri)) {
                if (!IntentFactory.openInternalLink(Facebook63960.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Force open dialer for phone numbers
                Uri uriToOpen = UriFactory.prepareUri(UrlChecker.toDialUri(uri), 5432);
                int errorMessageId = R.string.dialer_not_available;
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                launchIntentWithFallback(Intent.ACTION_DIAL, uriToOpen, errorMessageId);
                return true;
            } else if (!externalSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Open sms clients
                Uri uriToOpen = UriFactory.prepareUri(uri, 5432);
                // Returns true even if no SMS app was found, so the WebView never tries to load
                // the sms link itself.
                launchIntentForUri(uriToOpen, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // Open email clients
                Uri uriToOpen = UriFactory.prepareUri(uri, 5418);
                int errorMessageId = R.string.no_email_clients_configured;
                launchIntentWithFallback(Intent.ACTION_VIEW, uriToOpen, errorMessageId);
                return true;
            } else if ("geo".equals(scheme)) {
                // Open map clients
                Uri uriToOpen = UriFactory.prepareUri(uri, 5418);
                int errorMessageId = R.string.no_app_found_to_open_map_location;
                launchIntentWithFallback(Intent.ACTION_VIEW, uriToOpen, errorMessageId);
                return true;
            } else if ("market".equals(scheme)) {
                // Open market clients
                Uri uriToOpen = UriFactory.prepareUri(uri, 5432);
                int errorMessageId = R.string.no_app_found_to_open_market_link;
                launchIntentWithFallback(Intent.ACTION_VIEW, uriToOpen, errorMessageId);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                // Open YouTube clients
                Uri uriToOpen = UriFactory.prepareUri(uri, 5383);
                int errorMessageId = R.string.no_app_found_to_open_url;
                launchIntentWithFallback(Intent.ACTION_VIEW, uriToOpen, errorMessageId);
                return true;
            } else if (externalSchemeHandling) {
                // Declared outside the try so the catch block can tell how far conversion got and
                // name the right URL in its message.
                Uri browserUri = null;
                String browserUrl = null;
                try {
                    if (UrlChecker.isWebViewLink(uri)) {
                        // Let the web view load it
                        lastUrl = url;
                        // Links the WebView can show itself stay in it; everything else goes to an
                        // outside app.
                        return false;
                    }

                    // Open it outside the web view
                    browserUri = UriFactory.toBrowserUri(uri);
                    browserUrl = browserUri.toString();

                    try {
                        IntentFactory.openUrl(view.getContext(), browserUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = browserUrl;
                    return true;
                } catch (Exception ex) {
                    if (UrlChecker.isWebViewLink(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.shortenForDisplay(UrlChecker.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    } else if (browserUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.toDisplayString(browserUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = browserUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    }
                }
            }

            // The WebView's internal asset page loads normally without touching lastUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme)) {
                        // Mivorio or external link
                    } else {
                        // Non-external schemes fall to loading lastUrl in the WebView below.
                        lastUri = null;
                    }
                }

                if (lastUri != null) {
                    handleUrlOverride(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Ordinary pages load in the WebView and become the URL to replay.
            lastUrl = url;
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, so nothing loads.
            if ((url != null) && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrlOverride(view, uri);
            } else {
                lastUrl = url;
                return true;
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From API 24 the request form is called instead; it shares the same routing.
            Uri uri = request.getUrl();
            return handleUrlOverride(view, uri);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so that refresh and Retry keep targeting the real page after
            // the error screen.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies to storage once each page finishes.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clears the whole back stack after a blank page, so Back cannot step onto it or
                // onto the pages before it.
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The check against currentUrl in showOfflineDialog decides whether this error gets a
            // dialog.
            showOfflineDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload also fires for subresources; showOfflineDialog ignores those because
            // their URL differs from currentUrl.
            showOfflineDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the system the app dealt with the dead renderer, so the app
            // process keeps running. The field is nulled, and onKeyDown, refresh,
            // onSaveInstanceState and the lifecycle calls check for null.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            return true;
        }
    }

    // Calls a no-argument WebView method by name, ignoring any failure.
    private void invokeWebViewMethod(final String methodName) {
        // Looks the method up by name on WebView at run time and swallows reflection failures, so
        // a missing method or a dead WebView is silently skipped.
        if (this.webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(this.webView);
            } catch (NoSuchMethodException ex) {
            } catch (IllegalAccessException ex) {
            } catch (InvocationTargetException ex) {
            }
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Loads currentUrl rather than calling reload, so refreshing from the blank error page
        // returns to the real page.
        if (id == R.id.refresh) {
            if (this.webView != null) {
                if (this.currentUrl != null) {
                    webView.loadUrl(this.currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept so page events can expand or collapse its action view as a loading
        // indicator.
        this.refreshItem = menu.findItem(R.id.refresh);
        // The menu can be built after a load has already started, so the animation is restarted
        // here.
        if (this.loading) {
            this.startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Does nothing until the menu has been created and refreshItem is set.
     */
    protected final void startRefreshAnimation() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad into the same layout that onCreate already fills.
        LinearLayout contentAdLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPosition.NONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.themeColor == -1) {
            this.themeColor = ThemeColorHelper.getThemeColor(this);
        }
        this.setToolbarTitle(R.string.Facebook63960_activity_title);

        // Must exist before onResume and onPageFinished call CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Database storage path built from the package name under the app's data directory.
        this.webView.getSettings().setDatabasePath("/data/data/"+this.getPackageName()+"/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // From API 21, mixed content uses compatibility mode and third-party cookies are accepted
        // for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom is allowed when zoomEnabled is true, while the on-screen zoom buttons are
        // always hidden.
        this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);

        this.webView.getSettings().setSupportZoom(zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is offered to an app that views its URL and MIME type. If none exists, the
        // URL is opened through IntentFactory instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException ex) {
                    IntentFactory.openUrl(webView.getContext(), url);
                }
            }
        });

        String pageUrl = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            // Reads the page extra from the launching intent; it stays an empty string when there
            // is no intent.
            pageUrl = intent.getStringExtra(IntentFactory.EXTRA_NAVIGATION_PAGE);
        }
        if ((pageUrl != null) && (!pageUrl.equals(""))) {
            // No separator is added, so an extra such as "/page.html" lands inside this activity's
            // asset folder.
            pageUrl = "file:///android_asset/" + "Facebook63960" + pageUrl;
            this.webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            // First launch with no extra loads the URL stored in the string resource.
            this.webView.loadUrl(this.getString(R.string.Facebook63960_webview_content));
        }


        LinearLayout contentAdLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPosition.NONE);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView is null after its renderer died, so there is then no state to save.
        if (this.webView != null) {
            this.webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes WebView timers and media by name through reflection.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        // showOfflineDialog reads this flag to avoid showing a dialog while the activity is not in
        // front.
        this.resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie syncing until onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; the activity handles Back only when there is no
        // history, or no WebView since its renderer died.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null) && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 is the location request made from PageChromeClient; other codes go to the
        // superclass.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (geoCallback != null && geoOrigin != null) {
                    // Access counts as granted only if every result is granted, e.g. [GRANTED,
                    // DENIED] gives false. The callback is cleared after use so it is answered
                    // once.
                    if (grantResults.length > 0) {
                        boolean granted = true;
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                        geoCallback.invoke(geoOrigin, granted, false);
                        geoCallback = null;
                        geoOrigin = null;
                    } else {
                        geoCallback.invoke(geoOrigin, false, false);
                        geoCallback = null;
                        geoOrigin = null;
                    }
                } else {
                    // With no parked callback, the result is passed on to the superclass.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } break;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // Analytics hooks ============================================================================
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Facebook63960_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentNavigationHelper helper = new MivorioActivity.ParentNavigationHelper();

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    // Navigation hooks ============================================================================
    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from an array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
}
