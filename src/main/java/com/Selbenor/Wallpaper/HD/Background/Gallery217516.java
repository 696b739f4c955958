/*
 * Shows the photos bundled as app assets in a grid of square thumbnails and handles taps and
 * long-press menus on them. A tap opens the matching content activity at that position. The
 * context menu offers two actions: group 1 sets the photo as wallpaper and group 3 shares it, and
 * each menu item's id is the adapter position. Setting wallpaper first checks write permission and
 * holds the position in pendingPosition until onRequestPermissionsResult. It then copies the asset
 * to the public Pictures folder, finds or adds its MediaStore row and offers an attach-data
 * chooser, falling back to WallpaperManager. The waitingForWallpaper flag ties each request to the
 * receiver that shows the success message.
 */
package com.Selbenor.Wallpaper.HD.Background;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity displaying all the pictures in the gallery applet in a grid.
 */
public class Gallery217516 extends AndromoActivity implements ItemClickListener {
    // Allow users to share the photos.
    private static boolean allowShare = true;

    // Whether setting photos as wallpaper is enabled.
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();

    // A helper object that will provide information about the parent activity.
    private static AndromoActivity.NavigationHelper parentHelper = new NavigationHelper();

    // The photo adapter
    PhotoGridAdapter photoAdapter;

    // RecyclerView instance that displays the photo index
    protected RecyclerView recyclerView;

    // The theme id, -1 until initialized.
    int themeId = -1;

    // LayoutManager
    protected RecyclerView.LayoutManager layoutManager;

    // Used when checking for permission to write to external storage.
    int permissionRequestCode;

    /**
     * Adapter position chosen from the context menu, kept so that setAsWallpaper can still run
     * after the asynchronous permission result arrives in onRequestPermissionsResult.
     */
    private int pendingPosition;

    // Index of the selected photo, -1 if none.
    private int selectedIndex = -1;

    // A flag keeping track of whether this applet has asked the wallpaper manager
    // to set the wallpaper, and a broadcast event is expected to come back.
    private boolean waitingForWallpaper = false;

    /**
     * As an inner class it reads and clears this activity's waitingForWallpaper flag; onCreate
     * registers it for WALLPAPER_CHANGED and onDestroy unregisters it.
     */
    private final BroadcastReceiver wallpaperChangeReceiver =
            new WallpaperChangedReceiver();

    // A property in the size of each thumbnail.
    private int thumbnailSize = 0;

    // A property with the number of columns in the grid.
    private int columnCount = 0;

    // The layout style of the photo grid.
    // 0 => vertical list
    // 1 => grid, column count set programmatically based on screen dimensions
    private int layoutStyle = 1;

