/*
 * Drives the app from its manifest launcher through StartApp's helpers: it checks the launcher's
 * list of four galleries, opens one, then presses up. Each step works on what the step before it
 * left. The gallery is the activity started by the launcher's tap, and the up intent is the next
 * activity that gallery started.
 */
package com.Selbenor.Wallpaper.HD.Background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsTheGalleriesOpensOneAndUpReturns() throws Exception {
        Activity launcher = StartApp.launch();
        ListAdapter entries =
                ((ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
        assertEquals(4, entries.getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("Gallery " + (i + 1), entries.getItem(i));
        }

        ActionBar launcherBar = ((AppCompatActivity) launcher).getSupportActionBar();
        // Masking with DISPLAY_HOME_AS_UP gives 0 only when the launcher's bar shows no up arrow.
        assertEquals(0, launcherBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Position 1 is the second entry, so the gallery started must be titled "Gallery 2".
        Activity gallery = StartApp.openGallery(launcher, 1);
        assertEquals(Gallery217519.class, gallery.getClass());
        ActionBar actionBar = ((AppCompatActivity) gallery).getSupportActionBar();
        assertEquals("Gallery 2", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Home arrives as a menu item with id android.R.id.home. The intent it starts is read back
        // from the shadow, and the gallery must also be finishing.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(gallery.isFinishing());
    }
}
