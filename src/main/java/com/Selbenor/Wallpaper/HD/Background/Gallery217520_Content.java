/*
 * Shows a swipeable pager of photos bundled as app assets. The photos are listed by three parallel
 * string arrays of file names, titles and captions, and each page is a PhotoViewerFragment built
 * by the inner adapter. The options and context menus can toggle captions on every live page,
 * share the current photo as a private copy exposed through a file provider, or set it as
 * wallpaper. Setting a wallpaper first checks the storage permission, then copies the photo to the
 * public Pictures folder. It then finds or inserts the photo's MediaStore row and offers an
 * "attach data" chooser, falling back to writing the asset stream to WallpaperManager. Caption
 * visibility survives recreation under the key "CaptionState", and a receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast after a direct wallpaper write.
 */
package com.Selbenor.Wallpaper.HD.Background;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own pager so that swipes reapply the current caption visibility to the pages in
 * view.
 */
public class Gallery217520_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
    /**
     * Static, so every instance shares it; it is used only to decide whether the parent screen is
     * reachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * When true, onCreate opens the page named by the "index_position" intent extra.
     */
    private boolean honorIntentIndex = true;
    /**
     * Read once when the activity is constructed; when false, the wallpaper menu entries are
     * removed and setWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Set to 2 before the rationale dialog, so the dialog's request uses the same code that
     * onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * Set only while the asset is written directly through WallpaperManager, so the
     * wallpaper-changed broadcast toasts success once. The receiver clears it, and so does a
     * failed write.
     */
    private boolean awaitingWallpaperSet = false;
    /**
     * Only a starting value; onCreate and onRestoreInstanceState overwrite it from saved state or
     * the default.
     */
    private boolean captionsVisible = this.captionsEnabledByDefault;
    /**
     * Stays null until onCreate, and is handed to every page fragment the adapter creates.
     */
    private ImageCache imageCache = null;

    private Uri saveImageToPictures(int picPosition, boolean isWallpaper) {
        String photoAssetPath = getPhotoAssetPath(picPosition);
        File destinationFile = null;
        if (photoAssetPath != "") {
            Uri fileUri = Uri.parse(photoAssetPath);
            if (fileUri != null) {
                String lastPathSegment = fileUri.getLastPathSegment();
                // The extension runs from the last dot to the end, dot included, so "sea.png"
                // gives ".png".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                if (isWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File destinationDir;
                // On API 8 and later the platform's public Pictures directory is used; older
                // versions build the same path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Manly Wallpaper");
                } else {
                    destinationDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Manly Wallpaper");
                }
                // Creates the folder and any missing parents on the first save.
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                String path = destinationDir.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileName(path, lastPathSegment, extension);
                }
                Uri destinationUri = null;
                if (path != null) {
                    destinationUri = Uri.parse(path);
                    if (destinationUri != null) {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }
                if (destinationFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), destinationFile);
                        // Asks the media scanner to index the new file so it shows up in
                        // galleries; setWallpaper later looks the file up in MediaStore by this
                        // same path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
                        return destinationUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return destinationUri;
                    }
                }
                return destinationUri;
            }
        }
        return null;
    }

    private static String uniqueFileName(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Creates one PhotoViewerFragment per entry in the photo file array. It keeps weak references
     * to the pages it instantiates, keyed by position, so the activity can reach live fragments
     * without holding destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            // Only the reference is cleared; the map entry stays until instantiateItem replaces
            // it.
            super.destroyItem(viewGroup, i, obj);
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reloads the array on every call, so the page count always matches the file array's
            // length.
            return Gallery217520_Content.this.getResources().getStringArray(R.array.Gallery217520_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            Resources resources = Gallery217520_Content.this.getResources();
            if (resources != null) {
                // The three arrays are read by the same index, so they must have the same order;
                // titles or captions shorter than the file array would throw here.
                String[] photoFiles = resources.getStringArray(R.array.Gallery217520_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery217520_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery217520_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Each new page takes the activity's current caption state, so pages created
                    // after a toggle already match it.
                    return PhotoViewerFragment.newInstance("Gallery217520/gallery_1033331_891391_217520/" + photoFiles[i], photoTitles[i], photoCaptions[i], Gallery217520_Content.this.captionsVisible, Gallery217520_Content.this.imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            // When a fragment for this position already exists, super returns it instead of making
            // a new one, so refreshPage can call this repeatedly. The weak reference is replaced
            // on each call.
            Object obj = super.instantiateItem(viewGroup, i);
            if (obj != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(i, new WeakReference<Fragment>(photoViewerFragment));
            }
            return obj;
        }

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE because setWallpaper copies the photo to public storage.
     * Without it, a rationale dialog is shown when the platform advises one; otherwise the
     * permission is requested directly. In both cases the wallpaper is set later by
     * onRequestPermissionsResult with code 2, using whichever page is current at that moment.
     */
    private void ensurePermissionAndSetWallpaper() {
        this.permissionRequestCode = 2;
        // With the permission already held, the wallpaper is set at once.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button requests the permission; any other button
                        // just closes the dialog.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery217520_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery217520_Content.this.permissionRequestCode);
                    }
                };
                // OK and Cancel share one listener, which tells them apart by the button's "which"
                // value.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        setWallpaper(this.pager.getCurrentItem());
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery217520_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fires on every wallpaper change, including those made by other apps, but shows a toast only
     * while a direct write is pending.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery217520_Content.this.awaitingWallpaperSet) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery217520_Content.this.awaitingWallpaperSet = false;
            }
        }
    }

    /**
     * Streams the asset into file in 8 KB chunks, creating or truncating the file. Errors are
     * printed and rethrown, and the finally block closes the input stream first, then the output
     * stream.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 only at end of stream; any other count, including a short final
                // chunk, is written out in full.
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the asset into the app's private files directory, named after the current time in
     * milliseconds plus the asset's extension. It returns a send intent holding the file's URI
     * under the authority packageName + ".provider". Returns null when sharing is off, when the
     * position has no asset, or when any step throws. Each call writes a new file.
     */
    private Intent createShareIntent(int position) {
        if (this.shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
                File file = new File(getFilesDir(), System.currentTimeMillis() + extension);
                try {
                    InputStream inputStream = getAssets().open(photoAssetPath);
                    byte[] buffer = new byte[1024];
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    while (true) {
                        // Reads in 1 KB chunks and stops at end of stream or on a zero-length
                        // read.
                        int read = inputStream.read(buffer, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.close();
                    inputStream.close();
                    Uri uriForFile = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // Lets the receiving app read the shared URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    return intent;
                } catch (Exception e) {
                    // Any failure, including the provider lookup, yields null, and callers then
                    // skip sharing without a message.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled from resources; returns null whenever
     * createShareIntent does.
     */
    private Intent createShareChooser(int position) {
        if (this.shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            // Group 1 sets the wallpaper, group 3 shares, and group 2 is consumed with no action;
            // any other group goes to the superclass.
            int groupId = menuItem.getGroupId();
            if (groupId != 1) {
                if (groupId != 2) {
                    if (groupId != 3) {
                        return super.onContextItemSelected(menuItem);
                    }
                    if (this.shareEnabled) {
                        Intent shareChooser = createShareChooser(currentItem);
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    return true;
                }
                return true;
            }
            if (!this.wallpaperEnabled) {
                return true;
            }
            ensurePermissionAndSetWallpaper();
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Clears the pager's cached current view, then reapplies caption visibility to the newly
     * selected page without animation.
     */
    @Override
    public final void onPageSelected(int position) {
        this.pager.currentView = null;
        refreshPage(position, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        refreshPage(position, this.captionsVisible, false);
        refreshPage(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    /**
     * Returns an empty string for positions outside the array and for blank entries. Otherwise it
     * returns the asset path with the same gallery folder prefix that getItem uses.
     */
    private String getPhotoAssetPath(int pos) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery217520_photo_files);
        return (pos < 0 || pos >= photoFiles.length || photoFiles[pos].isEmpty()) ? "" : "Gallery217520/gallery_1033331_891391_217520/" + photoFiles[pos];
    }

    /**
     * On API 9 and later, or when WallpaperHelper reports attach-data support, saves the photo to
     * Pictures, then finds its MediaStore row by file path or inserts one. It then offers an
     * "attach data" chooser so another app can apply the image. If no app handles that, a
     * WallpaperHelper fallback is shown when one exists; otherwise the asset is written straight
     * to WallpaperManager. Older platforms skip the chooser and write the stream directly.
     */
    private void setWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData()) {
                if (this.wallpaperEnabled) {
                    String photoAssetPath = getPhotoAssetPath(position);
                    if (photoAssetPath != "") {
                        Uri uri = null;
                        // wallpaperEnabled is true on this path, so the copy is saved under the
                        // base name "wallpaper".
                        File file = new File(saveImageToPictures(position, this.wallpaperEnabled).getPath());
                        String absolutePath = file.getAbsolutePath();
                        // Looks up the _id of the image whose _data column equals the saved file's
                        // absolute path.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Forms a content URI by appending the row id to the external images
                            // URI, giving something like the images URI followed by "/42".
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                        } else if (file.exists()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Grants both read and write URI permission to the chosen app.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                    return;
                                }
                                // Nothing handles "set as": write the asset straight to the wallpaper
                                try {
                                    if (photoAssetPath != "") {
                                        // Set before the write so the broadcast it triggers finds
                                        // the flag and toasts success.
                                        this.awaitingWallpaperSet = true;
                                        InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                        inputStream.close();
                                        getActivityTitleForAnalytics();
                                        return;
                                    }
                                    return;
                                } catch (IOException ioException) {
                                    // Cleared on failure, so a later wallpaper change from
                                    // elsewhere does not toast success.
                                    this.awaitingWallpaperSet = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                } catch (NullPointerException nullPointerException) {
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Old platforms: set the wallpaper directly from the asset stream
            try {
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    this.awaitingWallpaperSet = true;
                    InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                    WallpaperManager.getInstance(this).setStream(inputStream);
                    inputStream.close();
                    getActivityTitleForAnalytics();
                }
            } catch (IOException e) {
                // Same reset as on the newer path, followed by a failure toast.
                this.awaitingWallpaperSet = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        } else {
            setWallpaper(this.pager.getCurrentItem());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled && (shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
            // Keeps share in the toolbar.
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.captions) {
            this.captionsVisible = !this.captionsVisible;
            int currentItem = this.pager.getCurrentItem();
            refreshPage(currentItem, this.captionsVisible, true);
            int i = 0;
            while (true) {
                if (i >= this.pagerAdapter.getCount()) {
                    break;
                }
                WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(i);
                // Pages whose fragment was destroyed or collected come back null and are skipped;
                // they get the new state when getItem recreates them.
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) (weakReference != null ? weakReference.get() : null);
                if (i != currentItem && photoViewerFragment != null) {
                    photoViewerFragment.setCaptionsVisible(this.captionsVisible, false);
                }
                i++;
            }
        } else if (itemId != R.id.set_as_wallpaper) {
            if (itemId == R.id.share) {
                Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            }
            return super.onOptionsItemSelected(menuItem);
        } else {
            ensurePermissionAndSetWallpaper();
            return true;
        }
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId != R.style.DetailOverrides_UnpinnedNoImage) {
            return detailOverridesResId;
        }
        return R.style.DetailOverrides_PinnedNoImage;
    }

    /**
     * Ignores positions outside the adapter's range. Otherwise it gets the page's fragment through
     * the adapter, creating it if needed, and sets its caption visibility.
     */
    private void refreshPage(int position, boolean visible, boolean animate) {
        PhotoViewerFragment photoViewerFragment;
        if (position < 0 || position >= this.pagerAdapter.getCount() || (photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position)) == null) {
            return;
        }
        photoViewerFragment.setCaptionsVisible(visible, animate);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate.
        unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery217520_activity_title);
        // A saved state wins over the default; onSaveInstanceState writes this same key.
        this.captionsVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsEnabledByDefault;
        // Must run before setAdapter below, because getItem passes imageCache to every new page
        // fragment and it is null until here.
        this.imageCache = ImageCache.getInstance(this);
        registerReceiver(this.wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin between pages is 16dp converted to pixels.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // Opens at the page given by the "index_position" extra; a missing extra or -1 keeps the
        // first page, and ViewPager clamps other values to the valid range.
        if (this.honorIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int i = extras != null ? extras.getInt("index_position", -1) : -1;
            if (i != -1) {
                this.pager.setCurrentItem(i, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }
}
