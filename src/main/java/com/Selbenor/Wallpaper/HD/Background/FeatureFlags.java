package com.Selbenor.Wallpaper.HD.Background;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device lets the app do.
 */
final class FeatureFlags {

    private FeatureFlags() {
    }

    /** True when the device does not let apps set a wallpaper. */
    static boolean isWallpaperDisabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !WallpaperManager.getInstance(AndromoApplication.getInstance()).isSetWallpaperAllowed();
    }
}
