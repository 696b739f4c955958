/*
 * Robolectric tests for sharing a photo. From a grid, the context menu shares the asset itself
 * through FileAssetProvider, whose URI, bytes, OpenableColumns metadata and missing-file error are
 * checked. From a viewer, the menu shares a copy under the provider authority and grants read
 * permission. When no copy can be written, nothing is started. sharedIntent unwraps each share
 * from its chooser.
 */
package com.Selbenor.Wallpaper.HD.Background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Position 1 of Gallery217520, the thumbnail the first test long-presses.
     */
    private static final String PHOTO = "Gallery217520/gallery_1033331_891391_217520/navy.jpg";

    private final Application app = RuntimeEnvironment.getApplication();

    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void theGridSharesTheAssetThroughItsProvider() throws Exception {
        Activity grid = Robolectric.buildActivity(Gallery217520.class).setup().get();
        // Long-presses the second thumbnail and picks the context menu's second entry, which must
        // start the share.
        Host.chooseFromContextMenu(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(1), 1);
        Intent send = sharedIntent(grid);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider authority followed by the unchanged asset path, so it maps
        // straight back to the asset compared below.
        assertEquals("content://com.Selbenor.Wallpaper.HD.Background.provider.FileAssetProvider/" + PHOTO,
                stream.toString());
        assertArrayEquals(asset(PHOTO), read(stream));

        try (Cursor cursor = resolver.query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("navy.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // SIZE must equal the asset's byte length; mime_type is read by its literal column
            // name.
            assertEquals(asset(PHOTO).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }

        Uri missing = Uri.parse("content://com.Selbenor.Wallpaper.HD.Background.provider.FileAssetProvider/none.jpg");
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException expected) {
            // The exception's message must be the unable_to_open_file string formatted with the
            // missing URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), expected.getMessage());
        }
    }

    @Test
    public void theViewerSharesACopyThroughTheFileProvider() throws Exception {
        Intent intent = new Intent(app, Gallery217522_Content.class).putExtra("index_position", 2);
        Activity viewer = Robolectric.buildActivity(Gallery217522_Content.class, intent).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        Intent send = sharedIntent(viewer);
        // Without FLAG_GRANT_READ_URI_PERMISSION the receiving app could not open the copy.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.Selbenor.Wallpaper.HD.Background.provider", stream.getAuthority());
        // Position 2 of Gallery217522 is brown.jpg; the shared copy must match that asset byte for
        // byte.
        assertArrayEquals(asset("Gallery217522/gallery_1033331_891391_217522/brown.jpg"), read(stream));
    }

    @Test
    public void aViewerWhoseCopyFailsStaysOpenAndSharesNothing() throws Exception {
        // A file stands where the private files folder was, so no copy can be written there.
        File files = app.getFilesDir();
        // Both steps must succeed, or the test could pass without any write failing.
        assertTrue(files.delete() && files.createNewFile());
        for (Class<? extends Activity> viewer : Arrays.asList(Gallery217516_Content.class,
                Gallery217519_Content.class, Gallery217520_Content.class, Gallery217522_Content.class)) {
            Activity activity = Robolectric.buildActivity(viewer, new Intent(app, viewer)).setup().get();
            shadowOf(activity).clickMenuItem(R.id.share);
            // When the copy fails, share must start no activity at all, not even a chooser.
            assertNull(viewer.getSimpleName(), shadowOf(activity).getNextStartedActivity());
        }
    }

    /** The ACTION_SEND inside the chooser the activity started. */
    private static Intent sharedIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The ACTION_SEND itself travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private byte[] asset(String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            // Reads the whole stream through the content resolver, the path a receiving app would
            // use.
            return in.readAllBytes();
        }
    }
}
