/*
 * Robolectric tests for the gallery grids, run with native graphics so that decoded bitmaps carry
 * real pixels. The first walks from the launcher into each of the four galleries and checks the
 * three thumbnails' shape, format and colour, then the intent a tap sends to the viewer. The
 * second turns off wallpaper setting in the shadow WallpaperManager and checks the viewer's
 * options menu.
 */
package com.Selbenor.Wallpaper.HD.Background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryGridTest {

    /**
     * Expected colour by gallery (row) and position (column), as 0xRRGGBB; PhotoViewerTest uses it
     * too.
     */
    static final int[][] COLOURS = {
            {0xD32F2F, 0xF57C00, 0xFBC02D}, {0x388E3C, 0x00897B, 0xAFB42B},
            {0x1976D2, 0x283593, 0x0097A7}, {0x7B1FA2, 0xC2185B, 0x5D4037}};

    static final Class<?>[] VIEWERS = {
            Gallery217516_Content.class, Gallery217519_Content.class,
            Gallery217520_Content.class, Gallery217522_Content.class};

    @Test
    public void eachGalleryShowsItsThumbnailsAndOpensTheViewerAtTheTappedPhoto() throws Exception {
        for (int gallery = 0; gallery < 4; gallery++) {
            Activity grid = StartApp.openGallery(StartApp.launch(), gallery);
            final RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
            assertEquals(3, recycler.getChildCount());
            // Thumbnails load on Glide's threads. The test waits for position 2 before checking
            // all three; await gives up after five seconds without failing, leaving the asserts
            // below to report a load that never landed.
            Host.await(() -> thumbnail(recycler, 2).getDrawable() != null);
            for (int i = 0; i < 3; i++) {
                ImageView thumbnail = thumbnail(recycler, i);
                ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
                assertEquals(params.width, params.height);
                Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
                assertColour(COLOURS[gallery][i], bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
            }

            recycler.getChildAt(1).performClick();
            Intent open = shadowOf(grid).getNextStartedActivity();
            assertEquals(VIEWERS[gallery].getName(), open.getComponent().getClassName());
            // The viewer receives the tapped position, here 1, as index_position; -1 would mean
            // the extra is missing.
            assertEquals(1, open.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void aViewerOffersNoWallpaperItemWhereTheDeviceDisallowsIt() {
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsSetWallpaperAllowed(false);
        Activity viewer = Robolectric.buildActivity(Gallery217520_Content.class).setup().get();
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        // Only the wallpaper item is dropped; the captions item proves the menu was still built.
        assertTrue(shadowOf(viewer).getOptionsMenu().findItem(R.id.captions) != null);
    }

    static ImageView thumbnail(RecyclerView recycler, int position) {
        return (ImageView) recycler.getChildAt(position).findViewById(R.id.thumbnail);
    }

    /** JPEG keeps a solid colour within a few steps per channel. */
    static void assertColour(int expected, int actual) {
        // Channels are compared one by one, each within 8: a red of 0x40 against 0x47 passes,
        // against 0x49 fails. Only the low 24 bits of expected are read, so its missing alpha does
        // not matter. The message pads expected to six hex digits and actual, which has alpha, to
        // eight.
        assertTrue(String.format("%06X ~ %08X", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }
}
