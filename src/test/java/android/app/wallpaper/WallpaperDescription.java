/*
 * Stand-in for a framework class of Android 16 that the SDK 35 framework jar lacks. Robolectric's
 * wallpaper shadow names it in signatures that only Android 16 calls; without it, the shadow, and
 * so WallpaperManager, cannot load under SDK 35. Nothing creates one.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