    // Exports the photo at the given index to the external storage of the device. The optional
    // boolean can be set to true in case the file needs to be exported for the wallpaper manager.
    private Uri exportPhotoToStorage(int index, boolean useForWallpaper) {
        Uri imageUrl;
        File destination = null;
        Uri result = null;

        // Get the image resource url that corresponds to the item
        String photoFileUrl = this.getPhotoPath(index);
        // getPhotoPath returns the same empty literal for blank array entries, so an empty path
        // skips the whole export.
        if (photoFileUrl != "") {
            imageUrl = Uri.parse(photoFileUrl);

            if (imageUrl != null) {
                String filename;
                String extension;
                String lastSegment = imageUrl.getLastPathSegment();
                // The extension keeps its dot and starts at the last '.', so "sea.view.png" gives
                // ".png".
                extension = lastSegment.substring(lastSegment.lastIndexOf("."));

                // Wallpaper copies always use the base name "wallpaper", so repeated exports
                // become wallpaper.jpg, wallpaper1.jpg and so on through buildUniqueFileUrl
                // instead of overwriting one another.
                if (useForWallpaper) {
                    filename = "wallpaper";
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                } else {
                    filename = lastSegment;
                    if (lastSegment == null || "".equals(lastSegment)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File dirFile;
                // getExternalStoragePublicDirectory exists from API 8 (Froyo); older devices build
                // the same Pictures subfolder path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dirFile = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Manly Wallpaper");
                } else {
                    dirFile = new File(Environment.getExternalStorageDirectory() + File.separator
                            + Environment.DIRECTORY_PICTURES + File.separator + "Manly Wallpaper");
                }

                // Creates the export folder and any missing parents on the first export.
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                String parentDirectory = dirFile.getAbsolutePath();

                String fileUrl = null;
                if (parentDirectory != null) {
                    // Picks a name that is not yet taken in the folder, so existing files are
                    // never overwritten.
                    fileUrl = buildUniqueFileUrl(parentDirectory, filename, extension);
                }

                if (fileUrl != null) {
                    result = Uri.parse(fileUrl);
                    if (result != null) {
                        destination = new File(result.getPath());
                    }
                }

                if (destination != null) {
                    AssetFileDescriptor fd;
                    try {
                        // openFd works on the asset path relative to the APK's assets folder; an
                        // IOException from opening or copying is logged and the scan broadcast is
                        // skipped.
                        fd = this.getResources().getAssets().openFd(photoFileUrl);
                        copyAssetToFile(fd, destination);

                        // Inform the media scanner about the new file so that it is
                        // immediately available to the user.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        // The scan adds the file to MediaStore, which setAsWallpaper then queries
                        // by this same path.
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    // Generates a unique file URL for saving assets.
    private static String buildUniqueFileUrl (String directory, String filename, String extension) {
        String filenameWithExt = filename + extension;
        File file = new File(directory, filenameWithExt);
        int counter = 0;
        while (file.exists()) {
            counter += 1;
            filenameWithExt = filename + counter + extension;
            file = new File(directory, filenameWithExt);
        }

        // Builds the URL by plain string concatenation; the caller parses it back into a Uri.
        return "file://" + directory + File.separator + filenameWithExt;
    }

    // Copy the given asset descriptor to the given file.
    private static void copyAssetToFile(AssetFileDescriptor sourceFile,
                                        File destinationFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // Copies 8 KB at a time until read returns -1 at end of stream; every IOException is
            // logged and then rethrown to the caller.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(sourceFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // Closing happens in finally, so both streams are released whether the copy
                // succeeds or fails.
                if (inputStream != null) { inputStream.close(); }
                if (outputStream != null) { outputStream.close(); }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Gets the path of the photo resource that corresponds to the given index.
     * @param index The index of the photo in the photo resource array.
     * @return The path to the resource.
     */
    private String getPhotoPath (int index) {
        String path = "";
        // Reads the whole photo_files array on each call; index must be a valid position in it,
        // and the adapter's thumbnails come from a separate array, so the two arrays need matching
        // order and length.
        String[] photos = this.getResources().getStringArray(R.array.Gallery217516_photo_files);
        if (!photos[index].isEmpty()) {
            // Gives a path relative to the assets folder, used with AssetManager and appended to
            // the share provider Uri.
            path = "Gallery217516/gallery_1033331_891391_217516" + "/" + photos[index];
        }
        return path;
    }

    // Asks the device to set the photo at the given index as wallpaper.
    private void setAsWallpaper(int index) {
        // Returns at once when the wallpaper feature flag is off.
        if (!canSetWallpaper) { return; }

        // Get the image resource url that corresponds to the item
        String photoResourceUrl = this.getPhotoPath(index);

        // Legacy - Use the standard wallpaper API for Android 2.2 and lower.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData()) {
            // Older devices without attach-data support stream the asset straight into
            // WallpaperManager.setStream and never export a file.
            if (photoResourceUrl != "") {

                // Fire up the wallpaper manager with this file resource.
                InputStream photoInputStream = null;
                try {
                    // The flag is set before setStream so that the WALLPAPER_CHANGED broadcast
                    // finds it and shows the success toast; it is cleared again on failure.
                    waitingForWallpaper = true;
                    photoInputStream = this.getResources().getAssets().open(photoResourceUrl);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    manager.setStream(photoInputStream);
                    photoInputStream.close();

                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Cannot set the image as the device wallpaper, show
                    // an error message to the user.
                    waitingForWallpaper = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        if (photoResourceUrl != "") {

            if (!canSetWallpaper) { return; }

            // First, we need to export the file.
            Uri fileUri = this.exportPhotoToStorage(index, canSetWallpaper);

            // The absolute path is the value matched against MediaStore's DATA column below.
            File file = new File(fileUri.getPath());
            String filePath = file.getAbsolutePath();

            // Retrieve the Uri id of the file resource for attaching to the intent.
            ContentResolver contentResolver = this.getContentResolver();
            String[] projection = new String[] {
                    MediaStore.Images.Media._ID,
            };

            Uri fileContentUri = null;
            Cursor cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null);

            // A matching row gives the Uri from its id, so id 42 gives EXTERNAL_CONTENT_URI/42; if
            // there is no row yet but the file exists, a row holding only the path is inserted,
            // because the media scan runs asynchronously.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                fileContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                fileContentUri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) {
                cursor.close();
            }

            // Without a content Uri nothing is started and no message is shown.
            if (fileContentUri != null) {
                // The image MIME type limits the chooser to apps that accept images for "set as"
                // use, and the grant flags let the chosen app open the Uri.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(fileContentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooserIntent = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException notFoundException) {
                    // When no activity handles the chooser, WallpaperHelper's fallback screen is
                    // shown if it has one; otherwise the asset is streamed to WallpaperManager as
                    // in the legacy branch.
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.showFallback(this);
                        return;
                    } else {
                        // Fall back to the classic wallpaper api.
                        InputStream photoInputStream = null;
                        try {
                            if (photoResourceUrl  != "") {
                                waitingForWallpaper = true;
                                photoInputStream = this.getResources().getAssets().open(
                                        photoResourceUrl);
                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                manager.setStream(photoInputStream);
                                photoInputStream.close();
                                getActivityTitleForAnalytics();
                            }
                        } catch (IOException e) {
                            waitingForWallpaper = false;
                            Toast.makeText(this,  R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {
                            // Nothing to do.
                        }
                    }
                }

            }
        }
    }
    
    @Override
    public final void onItemClick (int index) {
        // The target class name is this class's name plus "_Content"; if that class cannot be
        // loaded, the tap does nothing.
        try {
            Class contentClass = Class.forName(
                    "com.Selbenor.Wallpaper.HD.Background" + "." + "Gallery217516" + "_Content");
            Intent galleryIntent = new Intent(this, contentClass);

            // With CLEAR_TOP, an existing instance of the content activity in the task is brought
            // forward and the activities above it are removed.
            galleryIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The content activity reads the tapped position from the "index_position" extra.
            galleryIntent.putExtra("index_position", index);

            ActivityLauncher.start(this, galleryIntent);
        } catch (ClassNotFoundException e) {
            // Nothing to do
        }
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery217516_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    @Override
    public String[] getParentClassNamesArray () {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }


    @Override
    protected boolean isParentReachable () {
        return parentHelper.isParentReachable(this,
                "material");
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    // Called when the context menu command of a gallery item is selected
    @Override
    public boolean onContextItemSelected (MenuItem item) {
        // PhotoViewHolder.onCreateContextMenu stores the adapter position as the item id and the
        // action as the group id: 1 sets wallpaper and 3 shares.
        int photoIndex = item.getItemId();

        // The item id is the adapter position set in onCreateContextMenu. NO_POSITION means the
        // holder was not bound when the menu was built.
        if (photoIndex == RecyclerView.NO_POSITION) {
            // Not supported?
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:  {
                if (canSetWallpaper) {
                    // Always ask for permission to write to the external storage.
                    permissionRequestCode = 2;
                    pendingPosition = photoIndex;

                    int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // If permission is already granted the wallpaper is set at once; otherwise the
                    // permission is requested, after an explanation dialog when the system asks
                    // for one, and the method returns true while the work waits for the result
                    // callback.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            String message = getString(R.string.file_save_permission_request);
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        // Request permission from the callback method
                                        @Override
                                        public void onClick(final DialogInterface dialog,
                                                            final int button) {
                                            // The OK button delivers BUTTON_POSITIVE, which starts
                                            // the permission request.
                                            switch (button) {
                                                case DialogInterface.BUTTON_NEUTRAL: {
                                                    // Nothing to do, cancelled.
                                                    break;
                                                }
                                                case DialogInterface.BUTTON_POSITIVE: {
                                                    ActivityCompat.requestPermissions(
                                                            Gallery217516.this,
                                                            new String[]{
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                            }, permissionRequestCode);
                                                    break;
                                                }
                                            }
                                        }
                                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                // Request permission from the callback method
                                @Override
                                public void onClick(final DialogInterface dialog,
                                                    final int button) {
                                    // This listener is attached to the cancel button, which
                                    // delivers BUTTON_NEGATIVE; neither case matches it, so the
                                    // dialog simply closes.
                                    switch (button) {
                                        case DialogInterface.BUTTON_NEUTRAL: {
                                            // Nothing to do, cancelled.
                                            break;
                                        }
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(
                                                    Gallery217516.this,
                                                    new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    }, permissionRequestCode);
                                            break;
                                        }
                                    }
                                }
                            }).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, permissionRequestCode);
                        }
                        return true;
                    } else {
                        setAsWallpaper(pendingPosition);
                    }
                }
            } break;
            // Group 2 is accepted and consumed without doing anything.
            case 2:
                break;
            case 3: {
                if (allowShare) {

                    String photoResourceUrl = "";
                    Intent shareIntent = null;

                if (allowShare) {
                    // Every photo is shared with the type image/jpeg, whatever its extension.
                    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");

                    // Get the image resource url that corresponds to the item
                    photoResourceUrl = this.getPhotoPath(photoIndex);
                    if (photoResourceUrl != "") {
                        // The stream Uri is the app's FileAssetProvider authority followed by the
                        // asset path, so the receiving app reads the photo through that provider
                        // without an exported copy.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                "content://com.Selbenor.Wallpaper.HD.Background.provider.FileAssetProvider/" +
                                        photoResourceUrl));
                        shareIntent = Intent.createChooser(shareIntent,
                                getString(R.string.share_using));
                    } else {
                        // An empty path leaves shareIntent null, so nothing is started.
                        shareIntent = null;
                    }
                }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
            } break;
            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wallpaper broadcast receiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registering here pairs with the unregister call in onDestroy, so the receiver lives
        // exactly as long as the activity.
        registerReceiver(wallpaperChangeReceiver, intentFilter);

        // The theme id is looked up only once; -1 means it is not set yet.
        if (this.themeId == -1) {
            this.themeId = ParentVersionChecker.getThemeId(this);
        }
        // Set the activity title.
        this.setToolbarTitle(R.string.Gallery217516_activity_title);

        // Set up the image grid
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Determine the width of each tile as 1/3 of the smaller screen dimension.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Determine how many columns are needed to fill the screen.
            this.columnCount = display.getWidth() / thumbnailSize;
            // Adds a column when the width does not divide evenly: on a 1000x1920 screen the tile
            // is min(333, 640) = 333, 1000/333 = 3 and 3 < 3.003, so there are 4 columns, and the
            // tile then becomes 1000/4 = 250.
            if (this.columnCount < ((double)display.getWidth()/thumbnailSize)) {
                this.columnCount++;
            }

            // Determine the tile size needed to evenly fill the screen given the column count.
            this.thumbnailSize = display.getWidth() / this.columnCount;

            recyclerView.setHasFixedSize(true);
            // layoutStyle is fixed at 1, so the grid branch runs; style 0 and any other value give
            // a vertical list.
            switch (layoutStyle) {
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the final tile size and this activity as its click listener, which
            // routes taps to onItemClick.
            photoAdapter = new PhotoGridAdapter(
                    this, this.thumbnailSize, this);

            // Apply spacing only to the grid layout.
            if (layoutStyle == 1) {
                // Grid spacing is added only in grid mode; the vertical list has none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(this.photoAdapter);
        }

        // Inserts the banner ad.
        AdLoader.loadAd(this,
                (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }


    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad () {
        super.onDelayedAdLoad();
        // Reloads the banner into the same contentAdLayout container that onCreate uses.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(
                        R.id.contentAdLayout));
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registration in onCreate; a receiver left registered after destroy would
        // keep the activity alive.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    protected void onPause () {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // switch on the request code
        switch (requestCode) {
            // Matches the permissionRequestCode set in onContextItemSelected. Only the first
            // result is checked, since only one permission is requested, and a denial does
            // nothing.
            case 2: {
                    // Set the wallpaper once write access is granted.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setAsWallpaper(pendingPosition);
                    }

                break;
            }

            default: {
                // In any other case, simply let the super implementation handle it.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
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
    protected void setContentView () {
        // onCreate looks up the recycler and contentAdLayout ids in this layout; if the recycler
        // is missing, the grid is skipped.
        this.setContentView(R.layout.photo_index_main);
    }


    /**
     * A BroadcastReceiver that shows a confirmation once a wallpaper requested by this
     * activity has been set.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive (Context context, Intent intent) {
            // The broadcast does not say who changed the wallpaper, so the first change that
            // arrives while the flag is set shows the toast, and clearing the flag silences later
            // changes.
            if(waitingForWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                waitingForWallpaper = false;
            }
        }
    }

    // Adapter
    public static final class PhotoGridAdapter
            extends RecyclerView.Adapter {
        // The image loader instance
        private ImageCache imageLoader = null;

        // The resource id of the array of index image file names
        int photoFilesArrayId = R.array.Gallery217516_photo_index_files;

        private final LayoutInflater inflater;

        Resources resources;

        String[] photoFiles;

        // The size of each tile
        private int thumbnailSize;

        // Listener
        private ItemClickListener listener;

        /**
         * The index file names are read once here, so getItemCount and onBindViewHolder use that
         * same array for the adapter's lifetime.
         */
        public PhotoGridAdapter (Context context, int thumbnailSize, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount () {
            return this.photoFiles.length;
        }
        @Override
        public final void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // Each thumbnail path is the index array entry under the same asset folder that
                // getPhotoPath uses.
                String photoFilePath = "Gallery217516/gallery_1033331_891391_217516" + "/" +
                        photoFiles[position];

                ImageLoadCallback imageLoadCallback = new ImageLoadCallback(
                        viewHolder.thumbnail, photoFilePath);
                // The tag holds the expected path while the image is pending and is cleared when
                // the cache returns a drawable straight away.
                viewHolder.thumbnail.setTag(photoFilePath);
                final BitmapDrawable drawable = imageLoader.getDrawable(photoFilePath, imageLoadCallback);
                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,
                                                                       int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each holder gets the current tile size and the listener when it is created, not when
            // it is bound.
            return new PhotoViewHolder(v, thumbnailSize, listener);
        }


        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View v, int thumbnailSize, ItemClickListener listener) {
                super(v);
                this.clickListener = listener;
                v.setOnClickListener(this);

                // The context menu is attached only when at least one action is enabled; both
                // flags are static in the outer class.
                if (canSetWallpaper || allowShare) {
                    v.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces each thumbnail to a square tile thumbnailSize pixels on each side.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize,
                            thumbnailSize));
                }
            }

            @Override
            public final void onClick (View view) {
                if (this.clickListener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) for an unbound holder, and that
                    // value is passed on unchanged.
                    int index = getAdapterPosition();
                    this.clickListener.onItemClick(index);
                }
            }

            @Override
            public final void onCreateContextMenu (ContextMenu menu, View view,
                                                   ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id and the group ids 1 and 3 select the
                // action, matching the switch in onContextItemSelected, which treats NO_POSITION
                // separately.
                int index = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (allowShare) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }

        }
    }
}
