package com.Selbenor.Wallpaper.HD.Background;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: starting the screens an activity asks for, showing a long-pressed
 * view's context menu, and waiting for work that Glide does on its own threads.
 */
final class Host {

    private Host() {
    }

    /** Starts the activity that the given one asked for last. */
    static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> next =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Long-presses the view and picks the entry at the index of the context menu it shows. */
    static void chooseFromContextMenu(View view, int index) {
        view.performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for the given time, letting background loads land. */
    static void awaitMainLooper(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
