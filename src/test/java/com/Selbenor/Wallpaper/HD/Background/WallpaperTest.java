/*
 * Tests the save-and-set-wallpaper path from two screens, the gallery grid and the photo viewer,
 * against a content provider registered under the authority "media" in place of the device's media
 * store. Each test walks the storage permission flow by answering the request intent the activity
 * started. It then checks that the asset was copied byte for byte into the public Pictures folder,
 * and that an ACTION_ATTACH_DATA chooser names the provider row the copy was inserted as. The
 * viewer test also covers the platform's wallpaper picker and setting the wallpaper directly.
 */
package com.Selbenor.Wallpaper.HD.Background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * The only permission every request in these tests must ask for; answerPermissionRequest
     * compares the arrays exactly.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The folder where copies are expected, first as wallpaper.jpg and then as wallpaper1.jpg.
     */
    private final File folder =
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Manly Wallpaper");

    /**
     * The device's media store, which the host provides: it keeps the paths it is given and finds
     * them again. Robolectric's own refuses to store a path.
     */
    public static final class MediaStoreStandIn extends ContentProvider {
        /**
         * A row id is a position in this list plus one, so the first inserted path is row 1 and
         * the second is row 2. For a duplicate path, query returns the first entry's id.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only args[0] is read, as the path; projection, selection and order are ignored. A
            // known path yields one row with its id, and an unknown one yields an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            // The new size is the id, which matches indexOf + 1 in query.
            return ContentUris.withAppendedId(uri, paths.size());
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

    @Before
    public void setUp() {
        // Registered before each test, so row numbering starts at 1 in both tests.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @Test
    public void fromTheGridAfterAskingForStorageCopiesThePhotoAndOffersIt() throws Exception {
        Activity grid = Robolectric.buildActivity(Gallery217516.class).setup().get();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);

        // The first context-menu item on the first grid cell triggers the storage request. Denying
        // it must start nothing and write no file.
        Host.chooseFromContextMenu(recycler.getChildAt(0), 0);
        answerPermissionRequest(grid, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertFalse(new File(folder, "wallpaper.jpg").exists());

        // After a refusal the app explains first, and asks again from the dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        Host.chooseFromContextMenu(recycler.getChildAt(0), 0);
        // The rationale is the latest dialog shown, and its message must be the app's
        // file_save_permission_request string.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive button's work, so the request it makes is
        // started before it is answered below.
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissionRequest(grid, PackageManager.PERMISSION_GRANTED);
        // First copy: row 1, named wallpaper.jpg, from red.jpg in the first gallery's assets.
        assertOffered(grid, "wallpaper.jpg", 1, "red.jpg", 0);

        // With the permission held, a second photo lands beside the first.
        Host.chooseFromContextMenu(recycler.getChildAt(2), 0);
        // No permission answer is needed because the grant is still held. The third cell's
        // yellow.jpg becomes row 2.
        assertOffered(grid, "wallpaper1.jpg", 2, "yellow.jpg", 0);
    }

    @Test
    public void fromTheViewerWithNoChooserOrPickerTheWallpaperIsSetDirectly() throws Exception {
        // index_position 1 opens the viewer on the second photo, which assertOffered checks is
        // teal.jpg from the second gallery's assets.
        Intent intent = new Intent(app, Gallery217519_Content.class).putExtra("index_position", 1);
        Activity viewer = Robolectric.buildActivity(Gallery217519_Content.class, intent).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        answerPermissionRequest(viewer, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(viewer).getNextStartedActivity());

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        answerPermissionRequest(viewer, PackageManager.PERMISSION_GRANTED);
        assertOffered(viewer, "wallpaper.jpg", 1, "teal.jpg", 1);

        // Nothing takes the chooser, but the platform's picker is there: it opens.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, an intent starts only if some activity matches it. This fake
        // component plus the filter below makes ACTION_SET_WALLPAPER resolvable.
        ComponentName picker = new ComponentName("android", "WallpaperPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pickerFilter());
        Host.chooseFromContextMenu(((android.view.ViewGroup) viewer.findViewById(R.id.pager)).getChildAt(1), 0);
        // The picker's intent is the one started here, and the copy is still saved, as
        // wallpaper1.jpg.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());
        assertTrue(new File(folder, "wallpaper1.jpg").exists());

        // Without the picker the photo is set directly, and the system's broadcast confirms it.
        shadowOf(app.getPackageManager()).removeActivity(picker);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // Read back from the shadow WallpaperManager; pixel (0,0) must match
        // GalleryGridTest.COLOURS[1][1].
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        GalleryGridTest.assertColour(GalleryGridTest.COLOURS[1][1], wallpaper.getPixel(0, 0));
        // No toast yet: the success message waits for the wallpaper-changed broadcast sent next.
        assertNull(ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    private static IntentFilter pickerFilter() {
        // CATEGORY_DEFAULT is needed because implicit intents passed to startActivity only match
        // filters that declare it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** Plays the system's permission screen answering the storage request the activity just made. */
    private void answerPermissionRequest(Activity activity, int result) {
        // The request must be the last activity the app started, and it must name exactly the
        // storage permission.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertArrayEquals(STORAGE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The grant is also made on the shadow application so that later permission checks see it
        // held; a denial leaves it ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        // Delivers the names and per-permission results in the extras the system's permission
        // screen returns.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /** The copy landed under the name, and a "set as" chooser was started with its media-store row. */
    private void assertOffered(Activity activity, String name, int row, String photo, int gallery) throws Exception {
        File copy = new File(folder, name);
        // The asset path is built from the gallery index. For example, gallery 1 with teal.jpg
        // gives Gallery217519/gallery_1033331_891391_217519/teal.jpg, and gallery 0 uses the
        // 217516 folders.
        try (InputStream asset = app.getAssets().open(
                "Gallery2175" + new String[]{"16", "19"}[gallery] + "/gallery_1033331_891391_2175"
                        + new String[]{"16", "19"}[gallery] + "/" + photo)) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/" + row), attach.getData());
    }
}
