/*
 * Shows a swipeable pager of photos stored as app assets and listed in the Gallery126107 string
 * arrays, and lets the user share the current photo or set it as wallpaper. PhotoPagerAdapter
 * builds one PhotoViewerFragment per page and keeps weak references to them, so the activity can
 * push the caption flag, which survives restarts through the saved instance state, to the live
 * fragments. A wallpaper request goes through ensureStoragePermission, and possibly
 * onRequestPermissionsResult, to setAsWallpaper. That method either streams the asset to
 * WallpaperManager or exports it to the public Pictures folder and offers it through an
 * ATTACH_DATA chooser. A WALLPAPER_CHANGED receiver, registered in onCreate and unregistered in
 * onDestroy, shows a success toast only while wallpaperChangePending is set.
 */
package com.mivorio.dev385961.app736336;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own pager listener, so the caption state is pushed to pages as they scroll into view
 * or are selected.
 */
public class Gallery126107_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
  /**
   * Static, so one helper is shared by every instance of this activity; isParentReachable goes
   * through it.
   */
  private static MivorioActivity.ParentNavigationHelper navigationHelper = new MivorioActivity.ParentNavigationHelper();
  /**
   * Final, so the same receiver instance that onCreate registers is the one onDestroy unregisters.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
  int lastPosition = -1;
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  /**
   * Set to 2 by ensureStoragePermission; onRequestPermissionsResult reacts only to request code 2.
   */
  private int permissionRequestCode;
  /**
   * While true, onCreate jumps the pager to the "index_position" extra of the launch intent.
   */
  private boolean restorePositionFromIntent = true;
  /**
   * Read once when the activity is constructed; it gates the wallpaper menu items, the context
   * menu entry and both wallpaper methods.
   */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsDefault = false;
  /**
   * Set just before WallpaperManager.setStream. It is cleared on an IOException, or by
   * WallpaperSetReceiver after the success toast.
   */
  private boolean wallpaperChangePending = false;
  /**
   * Starts from captionsDefault, may be overwritten from saved state in onCreate and
   * onRestoreInstanceState, and is flipped by the captions menu item.
   */
  private boolean captionsVisible = captionsDefault;
  /**
   * Created in onCreate and handed to each fragment that getItem builds.
   */
  private ImageLoader imageLoader = null;

  private Uri exportPhoto(int index, boolean isWallpaper)
  {
    String assetPath = getPhotoAssetPath(index);

    File destinationFile = null;
    if (assetPath != "")
    {
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null)
      {
        // For "Gallery126107/gallery_8/x.jpg" this gives "x.jpg", and the next line takes ".jpg",
        // including the dot.
        String prefix = assetUri.getLastPathSegment();
        String extension = prefix.substring(prefix.lastIndexOf("."));

        if (isWallpaper)
        {
          if ((prefix != null) && (!"".equals(prefix)))
          {
            extension = prefix.substring(prefix.lastIndexOf("."));
            prefix = "wallpaper";
          }
          else
          {
            prefix = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((prefix == null) || ("".equals(prefix)))
        {
          prefix = "image";
          extension = ".jpg";
        }

        File albumDirectory;
        // Froyo and later ask the platform for the public Pictures directory; older builds
        // assemble the same path from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          albumDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sapna Chaudhary Songs");
        }
        else
        {
          albumDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sapna Chaudhary Songs");
        }

        // Creates the folder, including any missing parents, on the first export.
        if (!albumDirectory.exists()) {
          albumDirectory.mkdirs();
        }

        String uriPath = albumDirectory.getAbsolutePath();
        if (uriPath != null) {
          uriPath = buildUniqueFileUri(uriPath, prefix, extension);
        }

        Uri fileUri;
        if (uriPath != null)
        {
          fileUri = Uri.parse(uriPath);
          if (fileUri != null) {
            destinationFile = new File(fileUri.getPath());
          }
        }
        else
        {
          fileUri = null;
        }

        if (destinationFile != null)
        {
          try
          {
            copyAssetToFile(getResources().getAssets().openFd(assetPath), destinationFile);
            // Asks the media scanner to index the new file, so galleries list it and findMediaUri
            // can later find its MediaStore row.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
            // A missing or partial copy is not offered.
            fileUri = null;
          }
        }

        return fileUri;
      }
    }
    return null;
  }

  /**
   * Looks up the MediaStore image row whose _data column equals the file's absolute path and
   * returns a content Uri built from its _id; for example, id 42 gives EXTERNAL_CONTENT_URI with
   * "/42" appended. When no row matches but the file exists, it inserts a row holding only _data
   * and returns the Uri from insert. A missing file gives null. The cursor is closed on both
   * branches.
   */
  private static Uri findMediaUri(Context context, File file)
  {
    String path = file.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { path }, null);
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      int id = cursor.getInt(cursor.getColumnIndex("_id"));
      cursor.close();
      Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      return Uri.withAppendedPath(uri, String.valueOf(id));
    }
    if (cursor != null)
    {
      cursor.close();
    }
    if (file.exists())
    {
      ContentValues values = new ContentValues();
      values.put("_data", path);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    return null;
  }

  /**
   * Tries baseName plus extension, then baseName1, baseName2 and so on until no file of that name
   * exists. For example, with wallpaper.jpg and wallpaper1.jpg present it picks wallpaper2.jpg.
   * The name is only checked here; the file is written later by the caller.
   */
  private static String buildUniqueFileUri(String uriPath, String baseName, String extension)
  {
    String fileName = baseName + extension;
    File file = new File(uriPath, fileName);

    int counter = 0;
    while (file.exists())
    {
      counter++;
      fileName = baseName + counter + extension;
      file = new File(uriPath, fileName);
    }

    String uri = "file://" + uriPath + File.separator + fileName;
    return uri;
  }

  /**
   * With WRITE_EXTERNAL_STORAGE already granted, it sets the current page as wallpaper at once.
   * Otherwise it requests the permission, showing a rationale dialog first when the system says
   * one is due, and the flow resumes in onRequestPermissionsResult.
   */
  private void ensureStoragePermission()
  {
    permissionRequestCode = 2;

    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        // showRationaleDialog attaches this listener to both OK and Cancel, which is why it checks
        // which button was pressed.
        showRationaleDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // Any other button leaves the permission unrequested.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Gallery126107_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, permissionRequestCode);
            }
          }
        });
      }
      else
      {
        // Uses the same code 2 that onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
      }
      return;
    }

    setAsWallpaper(this.pager.getCurrentItem());
  }

  /**
   * Positions outside the adapter's range, such as position + 1 on the last page, are ignored. For
   * a valid position, instantiateItem returns the pager's existing fragment or builds one, and
   * either way records it in fragmentRefs.
   */
  private void updateFragmentAt(int position, boolean captionsVisible, boolean fromUserAction)
  {
    if ((position >= 0) && (position < this.pagerAdapter.getCount()))
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
      if (fragment != null)
      {
        fragment.setCaptionsVisible(captionsVisible, fromUserAction);
      }
    }
  }

  /**
   * Copies in 8 KB chunks until read returns -1. Errors are logged and rethrown, so exportPhoto
   * drops the Uri. Both streams are closed in finally.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetInfo, File destinationFile) throws IOException
  {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try
    {
      byte[] buffer = new byte[8192];
      inputStream = new BufferedInputStream(assetInfo.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
      while (true)
      {
        int bytesRead = inputStream.read(buffer);
        if (bytesRead == -1)
          break;
        outputStream.write(buffer, 0, bytesRead);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (inputStream != null)
          inputStream.close();
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Both buttons share okListener, so the listener alone decides what each button does.
   */
  private void showRationaleDialog(String message, DialogInterface.OnClickListener okListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
  }

  /**
   * Copies the asset into internal storage under the current time in milliseconds plus the asset's
   * extension, such as 12345.jpg. It then wraps that file in a provider Uri whose authority is the
   * package name plus ".provider" and grants the receiver read access. It returns null when
   * sharing is off, when the position has no asset path, or when the copy or the Uri lookup
   * throws.
   */
  private Intent createShareIntent(int position)
  {
    if (shareEnabled)
    {
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("image/*");

      String assetPath = getPhotoAssetPath(position);
      if (assetPath == "")
      {
        return null;
      }

      String fileName = assetPath.substring(assetPath.lastIndexOf("."));
      fileName = System.currentTimeMillis() + fileName;
      File file = new File(getFilesDir(), fileName);
      try
      {
        try (InputStream inputStream = getAssets().open(assetPath);
             FileOutputStream outputStream = new FileOutputStream(file))
        {
          byte[] buffer = new byte[1024];
          int bytesRead;
          // Stops when read returns -1 at end of stream or returns 0.
          while ((bytesRead = inputStream.read(buffer, 0, 1024)) > 0)
          {
            outputStream.write(buffer, 0, bytesRead);
          }
        }

        String contentProviderAuthority = getPackageName() + ".provider";
        Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), contentProviderAuthority, file);
        // Lets the receiving app read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("android.intent.extra.STREAM", contentUri);
        return intent;
      }
      catch (Exception e)
      {
        // No share intent when the photo cannot be copied
      }
    }

    return null;
  }

  /**
   * Wraps the share intent in a chooser titled share_using. A null share intent gives null, so
   * callers skip startActivity.
   */
  private Intent createShareChooser(int position)
  {
    if (shareEnabled)
    {
      Intent shareIntent = createShareIntent(position);
      if (shareIntent != null)
      {
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }

    return null;
  }

  /**
   * Maps a pager position to "Gallery126107/gallery_8/" plus its photo_files entry. Positions
   * outside the array, such as -1 or the array length, give an empty string instead.
   */
  private String getPhotoAssetPath(int position)
  {
    Resources resources = getResources();
    String[] photoFiles = resources.getStringArray(R.array.Gallery126107_photo_files);
    String path;
    if ((position >= 0) && (position < photoFiles.length) && (photoFiles[position] != ""))
    {
      String filePath = photoFiles[position];
      path = "Gallery126107/gallery_8/" + filePath;
    }
    else
    {
      path = "";
    }

    return path;
  }

  /**
   * Only before Gingerbread, and only when WallpaperCompat does not prefer a chooser, is the asset
   * streamed straight to WallpaperManager; every other case goes through setAsPicture. The pending
   * flag is raised before setStream so the WALLPAPER_CHANGED broadcast shows the success toast. An
   * IOException lowers the flag and shows a failure toast instead.
   */
  private void setAsWallpaper(int position)
  {
    if (wallpaperEnabled)
    {
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperCompat.prefersChooser())) {
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "")
        {
          try
          {
            wallpaperChangePending = true;

            try (InputStream imageStream = getResources().getAssets().open(assetPath))
            {
              WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
              wallpaperManager.setStream(imageStream);
            }
            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
            AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
          }
          catch (IOException e)
          {
            wallpaperChangePending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
      else {
        setAsPicture(position);
      }
    }
  }

  /**
   * Exports the photo, resolves it to a MediaStore content Uri and opens an ATTACH_DATA chooser,
   * so the user can pick which app applies it. Nothing happens if no MediaStore Uri is found. If
   * no activity can handle the chooser, WallpaperCompat's fallback is shown when it has one;
   * otherwise the asset is streamed to WallpaperManager, with the same pending-flag handling as
   * setAsWallpaper.
   */
  private void setAsPicture(int position)
  {
    if (wallpaperEnabled)
    {
      String assetPath = getPhotoAssetPath(position);
      if (assetPath != "")
      {
        // wallpaperEnabled is true here because of the guard above, so the export uses the
        // "wallpaper" file name.
        Uri wallpaperUri = exportPhoto(position, wallpaperEnabled);
        if (wallpaperUri == null)
        {
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }

        Uri mediaUri = findMediaUri(this, new File(wallpaperUri.getPath()));
        if (mediaUri != null)
        {
          Intent intent = new Intent("android.intent.action.ATTACH_DATA");
          intent.setDataAndType(mediaUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Grants both read and write Uri permission to the chosen app.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // Starts the chooser in a new task.
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          // Logged before startActivity, so it is recorded even when the launch then fails.
          AnalyticsTracker.trackEvent("Photo", "Set picture as", assetPath);
          AnalyticsTracker.trackAction("Photo", "Set picture as");

          try
          {
            startActivity(chooserIntent);
            return;
          }
          catch (ActivityNotFoundException ex)
          {
            if (WallpaperCompat.hasChooserFallback()) {
              WallpaperCompat.showChooserFallback(this);
              return;
            }

            // Without a chooser the photo is set as wallpaper directly
            try {
              if (assetPath != "") {
                try
                {
                  wallpaperChangePending = true;

                  try (InputStream imageStream = getResources().getAssets().open(assetPath))
                  {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(imageStream);
                  }
                  AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
                  AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
                }
                catch (IOException e)
                {
                  wallpaperChangePending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
              }
            }
            catch (NullPointerException e) {
            }
          }
        }
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state)
  {
  }

  /**
   * During a swipe, position is the left page and position + 1 is the page coming in. Both receive
   * the current caption flag, so the incoming page does not show a stale state.
   */
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    updateFragmentAt(position, captionsVisible, false);
    updateFragmentAt(1 + position, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position)
  {
    // Drops the pager's reference to the previously shown photo view before the new page is
    // updated.
    pager.currentPhotoView = null;
    updateFragmentAt(position, captionsVisible, false);
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery126107_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * Swaps each unpinned detail style for its pinned counterpart, for example UnpinnedNoImage
   * becomes PinnedNoImage. Any other style id is returned unchanged.
   */
  @Override
  protected int getDetailOverridesResId()
  {
    int detailOverridesResId = super.getDetailOverridesResId();
    if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
    {
      detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage)
    {
      detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
    }

    return detailOverridesResId;
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    Resources resources = getResources();
    return resources.getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return true;
  }

  @Override
  protected boolean isParentReachable()
  {
    return navigationHelper.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Dispatches on the group ids that onCreateContextMenu uses: group 1 starts the wallpaper flow
   * and group 3 opens the share chooser. Group 2 is consumed without any action, and any other
   * group goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int current = pager.getCurrentItem();
    if (current != -1)
    {
      // Group ids are the ones added in onCreateContextMenu
      int group = item.getGroupId();
      switch (group)
      {
      case 1:
        if (wallpaperEnabled)
        {
          ensureStoragePermission();
        }
        break;
      case 2:
        break;
      case 3:
        if (shareEnabled)
        {
          Intent chooserIntent = createShareChooser(current);
          if (chooserIntent != null)
          {
            startActivity(chooserIntent);
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }

      return true;
    }

    return super.onContextItemSelected(item);
  }

  /**
   * The caption flag is settled before the adapter exists, so the first fragments are built with
   * it. The adapter is attached before setCurrentPage, so the starting position refers to real
   * pages.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery126107_activity_title);

    captionsVisible = captionsDefault;

    if (savedInstanceState != null)
    {
      // Defaults to true when the saved state has no "CaptionState" key.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }

    imageLoader = ImageLoader.create(this);

    IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    registerReceiver(wallpaperChangeReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

    pager = ((PhotoViewPager) findViewById(R.id.pager));

    // Converts 16 dp to pixels for the current screen, so a density of 2.0 gives a 32-pixel gap
    // between pages.
    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics());
    pager.setPageMargin(pageMargin);
    pager.setAdapter(this.pagerAdapter);
    pager.setOnPageChangeListener(this);

    if (restorePositionFromIntent)
    {
      Intent launchIntent = getIntent();
      Bundle extras = launchIntent.getExtras();
      int position;
      if (extras != null)
      {
        // -1 marks a launch without a starting photo, and the pager then stays on page 0.
        position = extras.getInt("index_position", -1);
      }
      else
      {
        position = -1;
      }

      if (position != -1)
      {
        pager.setCurrentPage(position, false);
      }
    }

    LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    // onDelayedAdLoad repeats this same load later into the same layout.
    AdLoader.loadAd(this, contentAdLayout, AdPosition.UP);
  }

  @Override
  public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(contextMenu, view, menuInfo);

    contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled)
    {
      // Group ids 1 and 3 are what onContextItemSelected switches on; the item ids are all 0.
      contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if (shareEnabled)
    {
      contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  /**
   * The captions item is removed whenever captionsDefault is false, as it is here, and the
   * wallpaper item is removed when wallpaper support is off. The share item is added in code with
   * an icon and is always shown as an action.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      if (!captionsDefault)
      {
        menu.removeItem(R.id.captions);
      }

      if (!wallpaperEnabled)
      {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled)
    {
      // Added in code rather than from the menu resource.
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }

    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout, AdPosition.UP);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    unregisterReceiver(wallpaperChangeReceiver);
  }

  /**
   * The captions item flips the flag, updates the current page as a user action, then quietly
   * updates every other fragment still held in fragmentRefs. Fragments already collected are
   * skipped, and pages built later pick up the flag in getItem.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    switch (itemId)
    {
    case R.id.set_as_wallpaper:
      ensureStoragePermission();
      return true;

    case R.id.captions:
      int currentItemIndex;

      captionsVisible = !captionsVisible;
      currentItemIndex = pager.getCurrentItem();

      updateFragmentAt(currentItemIndex, captionsVisible, true);
      for (int index = 0; index < this.pagerAdapter.getCount(); ++index)
      {
        Fragment cachedFragment = null;
        WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(index);
        if (ref != null)
          cachedFragment = ref.get();
        PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
        if ((index != currentItemIndex) && (fragment != null))
          fragment.setCaptionsVisible(captionsVisible, false);
      }
      return true;

    case R.id.share:
      Intent chooserIntent = createShareChooser(this.pager.getCurrentItem());
      if (chooserIntent != null)
      {
        this.startActivity(chooserIntent);
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  /**
   * Only request code 2 is handled here. A grant continues with the page that is current at that
   * moment, and a denial does nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    {
      setAsWallpaper(this.pager.getCurrentItem());
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      // Restored before super, so the flag is already set when the superclass restores its state.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null)
    {
      // Saved under "CaptionState", which onCreate and onRestoreInstanceState read back.
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  /**
   * Shows the success toast only while a change started by this activity is pending, then clears
   * the flag, so later wallpaper changes made by other apps stay silent.
   */
  final class WallpaperSetReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (wallpaperChangePending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

        wallpaperChangePending = false;
      }
    }
  }

  /**
   * Keeps a weak reference to each live fragment by position, which lets the activity reach cached
   * pages without keeping destroyed fragments alive. instantiateItem refreshes an entry and
   * destroyItem clears it.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);

      // Clears the referent but leaves the map entry, so later lookups get a reference whose get()
      // returns null.
      WeakReference<Fragment> ref = fragmentRefs.get(position);
      if (ref != null) {
        ref.clear();
      }
    }

    @Override
    public final int getCount()
    {
      // The page count is the length of photo_files, read from resources on every call.
      return getResources().getStringArray(R.array.Gallery126107_photo_files).length;
    }

    /**
     * Builds the page from the same index in three arrays, so the titles and captions arrays must
     * be at least as long as photo_files. The caption flag current at creation time is passed in.
     */
    @Override
    public final Fragment getItem(int position)
    {
      Resources resources = getResources();

      if (resources != null)
      {
        String[] photoFiles = resources.getStringArray(R.array.Gallery126107_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Gallery126107_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Gallery126107_photo_captions);

        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
        {
          String path = "Gallery126107/gallery_8/" + photoFiles[position];
          String title = photoTitles[position];
          String desc = photoCaptions[position];

          return PhotoViewerFragment.newInstance(path, title, desc, captionsVisible, imageLoader);
        }
      }

      return null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      Object result = super.instantiateItem(container, position);
      if (result != null)
      {
        PhotoViewerFragment photoFragment = (PhotoViewerFragment) result;

        // Any earlier reference for this position is cleared and replaced by one to the fragment
        // just returned.
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        if (ref != null) {
          ref.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
      }

      return result;
    }
  }
}
