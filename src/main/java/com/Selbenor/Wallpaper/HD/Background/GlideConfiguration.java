package com.Selbenor.Wallpaper.HD.Background;

import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

    @Override
    public void a(GlideBuilder builder) {
        // Glide is asked to prefer 32-bit ARGB_8888 bitmaps, four bytes per pixel.
        builder.decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
