package com.Selbenor.Wallpaper.HD.Background;

import android.widget.LinearLayout;

import adnetwork.BannerAdNetwork;

/**
 * Puts a banner into a screen's ad container, through the ad network.
 */
final class AdLoader {

    private AdLoader() {
    }

    static void loadAd(AndromoActivity activity, LinearLayout container) {
        loadAd(activity, container, AdConfig.AdPlacements.CONTENT);
    }

    /**
     * Replaces any banner in the container. While the network is not ready, it is asked to call
     * the screen's onDelayedAdLoad once it is.
     */
    static void loadAd(final AndromoActivity activity, LinearLayout container, AdConfig.AdPlacements placement) {
        if (!BannerAdNetwork.isReady(activity)) {
            BannerAdNetwork.callWhenReady(new Runnable() {
                @Override
                public void run() {
                    activity.onDelayedAdLoad();
                }
            });
            return;
        }
        container.removeAllViews();
        container.addView(BannerAdNetwork.createBanner(activity, placement.name()));
    }
}
