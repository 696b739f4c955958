package com.Selbenor.Wallpaper.HD.Background;

/**
 * Told which grid position was tapped.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
