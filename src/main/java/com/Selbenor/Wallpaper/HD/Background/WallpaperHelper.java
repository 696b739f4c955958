package com.Selbenor.Wallpaper.HD.Background;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Finds the apps that can set a wallpaper.
 */
final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** True when an installed app takes an image through "set as" (ACTION_ATTACH_DATA). */
    static boolean supportsAttachData() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** True when the platform's wallpaper picker is installed. */
    static boolean hasFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /** Opens the platform's wallpaper picker. */
    static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
