package com.Selbenor.Wallpaper.HD.Background;

/**
 * Where the app shows ads.
 */
public final class AdConfig {

    private AdConfig() {
    }

    public enum AdPlacements {
        CONTENT
    }
}
