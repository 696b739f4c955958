package com.Selbenor.Wallpaper.HD.Background;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Looks up how a screen is set up in the manifest.
 */
final class ParentVersionChecker {

    private ParentVersionChecker() {
    }

    /** The theme resource the activity runs with, from its own entry or the application's. */
    static int getThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
