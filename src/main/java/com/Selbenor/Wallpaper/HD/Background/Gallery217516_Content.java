/*
 * Shows a swipeable gallery of photos bundled as app assets, one page per entry of the photo-file
 * resource array, with titles and captions taken from parallel arrays at the same index. The pager
 * adapter builds a viewer fragment per page and keeps weak references to live fragments, so the
 * captions toggle can reach every page that still exists. Options and context menus lead to
 * sharing, the captions toggle and set-as-wallpaper. Wallpaper setting first checks storage write
 * permission, then copies the asset to a public pictures folder, finds or inserts its media-store
 * row and offers an attach-data chooser, falling back to writing the asset straight into
 * WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy shows a
 * success toast only while the wallpaperPending flag is set, and caption visibility survives
 * recreation under the "CaptionState" key.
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
 * Activity for content viewer.
 */
public class Gallery217516_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable passes
     * it this activity and the key "material".
     */
    static private AndromoActivity.NavigationHelper parentHelper = new AndromoActivity.NavigationHelper();
    int lastPosition = -1;
    /*
     * Boolean used if we launched this Activity by matching an intent.
     * Set it to false, if you do not intent to use the index passed through an intent,
     * but for example use the one saved in a bundle instead.
     */
    private boolean handleIntentIndex = true;
    /**
     * Read once per instance when the activity is constructed; it gates the wallpaper menu item,
     * the context entry and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy, so it only
     * hears wallpaper changes while the activity exists.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * True only between a direct setStream call and the next wallpaper-changed broadcast; the
     * chooser route never sets it, so only direct sets produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsDefault but is overwritten in onCreate and onRestoreInstanceState from
     * the saved "CaptionState" value.
     */
    private boolean captionsShown = captionsDefault;
    private ImageCache imageCache = null;
    /**
     * Set to 2 before any permission request, matching the literal 2 that
     * onRequestPermissionsResult checks.
     */
    private int permissionRequestCode;
    /**
     * The adapter supplies page content to the paging widget.
     */
    PhotoPagerAdapter adapter;
    /**
     * View pager to swipe between photos.
     */
    PhotoViewPager pager;

    @Override
    protected boolean isParentReachable()
    {
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Gallery217516_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    { return false; }

    @Override
    protected boolean isDetailActivity()
    { return true; }

    @Override
    protected boolean isToolbarEnabled()
    { return true; }

    /*
     * Swap unpinned detail overrides for their pinned counterparts.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        // Only the two unpinned styles are swapped for their pinned versions; any other resource
        // ID from the parent is returned unchanged.
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            resId = R.style.DetailOverrides_PinnedNoImage;

        return resId;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, reading only the asset's bytes
     * through the descriptor's stream; an IOException is printed and rethrown to the caller, and
     * the finally block closes the input and then the output.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File dst) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Loads the content-placement ad into the same layout that onCreate fills.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    /**
     * Returns null when sharing is off, the index has no photo, or any exception occurs while
     * copying. Otherwise the asset is copied into the app's private files directory and exposed
     * through a content URI from the provider authority "<package>.provider", since the asset
     * itself has no file another app could open.
     */
    private Intent createShareIntent(int photoIndex)
    {
        if (!shareEnabled)
            return null;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        String photoFileName = getPhotoPath(photoIndex);
        if (photoFileName != "")
        {
            // Keeps the extension including its dot, so "sunset.png" gives ".png".
            String photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
            // Names the copy after the current time in milliseconds, so successive shares get
            // distinct files; a clock value of 12345 with ".png" gives "12345.png".
            String photoDstFileName = System.currentTimeMillis() + photoFileExtension;
            File photoDstFile = new File(getFilesDir(), photoDstFileName);

            try
            {
                InputStream photoFileInputStream = getAssets().open(photoFileName);
                byte[] photoData = new byte[1024];
                int numBytesRead;
                FileOutputStream photoDstFileOutputStream = new FileOutputStream(photoDstFile);
                // Reads up to 1024 bytes per pass and stops when read returns 0 or -1.
                while ((numBytesRead = photoFileInputStream.read(photoData, 0, 1024)) > 0)
                {
                    photoDstFileOutputStream.write(photoData, 0, numBytesRead);
                }
                photoDstFileOutputStream.close();
                photoFileInputStream.close();

                Uri photoUri = FileProviderWrapper.getUriForFile(
                                getApplicationContext(),
                                getPackageName() + ".provider",
                                photoDstFile);
                // The read grant lets whichever app receives the intent open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            }
            catch (Exception ioE)
            {
                // Any failure, including the provider lookup, gives null so callers skip
                // startActivity.
                shareIntent = null;
            }
        }
        else
            shareIntent = null;

        return shareIntent;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null share intent passes
     * straight through as null.
     */
    private Intent createShareChooser(int photoIndex)
    {
        if (!shareEnabled)
            return null;

        Intent shareChooserIntent = null;
        Intent shareIntent = createShareIntent(photoIndex);
        if (shareIntent != null)
            shareChooserIntent = Intent.createChooser(
                    shareIntent,
                    getString(R.string.share_using));

        return shareChooserIntent;
    }

    /**
     * Supplies one PhotoViewerFragment per photo. fragmentRefs maps each page position to the
     * fragment last instantiated there; references are weak so the map does not keep destroyed
     * fragments alive, and the captions toggle walks it to update pages already built.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(final FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(final int i)
        {
            // Returns null if resources or any of the three arrays are unavailable; otherwise page
            // i reads index i of all three, so the titles and captions arrays need at least as
            // many entries as the files array that getCount counts.
            Resources resources = getResources();
            if (resources == null)
                return null;

            String[] fileArray = resources.getStringArray(R.array.Gallery217516_photo_files);
            String[] titlesArray = resources.getStringArray(R.array.Gallery217516_photo_titles);
            String[] captionsArray = resources.getStringArray(R.array.Gallery217516_photo_captions);

            if (fileArray == null || titlesArray == null || captionsArray == null)
                return null;

            // Passes the current caption state, so pages created after a toggle already match it,
            // and the shared image cache.
            return PhotoViewerFragment.newInstance(
                    "Gallery217516/gallery_1033331_891391_217516/" + fileArray[i],
                    titlesArray[i],
                    captionsArray[i],
                    captionsShown,
                    imageCache
            );
        }

        @Override
        public int getCount()
        {
            // Re-reads the files array on each call; the page count is its length.
            return getResources().getStringArray(R.array.Gallery217516_photo_files).length;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position)
        {
            // The superclass may return an already existing fragment for this position; the old
            // reference is cleared and replaced so the map always holds the latest fragment at
            // each position.
            final Object o = super.instantiateItem(container, position);

            if (o != null)
            {
                // Assumes every page came from getItem and is therefore a PhotoViewerFragment.
                PhotoViewerFragment fragment = (PhotoViewerFragment) o;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null)
                    fragmentRef.clear();
                fragmentRefs.put(position, new WeakReference<>(fragment));
            }

            return o;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            super.destroyItem(container, position, object);
            // The entry stays in the map but its reference is cleared, so the captions loop later
            // gets null from it and skips that position.
            final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null)
                fragmentRef.clear();
        }
    }

    private class WallpaperSetReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // Ignores wallpaper changes unless a direct set from this activity is pending, then
            // shows the toast once and resets the flag.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Returns "" for a negative or out-of-range index or an empty entry, otherwise the asset path
     * with the fixed folder prefix; with five entries, index 5 gives "" and index 0 with entry
     * "a.jpg" gives the prefix plus "a.jpg".
     */
    private String getPhotoPath(int photoIndex)
    {
        String[] fileArray = getResources().getStringArray(R.array.Gallery217516_photo_files);
        String photoPath = "";
        if ((photoIndex < 0) || (photoIndex >= fileArray.length) || fileArray[photoIndex].isEmpty())
            photoPath = "";
        else
            photoPath = "Gallery217516/gallery_1033331_891391_217516/" + fileArray[photoIndex];
        return photoPath;
    }

    /**
     * Takes one of two routes. Before Gingerbread, without attach-data support, the asset is
     * streamed straight into WallpaperManager. Otherwise a copy is saved to public storage, given
     * a media-store URI and offered to other apps through an ACTION_ATTACH_DATA chooser, with a
     * fallback when no app can take it.
     */
    private void setAsWallpaper(int photoIndex)
    {
        if (!wallpaperEnabled)
            return;

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                !WallpaperHelper.supportsAttachData())
        {
            String photoPath = getPhotoPath(photoIndex);
            if (photoPath == "")
                return;

            try
            {
                // Set before the call so the wallpaper-changed broadcast that follows finds it
                // true; the catch block resets it when setting fails.
                wallpaperPending = true;
                final InputStream in = getResources().getAssets().open(photoPath);
                WallpaperManager.getInstance(this).setStream(in);
                in.close();
                getActivityTitleForAnalytics();
            }
            catch (final IOException e)
            {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (!wallpaperEnabled)
            return;

        String photoPath = getPhotoPath(photoIndex);
        if (photoPath == "")
            return;

        // Passing true makes saveImageToGallery name the copy "wallpaper" plus the asset's
        // extension.
        final Uri photoUri = saveImageToGallery(photoIndex, wallpaperEnabled);
        // The saved URI uses the file scheme, so its path is the copy's absolute filesystem path.
        final File photoFile = new File(photoUri.getPath());
        final String photoAbsolutePath = photoFile.getAbsolutePath();

        Uri photoMediaUri = null;
        // Looks for an existing media-store row whose DATA column equals the copy's path; a match
        // with id 42 gives the images content URI with "/42" appended.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{photoAbsolutePath},
                null);
        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            photoMediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else
        {
            // The scan broadcast sent after saving runs asynchronously, so the row may not exist
            // yet; a row holding only the DATA column is inserted when the file is on disk.
            if (photoFile.exists())
            {
                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DATA, photoAbsolutePath);
                photoMediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null)
            cursor.close();
        // With no media URI, for example because the copy failed and the file is absent, nothing
        // is launched.
        if (photoMediaUri == null)
            return;

        // Prepare internal wallpaper application chooser intent
        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // The image type is given both as the intent type and as the "mimeType" extra, and the
        // grants let the chosen app read and write the media item.
        intent.setDataAndType(photoMediaUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getActivityTitleForAnalytics();
        try
        {
            startActivity(chooserIntent);
        }
        catch (final ActivityNotFoundException e)
        {
            // No application handled the chooser intent: fall back to the platform
            // wallpaper setter, or set the wallpaper directly.
            if (WallpaperHelper.hasFallback())
                WallpaperHelper.showFallback(this);
            else
            {
                try
                {
                    if (photoPath == "")
                        return;

                    // Same direct route as the early branch, including the pending flag that lets
                    // the receiver show the success toast.
                    wallpaperPending = true;
                    final InputStream in = getResources().getAssets().open(photoPath);
                    WallpaperManager.getInstance(this).setStream(in);
                    in.close();
                    getActivityTitleForAnalytics();
                }
                catch (final IOException eio)
                {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
                catch (NullPointerException enpe) { /* just return */ }
            }
        }
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, the wallpaper is set for the current page at
     * once. Otherwise either a rationale dialog is shown whose OK button makes the request, or the
     * request is made directly; both use code 2, so onRequestPermissionsResult can resume the
     * action. Cancel does nothing.
     */
    private void checkPermissionThenSetWallpaper()
    {
        permissionRequestCode    = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // permissionRequestCode holds 2 here, the same code the direct
                                // request uses.
                                ActivityCompat.requestPermissions(Gallery217516_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener)
                        .create().show();

            }
            else
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);

        }
        else
        {
            // perform the action that requires the permission
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Code 2 is handled here. When the first result is a grant, the wallpaper is set for the page
     * current when the result arrives, not when it was requested. Empty arrays from a cancelled
     * request do nothing, and other codes go to the parent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 2)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsWallpaper(pager.getCurrentItem());
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static String uniqueFileName(String fileDirectoryName, String baseName, String extensionName)
    {
        String fullName = baseName + extensionName;
        File dupeFile = new File(fileDirectoryName, fullName);
        int i = 0;
        while (dupeFile.exists())
        {
            i++;
            fullName = baseName + i + extensionName;
            dupeFile = new File(fileDirectoryName, fullName);
        }
        return "file://" + fileDirectoryName + File.separator + fullName;
    }

    /**
     * Returns null when the index has no photo, otherwise the file URI chosen for the copy. An
     * IOException while copying is only printed, so callers still receive the URI and must check
     * whether the file exists.
     */
    private Uri saveImageToGallery(int photoIndex, boolean isWallpaper)
    {
        Uri resultUri = null;
        String photoFileName = getPhotoPath(photoIndex);
        if (photoFileName == "")
            return resultUri;

        // The last path segment of the asset path is the file name, so a path ending in
        // "sunset.png" gives "sunset.png" and the extension ".png".
        Uri photoUri = Uri.parse(photoFileName);
        if (photoUri == null)
            return resultUri;

        String fileBaseName = photoUri.getLastPathSegment();
        String fileExtensionName = fileBaseName.substring(fileBaseName.lastIndexOf("."));

        // Wallpaper copies keep the asset's extension but take the base name "wallpaper", so
        // "sunset.png" is saved as wallpaper.png, then wallpaper1.png and so on.
        if (isWallpaper)
        {
            if ((fileBaseName == null) || ("".equals(fileBaseName)))
            {
                fileBaseName = "wallpaper";
                fileExtensionName = ".jpg";
            }
            else
            {
                fileExtensionName = fileBaseName.substring(fileBaseName.lastIndexOf("."));
                fileBaseName = "wallpaper";
            }
        }
        else
        {
            if ((fileBaseName == null) || ("".equals(fileBaseName)))
            {
                fileBaseName = "image";
                fileExtensionName = ".jpg";
            }
        }
        // Use a folder for storing externally.
        File fileDirectory = null;
        // Uses a fixed subfolder of the public Pictures directory; older builds assemble the same
        // path by hand from the external storage root.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
        {
            fileDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Manly Wallpaper");
        }
        else
        {
            fileDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Manly Wallpaper");
        }

        if (!fileDirectory.exists())
        {
            // Creates the folder and any missing parents before a unique name is chosen inside it.
            fileDirectory.mkdirs();
        }

        String finalFileUri = fileDirectory.getAbsolutePath();
        if (finalFileUri != null)
            finalFileUri = uniqueFileName(finalFileUri, fileBaseName, fileExtensionName);

        File dstFile = null;
        if (finalFileUri != null)
        {
            resultUri = Uri.parse(finalFileUri);
            if (resultUri != null)
                dstFile = new File(resultUri.getPath());
        }

        if (dstFile != null)
        {
            try
            {
                // openFd works only for assets stored uncompressed in the package; for others it
                // throws an IOException, which is caught below.
                copyAssetToFile(getResources().getAssets().openFd(photoFileName), dstFile);

                // Asks the media scanner to index the new file so gallery apps and the media-store
                // lookup can see it.
                Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                sendBroadcast(i);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return resultUri;
    }

    /**
     * Ignores indexes outside 0..count-1; instantiateItem returns the existing fragment for the
     * page or builds one through getItem, and forceUpdate is passed on to the fragment.
     */
    private void updateFragment(int index, boolean showCaption, boolean forceUpdate)
    {
        if ((index >= 0) && (index < adapter.getCount()))
        {
            PhotoViewerFragment contentFragment =
                    (PhotoViewerFragment) adapter.instantiateItem(
                            pager,
                            index);

            if (contentFragment != null)
            {
                contentFragment.setCaptionsVisible(showCaption, forceUpdate);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int positionOffsetPixels)
    {
        // While dragging, the visible page i and the next page both get the current caption state;
        // past the last page, the i + 1 call is dropped by the range check.
        updateFragment(i, captionsShown, false);
        updateFragment(i + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int i)
    {
        pager.currentView = null;

        updateFragment(i, captionsShown, false);
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Read before calling the parent, with true as the default when the key is absent.
        if (savedInstanceState != null)
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stored under the same key that onCreate and onRestoreInstanceState read.
        if (outState != null)
            outState.putBoolean("CaptionState", captionsShown);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery217516_activity_title);

        // A fresh launch uses captionsDefault; a recreated activity uses the saved state,
        // defaulting to true.
        captionsShown = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault);
        imageCache = ImageCache.getInstance(this);

        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for ACTION_WALLPAPER_CHANGED; the matching unregister is in onDestroy.
        registerReceiver(wallpaperChangedReceiver, intentFilter);

        // Instantiate a ViewPager and a PagerAdapter.
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // If we have an index passed through the intent, jump to that page.
        if (handleIntentIndex)
        {
            // Get the intent that started this Activity
            final Intent intent = getIntent();
            // Get intent's extras
            final Bundle extras = intent.getExtras();

            // The "index_position" extra selects the starting page, with -1 meaning none;
            // ViewPager clamps an out-of-range index to the first or last page, and false skips
            // the scroll animation.
            final int index = extras != null ? extras.getInt("index_position", -1) : -1;
            if (index != -1)
                pager.setCurrentItem(index, false);
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The captions item is removed when captionsDefault is false and the wallpaper item when
        // wallpaper is disabled; share is added in code as an always-visible action with an icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!captionsDefault)
                menu.removeItem(R.id.captions);

            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        // Add a sharing action.
        if (shareEnabled)
        {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.set_as_wallpaper:
            {
                checkPermissionThenSetWallpaper();
                return true;
            }
            case R.id.captions:
            {
                // Flips the state, forces an update of the current page, then does a non-forced
                // update of every other live fragment found through the adapter's weak references;
                // pages not alive pick up the state later in getItem.
                captionsShown = !captionsShown;
                int current = pager.getCurrentItem();

                updateFragment(current, captionsShown, true);
                // 'current' is already done, now do the others.
                for (int i = 0; i < adapter.getCount(); i++)
                {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
                    if (fragmentRef != null)
                        fragment = fragmentRef.get();
                    PhotoViewerFragment contentFragment = (PhotoViewerFragment) fragment;
                    if ((i != current) && (contentFragment != null))
                        contentFragment.setCaptionsVisible(captionsShown, false);
                }

                return true;
            }

            case R.id.share:
            {
                // Shares the page showing now; nothing starts if no share chooser could be built.
                int currentItem = pager.getCurrentItem();
                Intent shareIntent = createShareChooser(currentItem);
                if (shareIntent != null)
                    startActivity(shareIntent);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Entries are told apart by group ID (1 for wallpaper, 3 for share) with item ID 0 for
        // both, and onContextItemSelected switches on the group.
        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // A current item of -1 hands the selection to the parent instead of acting on a photo.
        final int photo = pager.getCurrentItem();

        if (photo == -1)
        {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId())
        {
            case 1:
                if (wallpaperEnabled)
                    checkPermissionThenSetWallpaper();
                return true;

            case 2:
                return true;

            case 3:
                if (shareEnabled)
                {
                    Intent shareIntent = createShareChooser(photo);
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }
}
