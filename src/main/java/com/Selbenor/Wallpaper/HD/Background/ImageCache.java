package com.Selbenor.Wallpaper.HD.Background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * One per app: loads photos from the assets through Glide and keeps them in memory.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final Context context;

    /** Sized in kilobytes: an eighth of the heap. */
    private final LruCache<String, BitmapDrawable> memoryCache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount() / 1024;
                }
            };

    private ImageCache(Context context) {
        this.context = context;
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable at once, or null after starting a background load that hands
     * the drawable to the callback on the main thread.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable drawable = memoryCache.get(assetPath);
        if (drawable == null) {
            DisplayMetrics screen = context.getResources().getDisplayMetrics();
            Glide.with(context).load("file:///android_asset/" + assetPath).asBitmap()
                    .into(new SimpleTarget<Bitmap>(screen.widthPixels, screen.heightPixels) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                            memoryCache.put(assetPath, loaded);
                            callback.onImageLoaded(loaded);
                        }
                    });
        }
        return drawable;
    }
}
