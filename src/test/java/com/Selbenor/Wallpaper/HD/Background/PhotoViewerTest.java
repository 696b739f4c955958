/*
 * Robolectric test of the four photo viewers, each opened at position 1 of its three photos. It
 * checks the page shown, then hides the captions through the menu and recreates the activity to
 * see that the choice is kept. It then shows the captions again and moves to position 2. Pages are
 * picked by title rather than by child index, and photos are awaited because Glide loads them off
 * the main thread.
 */
package com.Selbenor.Wallpaper.HD.Background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {

    /**
     * Titles by gallery and position; the expected caption is built from them, e.g. "Navy" gives
     * "A plain navy placeholder photo.".
     */
    static final String[][] TITLES = {
            {"Red", "Orange", "Yellow"}, {"Green", "Teal", "Lime"},
            {"Blue", "Navy", "Cyan"}, {"Purple", "Pink", "Brown"}};

    @Test
    public void opensAtThePhotoSwipesAndKeepsTheCaptionsChoiceAcrossRecreation() throws Exception {
        for (int gallery = 0; gallery < 4; gallery++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryGridTest.VIEWERS[gallery])
                    .putExtra("index_position", 1);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(GalleryGridTest.VIEWERS[gallery].asSubclass(Activity.class), intent).setup();
            ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
            assertEquals(1, pager.getCurrentItem());
            assertPage(pager, gallery, 1);

            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            // One tap on the captions item must hide title and caption on every laid-out page.
            assertCaptions(pager, View.INVISIBLE);

            // Recreating rebuilds the activity, pager and pages; the captions must still be
            // hidden, so the choice has to survive the rebuild.
            controller.recreate();
            pager = (ViewPager) controller.get().findViewById(R.id.pager);
            assertCaptions(pager, View.INVISIBLE);
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            assertCaptions(pager, View.VISIBLE);

            pager.setCurrentItem(2);
            // Runs the queued main-looper work so that the page change and any newly made page are
            // done before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, pager.getCurrentItem());
            assertPage(pager, gallery, 2);
        }
    }

    /** The page for the position shows its photo, title and caption. */
    private static void assertPage(ViewPager pager, int gallery, int position) throws InterruptedException {
        // Scans every child and keeps the one whose title matches; no match fails the
        // assertNotNull below, labelled with the missing title.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            String title = ((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString();
            if (title.equals(TITLES[gallery][position])) {
                page = pager.getChildAt(i);
            }
        }
        assertNotNull(TITLES[gallery][position], page);
        assertEquals("A plain " + TITLES[gallery][position].toLowerCase() + " placeholder photo.",
                ((TextView) page.findViewById(R.id.caption)).getText().toString());
        final ImageView photo = (ImageView) page.findViewById(R.id.photo);
        Host.await(() -> photo.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Samples pixel (0, 0), unlike the grid test's centre pixel, with the same per-channel
        // tolerance.
        GalleryGridTest.assertColour(GalleryGridTest.COLOURS[gallery][position], bitmap.getPixel(0, 0));
    }

    /** Every page the pager lays out shows, or hides, its title and caption. */
    private static void assertCaptions(ViewPager pager, int visibility) {
        int pages = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only pages with a width have been laid out. At least two must be, so the check
            // cannot pass on an empty or unmeasured pager.
            if (page.getWidth() > 0) {
                pages++;
                assertEquals(visibility, page.findViewById(R.id.caption_panel).getVisibility());
            }
        }
        assertTrue(pages >= 2);
    }
}
