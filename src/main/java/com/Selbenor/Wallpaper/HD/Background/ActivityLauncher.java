package com.Selbenor.Wallpaper.HD.Background;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens on behalf of another screen.
 */
final class ActivityLauncher {

    private ActivityLauncher() {
    }

    static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
