/*
 * Serves files bundled in the app's assets through a content provider, using the URI path minus
 * its leading slash as the asset path. onCreate stores the AssetManager that the open and query
 * methods read, so it must run before them. The two open methods return the asset's descriptor
 * directly, while query opens it only to learn its length and builds a one-row cursor. Inserts,
 * updates and deletes change nothing.
 */
package com.Selbenor.Wallpaper.HD.Background;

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

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Content provider that serves files from the app's assets as JPEG images.
 */
@SuppressWarnings("ConstantConditions")
public class FileAssetProvider extends ContentProvider {

    /**
     * Asset manager to be used throughout this class.
     */
    private AssetManager assetManager;

    /**
     * Builds the FileNotFoundException message from a string resource, with the failing URI filled
     * in.
     */
    private static String getOpenErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        // Initial asset manager.
        assetManager = getContext().getAssets();

        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, whatever the asset holds.
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                // openFd only works for assets stored uncompressed in the package; a compressed
                // asset throws IOException here.
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                // The IOException is rethrown as FileNotFoundException because that is the only
                // checked exception this method may throw.
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String filter, Bundle opts)
            throws FileNotFoundException {
        // The MIME filter and options are ignored, so this behaves exactly like openAssetFile.
        String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Search for the path in assets.
        String assetPath = uri.getPath().substring(1); // To remove the initial slash.
        // Stays 0 when the asset cannot be opened, and that value decides the column set below.
        long assetSize = 0;
        if (assetPath != null) {
            AssetFileDescriptor fd = null;
            try {
                fd = assetManager.openFd(assetPath);
                if (fd != null) {
                    assetSize = fd.getLength();
                }
            } catch (IOException ignored) {
            } finally {
                try {
                    if (fd != null) {
                        // The descriptor is opened only to read its length, so it is closed here
                        // whether or not reading succeeded.
                        fd.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }


        // The size column is only reported when the size is known.
        String[] existingColumns;
        // A missing asset and a real zero-length asset both land here, leaving out the size
        // column.
        if (assetSize == 0) {
            existingColumns = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            existingColumns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(existingColumns);
        // Values must follow the column order chosen above; the display name and data column both
        // get the last path segment, for example a.jpg.
        cursor.addRow(assetSize == 0
                ? new Object[]{uri.getLastPathSegment(), getType(uri), uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), assetSize, getType(uri), uri.getLastPathSegment()}
        );

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Not being used.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Not being used.
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Not being used.
        return null;
    }
}
