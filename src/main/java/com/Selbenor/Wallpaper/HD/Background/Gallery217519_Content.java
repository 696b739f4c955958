/*
 * Shows a set of bundled asset photos in a swipeable pager with captions, and lets the user share
 * the current photo or set it as the wallpaper. The pager adapter builds a viewer fragment for a
 * position from three parallel resource arrays and keeps weak references to the fragments it hands
 * out, so the caption toggle can reach the pages that are still alive. Setting a wallpaper first
 * passes a storage-permission check. It then copies the asset into the public pictures folder,
 * finds or creates its media-store row, and offers that content URI to a system "set as" chooser.
 * It falls back to streaming the asset straight to the wallpaper service. Sharing copies the asset
 * into private storage and exposes it through a file-provider URI.
 */
package com.Selbenor.Wallpaper.HD.Background;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Selbenor.Wallpaper.HD.Background.AdConfig.AdPlacements;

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
 * Acts as its own page-change listener, so caption visibility is pushed to each page as it scrolls
 * into view.
 */
public class Gallery217519_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static and shared by every instance of this activity; only isParentReachable uses it.
     */
    private static NavigationHelper navigationHelper = new NavigationHelper();

    PhotoViewPager pager;

    PhotoPagerAdapter adapter;

    int lastPosition = -1;
    /**
     * Set to 2 in ensureStoragePermission before the rationale dialog reads it, which matches the
     * case that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean restoreIndex = true;

    /**
     * Fixed when the activity is constructed; it hides the wallpaper menu items and makes
     * setAsWallpaper return early.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    private boolean captionsAvailable = true;

    /**
     * Final, so the same receiver object registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * True only while a direct WallpaperManager write is in progress. The success toast therefore
     * appears for the direct path and not for the chooser path.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializer copies captionsAvailable; onCreate and onRestoreInstanceState overwrite it
     * with the saved state.
     */
    private boolean captionsVisible = captionsAvailable;

    /**
     * Obtained in onCreate and passed into every fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    private Uri saveToGallery(int position, boolean isWallpaper) {
        String fileName, fileExt;
        String filePath = getPhotoPath(position);
        // getPhotoPath returns the empty literal for a position with no file, so such positions
        // fall through to null.
        if (filePath != "") {
            File dstFile = null;
            Uri uri = Uri.parse(filePath);
            if (uri != null) {
                fileName = uri.getLastPathSegment();
                // The extension keeps its dot: "sunset.png" gives ".png".
                fileExt = fileName.substring(fileName.lastIndexOf("."));

                // Wallpaper copies take the base name "wallpaper" and keep the source extension,
                // so "sunset.png" is saved as "wallpaper.png", or as "wallpaper1.png" if that name
                // already exists.
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                AssetFileDescriptor srcFileAsset = null;
                File dstDirectory;
                // From FROYO on, the public Pictures directory comes from the platform API. Older
                // releases build the same location by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dstDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Manly Wallpaper");
                } else {
                    dstDirectory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Manly Wallpaper");
                }
                // Creates the whole folder chain on the first save.
                if (!dstDirectory.exists()) {
                    dstDirectory.mkdirs();
                }
                String dstPath = dstDirectory.getAbsolutePath();
                if (dstPath != null) {
                    dstPath = buildUniqueFileUri(dstPath, fileName, fileExt);
                }
                if (dstPath != null) {
                    uri = Uri.parse(dstPath);
                    if (uri != null) {
                        dstFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (dstFile != null) {
                    try {
                        // filePath is relative to the assets folder. openFd works only on assets
                        // stored uncompressed; a failure here ends in the catch below.
                        srcFileAsset = getResources().getAssets().openFd(filePath);
                        copyAssetToFile(srcFileAsset, dstFile);
                        // The scan lets the media store pick up the new image; setAsWallpaper then
                        // looks up its row by absolute path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String buildUniqueFileUri(String baseDir, String fileName, String fileExtension) {
        String thisFileName = fileName + fileExtension;
        File thisFile = new File(baseDir, thisFileName);
        int fileCounter = 0;
        while (thisFile.exists()) {
            fileCounter++;
            thisFileName = fileName + fileCounter + fileExtension;
            thisFile = new File(baseDir, thisFileName);
        }
        return "file://" + baseDir + File.separator + thisFileName;
    }

    /**
     * If write permission is already granted, this sets the current page as wallpaper at once.
     * Otherwise it either shows a rationale dialog, whose OK button requests the permission and
     * whose Cancel only dismisses it, or requests the permission directly. The grant comes back
     * through onRequestPermissionsResult with code 2, which then calls setAsWallpaper.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionRequestMessage = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dlg, int buttonId) {
                        switch (buttonId) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery217519_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new AlertDialog.Builder(this)
                        .setMessage(permissionRequestMessage).setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for the index or creates one
     * through getItem, and records it in the weak map. Indices out of range are ignored, so
     * onPageScrolled can pass position + 1 on the last page.
     */
    private void updateFragmentState(int index, boolean isCaptionVisible, boolean animate) {
        if ((index < 0) || (index >= adapter.getCount())) {
            return;
        }
        PhotoViewerFragment fragment =
                (PhotoViewerFragment) adapter.instantiateItem(pager, index);
        if (fragment != null) {
            fragment.setCaptionsVisible(isCaptionVisible, animate);
        }
    }

    /**
     * Copies the descriptor's bytes in 8 KB blocks. A read or write error is logged and rethrown,
     * and the finally block closes both streams, rethrowing any close failure as well.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
        final int BLOCK_SIZE = 8192;
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            byte[] buf = new byte[BLOCK_SIZE];

            inStream = new BufferedInputStream(src.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(dst));

            int nBytesRead;
            while ((nBytesRead = inStream.read(buf)) != -1) {
                outStream.write(buf, 0, nBytesRead);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();
                if (outStream != null)
                    outStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Copies the asset into the app's private files directory under the current time in
     * milliseconds plus the original extension, such as "<millis>.png". It then wraps the copy in
     * a URI from the package's ".provider" authority and grants receivers read access. Any
     * exception during the copy or URI lookup yields null.
     */
    private Intent createShareIntent(int position) {
        if (!canShare) {
            return null;
        }

        String fileName, filePath;
        InputStream in;
        OutputStream out;

        final int BUFFER_SIZE = 1024;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        filePath = getPhotoPath(position);
        if (filePath != "") {
            String fileExt = filePath.substring(filePath.lastIndexOf("."));
            fileName = System.currentTimeMillis() + fileExt;
            File generatedFile = new File(getFilesDir(), fileName);
            try {
                in = getAssets().open(filePath);
                byte[] buffer = new byte[BUFFER_SIZE];
                out = new FileOutputStream(generatedFile);
                int numBytesRead;
                // A read returning 0 or -1 ends the copy.
                while ((numBytesRead = in.read(buffer, 0, BUFFER_SIZE)) > 0) {
                    out.write(buffer, 0, numBytesRead);
                }
                out.close();
                in.close();
                Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider", generatedFile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (Exception exc) {
                return null;
            }
            return shareIntent;
        }
        return null;
    }

    /**
     * Null when sharing is off or the share intent could not be built; both callers check for null
     * before starting the activity.
     */
    private Intent createShareChooser(int position) {
        if (!canShare) {
            return null;
        }
        Intent shareChooser = null;
        Intent shareIntent = createShareIntent(position);
        if (shareIntent != null) {
            shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return shareChooser;
    }

    /**
     * Maps a pager position to an asset path by prefixing the photo folder to the matching entry
     * of the photo-files array. A negative or out-of-range position, or a blank entry, yields the
     * empty literal. The same folder prefix is repeated in the adapter's getItem, so both must
     * change together.
     */
    private String getPhotoPath(int position) {
        String filePath = "";
        String[] photoFileArray = getResources().getStringArray(R.array.Gallery217519_photo_files);
        if ((position >= 0) && (position < photoFileArray.length) && !photoFileArray[position].isEmpty()) {
            filePath = "Gallery217519/gallery_1033331_891391_217519/" + photoFileArray[position];
        }
        return filePath;
    }

    // Old devices set the wallpaper directly; newer ones hand the saved image to the system chooser.
    private void setAsWallpaper(int position) {
        Intent intent;
        String fileName = "";
        Uri selectedImageUri = null;
        Intent chooserIntent;

        if (!canSetWallpaper) {
            return;
        }

        // The direct write is used only below GINGERBREAD when the helper reports no attach-data
        // support; every other case goes through the chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                !WallpaperHelper.supportsAttachData()) {
            fileName = getPhotoPath(position);
            if (fileName != "") {
                try {
                    // Raised before setStream so that the ACTION_WALLPAPER_CHANGED broadcast the
                    // write triggers produces the success toast.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(fileName);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(inputStream);
                    inputStream.close();
                    getActivityTitleForAnalytics();
                } catch (IOException ioe) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (canSetWallpaper) {
            fileName = getPhotoPath(position);
            if (fileName != "") {
                // Passing true saves the copy under the "wallpaper" base name.
                Uri savedImageUri = saveToGallery(position, canSetWallpaper);
                selectedImageUri = null;
                File file = new File(savedImageUri.getPath());
                Cursor cursor = null;
                String absPath = file.getAbsolutePath();
                String[] projection = new String[]{android.provider.MediaStore.Images.ImageColumns._ID};
                // The chooser needs a media-store content URI, not a file path. The store is
                // therefore queried for a row whose DATA column equals the copy's absolute path. A
                // hit becomes the base content URI with its _ID appended, for example
                // ".../images/media/42".
                cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{absPath}, null);
                if ((cursor != null) && (cursor.moveToFirst())) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                    selectedImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                } else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, absPath);
                    selectedImageUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (selectedImageUri != null) {
                    // ACTION_ATTACH_DATA with an image type lets apps that accept "set as" images
                    // list themselves, and the grant flags let the chosen app open the URI.
                    intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(selectedImageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    chooserIntent = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as a separate task from this activity.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                fileName = getPhotoPath(position);
                                if (fileName != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(fileName);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(inputStream);
                                        inputStream.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * While a swipe is in progress, both the page being left and the page after it are visible, so
     * both get the current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    /**
     * The newly selected page gets the caption state without animation.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.currentView = null;
        updateFragmentState(position, captionsVisible, false);
    }

    /**
     * Reads the same "CaptionState" key that onSaveInstanceState writes, and defaults to showing
     * captions.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery217519_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart and passes any other style
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" argument.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on group id, matching the ids that onCreateContextMenu uses: 1 starts the
     * wallpaper flow through the permission check, and 3 opens the share chooser. Group 2 is
     * consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        int position = pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(aItem);
        }
        Intent shareChooser;
        int groupId = aItem.getGroupId();
        switch (groupId) {
            case 1:
                if (canSetWallpaper) {
                    ensureStoragePermission();
                }
                break;

            case 2:
                break;

            case 3:
                if (canShare) {
                    shareChooser = createShareChooser(position);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(aItem);
        }
        return true;
    }

    /**
     * Caption state is settled before the adapter is created, so the first fragments that getItem
     * builds already use it. The layout must contain the pager and contentAdLayout views looked up
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery217519_activity_title);

        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAvailable;
        }

        imageCache = ImageCache.getInstance(this);

        // Registered for the life of the activity and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16dp page gap to pixels; at a density of 2.0 that gives 32 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16.0F,
                getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // An absent extra or the default -1 leaves the pager on the first page. Otherwise it jumps
        // to that page without a scroll animation.
        if (restoreIndex) {
            Bundle extras = getIntent().getExtras();
            int pos = -1;
            if (extras != null) {
                pos = extras.getInt("index_position", -1);
            }
            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }

        // Loads the content ad into the layout's ad container; onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdPlacements.CONTENT);
    }

    /**
     * The group ids added here are the ones onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the menu, then removes the items for disabled features. Share is added in code as
     * an always-visible action with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            MenuItem subItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (subItem != null) {
                subItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                subItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Share and wallpaper act on the page showing now, and wallpaper goes through the permission
     * check first. Toggling captions animates the current page and updates every other live page
     * without animation. Pages whose fragment is gone get the new state when getItem recreates
     * them or when onPageScrolled reaches them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.share:
                Intent intent = createShareChooser(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;

            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;

            case R.id.captions:
                captionsVisible = !captionsVisible;
                final int activeFragmentIndex = pager.getCurrentItem();
                updateFragmentState(activeFragmentIndex, captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); ++i) {
                    Fragment storedFragment = null;
                    // Entries exist only for positions the adapter has instantiated, and
                    // destroyItem clears them, so a missing or cleared reference is skipped.
                    WeakReference<Fragment> reference = adapter.fragments.get(i);
                    if (reference != null) {
                        storedFragment = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) storedFragment;
                    if (i != activeFragmentIndex) {
                        if (fragment != null) {
                            fragment.setCaptionsVisible(captionsVisible, false);
                        }
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only one permission is requested, so only the first result is checked. A denial
            // leaves the wallpaper flow without any further action.
            case 2:
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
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
    protected void setContentView() {
        // Supplies the layout that contains the pager and the ad container used in onCreate.
        setContentView(R.layout.photo_main);
    }

    /**
     * Fires on every wallpaper change in the system, but shows the toast and clears the flag only
     * while a direct write from this activity is pending.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state. The
     * weak map lets the activity reach live fragments by position without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared so the caption loop in onOptionsItemSelected skips
            // destroyed pages.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakRef = fragments.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // Re-reads the photo-files array on every call; the page count equals its length.
            return Gallery217519_Content.this.getResources().
                    getStringArray(R.array.Gallery217519_photo_files).length;
        }


        /**
         * Builds the fragment from the same position in the file, title and caption arrays, so the
         * three arrays must be equally long. The current caption state is passed in when the
         * fragment is created.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery217519_Content.this.getResources();
            if (resources == null) {
                return null;
            }

            String[] photoFileArray = resources.getStringArray(R.array.Gallery217519_photo_files);
            String[] photoTitleArray = resources.getStringArray(R.array.Gallery217519_photo_titles);
            String[] photoDescArray = resources.getStringArray(R.array.Gallery217519_photo_captions);
            if ((photoFileArray != null) && (photoTitleArray != null) && (photoDescArray != null)) {
                String photoPath = "Gallery217519/gallery_1033331_891391_217519/" + photoFileArray[position];
                return PhotoViewerFragment.newInstance(photoPath,
                        photoTitleArray[position], photoDescArray[position],
                        captionsVisible, imageCache);
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Any older reference for this position is cleared and replaced, so the map holds only
            // the fragment the pager is using now.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> oldReference = fragments.get(position);
                if (oldReference != null) {
                    oldReference.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }
}
