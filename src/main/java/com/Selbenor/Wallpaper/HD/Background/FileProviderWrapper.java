/*
 * An empty subclass of the support library FileProvider, adding no behaviour.
 */
package com.Selbenor.Wallpaper.HD.Background;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
