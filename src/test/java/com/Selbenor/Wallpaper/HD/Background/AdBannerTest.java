/*
 * Checks that a gallery grid's banner appears only after the main looper runs the ad network's
 * ready callback. It also checks that a repeated onDelayedAdLoad still leaves one banner, since
 * loading clears the container first.
 */
package com.Selbenor.Wallpaper.HD.Background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    @Test
    public void aGridShowsOneBannerOnceTheAdNetworkIsReady() {
        Gallery217522 grid = Robolectric.buildActivity(Gallery217522.class).create().get();
        LinearLayout container = (LinearLayout) grid.findViewById(R.id.contentAdLayout);
        // Right after create the network is not ready, so nothing has been added yet.
        assertEquals(0, container.getChildCount());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertEquals("Ad: CONTENT", ((TextView) container.getChildAt(0)).getText().toString());

        grid.onDelayedAdLoad();
        assertEquals(1, container.getChildCount());
    }
}
