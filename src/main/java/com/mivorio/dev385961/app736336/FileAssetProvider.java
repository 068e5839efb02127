/*
 * Serves files bundled in the APK's assets through content: URIs, where the URI path minus its
 * leading slash is the asset path. The open calls return an AssetFileDescriptor or throw
 * FileNotFoundException, and query reports name, size and type in a one-row cursor. Writes are not
 * supported: delete and update report 0 rows, and insert returns null. Every file is reported as
 * image/jpeg whatever its name.
 */
package com.mivorio.dev385961.app736336;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    private static String unableToOpenMessage(Uri uri) {
        // Builds the FileNotFoundException text from a string resource, taking the context from
        // the application singleton.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed type, whatever the path.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Cached once here; each open and query call reads from it.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Strips the leading slash, e.g. path "/img/a.jpg" becomes asset "img/a.jpg". An empty
        // path throws FileNotFoundException.
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        AssetFileDescriptor afd = null;
        try {
            // AssetManager.openFd works only for assets stored uncompressed; its IOException for
            // any other asset surfaces as FileNotFoundException.
            afd = assetManager.openFd(assetPath);
        } catch (IOException ex) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        return afd;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Same path mapping as openAssetFile; mimeTypeFilter and opts are ignored.
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        AssetFileDescriptor afd = null;
        try {
            afd = assetManager.openFd(assetPath);
        } catch (IOException ex) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        return afd;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        long fileSize = 0;
        if (assetPath != null) {
            AssetFileDescriptor afd = null;
            try {
                // An asset that cannot be opened leaves fileSize at 0 instead of failing the
                // query.
                afd = assetManager.openFd(assetPath);
            } catch (IOException ex) {
                afd = null;
            }
            if (afd != null) {
                fileSize = afd.getLength();
                try {
                    // Only the length was needed, so the descriptor is closed right away.
                    afd.close();
                } catch (IOException ex) {
                    // Do nothing
                }
            }
        }

        String[] cols;
        // The size column is left out when the size is 0, whether the asset is missing or empty.
        if (fileSize == 0) {
            cols = new String[]{
                    OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA
            };
        } else {
            cols = new String[]{
                    OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA
            };
        }
        MatrixCursor cursor = new MatrixCursor(cols);

        Object[] rowData;
        if (fileSize == 0) {
            // The DATA column holds the last path segment, not a file system path.
            rowData = new Object[]{
                    uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()
            };
        } else {
            rowData = new Object[]{
                    uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()
            };
        }
        cursor.addRow(rowData);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
