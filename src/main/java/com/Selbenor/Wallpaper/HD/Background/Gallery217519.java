/*
 * Shows a fixed set of bundled asset images as a grid or list of square thumbnails, and lets the
 * user open, share or set one as wallpaper. onCreate sizes the thumbnails from the display and
 * connects a RecyclerView to PhotoAdapter. Its view holders report taps through onItemClick and
 * build a long-press menu whose item ids are adapter positions. onContextItemSelected turns those
 * ids back into asset paths through getPhotoPath, then either sends a share intent or goes through
 * the storage-permission request into setAsWallpaper. The wallpaperPending flag is shared between
 * setAsWallpaper and the broadcast receiver and decides whether a success toast follows the
 * system's wallpaper-changed broadcast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
 * An activity that shows the gallery's photos as a grid of thumbnails. Touching a
 * thumbnail opens the photo detail activity; a long press offers setting the photo
 * as wallpaper or sharing it.
 */
public class Gallery217519 extends AndromoActivity implements ItemClickListener {
    /**
     * These flags are static so the static view holder can read them. canSetWallpaper is fixed
     * once, when the class is loaded, from FeatureFlags.isWallpaperDisabled().
     */
    private static boolean canShare = true;
    /**
     * When false, the wallpaper menu entry is never added and setAsWallpaper returns at once;
     * canShare alone still keeps the long-press menu enabled.
     */
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    /**
     * Shared by all instances and used only to answer isParentReachable.
     */
    private static NavigationHelper navigationHelper = new NavigationHelper();
    private int selectedIndex = -1;
    // Recycler view that we will populate with the list of items
    protected RecyclerView recyclerView;
    /**
     * Chosen in onCreate from layoutType; stays null if the layout has no recycler view.
     */
    protected RecyclerView.LayoutManager layoutManager;
    // Adapter to help in data model -> view mapping in RecyclerView
    PhotoAdapter photoAdapter;

    /**
     * -1 means not yet resolved; onCreate fills it once and keeps any value already set.
     */
    int themeId = -1;

    // Pending set as wallpaper flag. Used to show toast on wallpaper change.
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregisterReceiver throws for a receiver that is not registered.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

    /**
     * Passed to the permission request and matched in onRequestPermissionsResult; any other code
     * goes to the base activity.
     */
    private static final int REQUEST_WRITE_STORAGE_PERMISSION_WP = 2;

    /**
     * Remembers the adapter position across the asynchronous permission request, so the grant
     * callback sets the same photo the user long-pressed.
     */
    private int pendingPosition;

    /**
     * Holds the code that the rationale dialog passes to requestPermissions; it is set just before
     * the dialog can be shown.
     */
    int permissionRequestCode;

    /**
     * Both values are computed in onCreate from the display size; see the worked numbers there.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    // 0 = linear list, 1 = grid
    private int layoutType = 1;

    /**
     * Receives every system wallpaper-changed broadcast while registered, including changes made
     * outside this activity, and stays silent unless this activity has set wallpaperPending.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                // Show the toast
                Toast.makeText(
                        context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                // Cleared so that a later wallpaper change from elsewhere does not show the toast
                // again.
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery217519_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery217519.navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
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
    protected void setContentView() {
        // The layout must supply the recycler and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set from this screen, so the confirmation
        // broadcast is not missed.
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

        // If the theme id has not been resolved yet, do it now.
        if (themeId == -1) {
            // Resolved only once per instance.
            themeId = ParentVersionChecker.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery217519_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Without a recycler view in the layout, nothing is sized or bound and photoAdapter stays
        // null.
        if (null != recyclerView) {
            // Set appropriate thumb size
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // Starts from a third of the shorter side, so at least three cells fit across the
            // width in portrait.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // build grid view
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width does not divide evenly, so cells shrink
            // rather than leave a gap. Example: 1000x1800 gives min(333, 600) = 333, then 1000/333
            // = 3 columns, and 3 < 3.003, so 4 columns.
            if (columnCount < (1.0 * display.getWidth() / thumbnailSize)) {
                columnCount++;
            }

            // The final cell side fills the width up to integer division. The 1000px example gives
            // 1000/4 = 250. 1080x1920 gives 360 and 3 columns. Landscape 1920x1080 starts at 360,
            // gives 5 columns rounded up to 6, then 320.
            thumbnailSize = display.getWidth() / columnCount;

            // Improve performance for fixed-size recycler
            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1 in this class, so the grid branch is taken; any unknown
            // value falls back to a vertical list.
            switch (layoutType) {
                case 0:
                    // Use a linear layout manager (vertical)
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // Use a grid layout manager
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    // Use a linear layout manager (vertical)
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Define and set the data adapter that will map data to view
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            // Spacing is added only in grid mode; the value 4.0 is handed to GridSpacingDecoration
            // as is.
            if (layoutType == 1) {
                float spacing = 4.0F; // dimens

                recyclerView.addItemDecoration(
                        new GridSpacingDecoration(this, spacing)
                );
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // Attach ad loader to layout
        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Runs whether or not the recycler exists; onDelayedAdLoad repeats the same call into the
        // same container.
        AdLoader.loadAd(this, contentLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Attach ad loader to layout
        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentLayout);
    }

    /**
     * Adapter that maps the gallery's thumbnail files to grid cells.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * ViewHolder for the RecyclerView items in the data set.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * Null when the entry layout lacks the thumbnail id; onBindViewHolder then leaves the
             * cell untouched.
             */
            ImageView thumbnail;
            private ItemClickListener clickListener;

            public PhotoViewHolder(final View itemView, int thumbSize,
                                   ItemClickListener listener) {
                super(itemView);

                // Built in a local and copied to the field at the end, so the field is null when
                // the entry layout has no thumbnail view.
                ImageView thumbnail = null;
                clickListener = listener;

                itemView.setOnClickListener(this);
                // Registering this listener is what makes a long press open a context menu, so
                // with both features off a long press opens nothing.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (null != thumbnail) {
                    // Forces each thumbnail into a square of the computed size, so every cell
                    // matches the grid column width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                            thumbSize, thumbSize));
                }

                this.thumbnail = thumbnail;
            }

            @Override
            public final void onClick(View v) {
                final ItemClickListener listener = clickListener;
                if (null != listener) {
                    // The position is read at click time rather than bind time, so it follows
                    // items that have moved; it can be NO_POSITION while the holder is unbound.
                    final int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(
                    ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes each menu item's id. onContextItemSelected reads it
                // back as the photo index, and the group id (1 for wallpaper, 3 for share) picks
                // the action.
                final int id = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(3, id, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Shared instance from ImageCache.getInstance; getDrawable either returns a drawable at
         * once or leaves loading to the callback.
         */
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        /**
         * Names from the thumbnail-index array. getPhotoPath reads a separate full-size array at
         * the same positions, so both arrays must list the photos in the same order.
         */
        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery217519_photo_index_files;
        Resources resources;

        private int thumbnailSize;
        private ItemClickListener itemClickListener;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // Read once at construction, and getItemCount is its length, so a changed resource
            // needs a new adapter.
            photoFiles = resources.getStringArray(photoFilesArrayId);

            this.thumbnailSize = thumbSize;
            this.itemClickListener = listener;
        }

        // "Inflate" an entry and return it wrapped in its ViewHolder
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                                final int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Every holder gets the same size and listener, taken from the activity when the
            // adapter was built.
            return new PhotoViewHolder(view, thumbnailSize, itemClickListener);
        }

        // Return the number of items in our data set
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        // Fill in the cell with image data
        // Called by RecyclerView
        @Override
        public final void onBindViewHolder(
                final RecyclerView.ViewHolder viewHolder, int index) {
            // onCreateViewHolder creates only PhotoViewHolder instances, so this cast holds.
            PhotoAdapter.PhotoViewHolder holder = (PhotoAdapter.PhotoViewHolder)viewHolder;

            if (null != holder && null != holder.thumbnail) {

                // An asset-relative path; getPhotoPath builds full-size paths with the same
                // prefix.
                String photoFilePath = "Gallery217519/gallery_1033331_891391_217519/" + photoFiles[index];

                ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, photoFilePath);
                // The tag records which path the view currently expects; it is cleared below when
                // the image is available at once.
                holder.thumbnail.setTag(photoFilePath);

                BitmapDrawable thumbnail =
                        imageCache.getDrawable(photoFilePath, callback);

                // On a cache miss the view is left as it is, and only the callback, built above
                // with this view and path, can set the image.
                if (null != thumbnail) {
                    holder.thumbnail.setImageDrawable(thumbnail);
                    holder.thumbnail.setTag(null);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // pendingPosition was saved in onContextItemSelected before the request was made.
            case REQUEST_WRITE_STORAGE_PERMISSION_WP:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted: set the pending wallpaper.
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                // Unknown codes go to the base activity, which may have made requests of its own.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Maps an adapter position to an asset path using the full-size file array; an empty entry
     * gives an empty string, which callers treat as no photo. The position must be in range for
     * that array, and NO_POSITION is filtered out earlier by onContextItemSelected.
     */
    private String getPhotoPath(int position) {
        final String[] photoFiles = getResources().getStringArray(com.Selbenor.Wallpaper.HD.Background.R.array.Gallery217519_photo_files);
        if (!photoFiles[position].isEmpty()) {
            return "Gallery217519/gallery_1033331_891391_217519/" + photoFiles[position];
        }
        return "";
    }

    /**
     * Handles the menu built by PhotoViewHolder: the item id is the adapter position and the group
     * id picks the action. It returns true for the wallpaper entry even while a permission request
     * is still pending.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // None of the menu entries apply
        int id = item.getItemId();
        // NO_POSITION is the position taken from an unbound holder. Such an item is handed to the
        // base class.
        if (id == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // Decide which menu item was clicked
        switch (item.getGroupId()) {
            // The position and request code are stored first, because the permission result
            // arrives later in a separate callback.
            case 1:
                // Set as wallpaper
                if (canSetWallpaper) {
                    this.permissionRequestCode = REQUEST_WRITE_STORAGE_PERMISSION_WP;
                    this.pendingPosition = id;
                    // Write access to shared storage is checked because setAsWallpaper copies the
                    // asset into the public pictures directory on most platforms.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // A rationale is shown only when the system reports that the user declined
                        // before; the positive button then issues the same request with the stored
                        // code.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery217519.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery217519.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                    }
                                }
                            };

                            // Both listeners act only on BUTTON_POSITIVE, and the cancel button
                            // reports BUTTON_NEGATIVE, so cancelling the dialog requests nothing.
                            new android.support.v7.app.AlertDialog.Builder(
                                    Gallery217519.this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, okListener)
                                    .setNegativeButton(android.R.string.cancel, cancelListener)
                                    .create().
                                            show();
                        } else {
                            // No rationale is needed, so the request goes out at once; the result
                            // comes back in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_STORAGE_PERMISSION_WP);
                        }
                    } else {
                        // Permission is already granted, so the wallpaper is set without a round
                        // trip.
                        setAsWallpaper(pendingPosition);
                    }
                }
                // Consumes the event in every wallpaper case, including when canSetWallpaper is
                // false.
                return true;

            // PhotoViewHolder never adds group 2; if such an item arrives, it falls through to the
            // final return true.
            case 2:
                // Save
                break;

            case 3:
                // Share
                Intent intent = null;
                if (canShare) {
                    // The MIME type is always JPEG, whatever the file extension.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    String photoFilePath = getPhotoPath(id);
                    // An empty path leaves intent null, so the method ends at the final return
                    // true without starting anything.
                    if (photoFilePath != "") {
                        // Served to other apps through the asset content provider
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("content://com.Selbenor.Wallpaper.HD.Background.provider.FileAssetProvider/"
                                        + photoFilePath));
                        // The chooser lets the user pick the receiving app each time.
                        intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    }
                }
                if (null != intent) {
                    startActivity(intent);
                    return true;
                }
                break;

            default:
                // Defer handling to base activity
                return super.onContextItemSelected(item);
        }
        // Reached after group 2 and after a share that built no intent; both count as handled.
        return true;
    }

    /**
     * Sets the photo at the given position as wallpaper by one of three routes. On very old
     * platforms without attach-data support, it writes the asset stream directly. Otherwise it
     * exports the file and offers an ACTION_ATTACH_DATA chooser. If no app answers the chooser, it
     * uses the helper's fallback picker or a direct stream write.
     */
    private void setAsWallpaper(int position) {
        if (!canSetWallpaper) {
            return;
        }

        // The stream route is chosen only when both tests hold: the platform is older than
        // Gingerbread and WallpaperHelper reports no attach-data support.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD &&
                !WallpaperHelper.supportsAttachData()) {

            // Not more modern than Gingerbread and stream wallpaper not supported
            final String photoFilePath = getPhotoPath(position);

            if (photoFilePath != "") {
                try {
                    // Set before setStream so that the wallpaper-changed broadcast that follows
                    // finds it; the receiver then shows the success toast and clears the flag.
                    wallpaperPending = true;

                    // Use the old WallpaperManager API to set a stream as a wallpaper
                    final InputStream inputStream =
                            getResources().getAssets().open(photoFilePath);
                    final WallpaperManager manager = WallpaperManager.getInstance(this);

                    manager.setStream(inputStream);
                    // Closed only after setStream has consumed it.
                    inputStream.close();

                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    // Reset on failure so that a later, unrelated wallpaper change shows no
                    // success toast.
                    wallpaperPending = false;

                    // Notify the user
                    Toast.makeText(
                            this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        } else {
            if (canSetWallpaper) {

                // Try and use the modern wallpaper picker
                final String photoFilePath = getPhotoPath(position);


                if (photoFilePath != "") {
                    
                    // Copies the asset into public picture storage and returns its file URI; the
                    // absolute path used below is taken from it.
                    Uri photoFileUri = exportPhotoToStorage(position, canSetWallpaper);
                    
                    File imgFile = new  File(photoFileUri.getPath());
                    String filePath = imgFile.getAbsolutePath();
                    Uri newUri = null;

                    // Looks for a media-store row whose DATA column equals the exported file's
                    // absolute path, so a row that already exists, for example one made by the
                    // scan the export requested, is reused rather than duplicated.
                    Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                            new String[]{Media._ID}, Media.DATA + "=? ",
                            new String[]{filePath}, null);

                    // A found row gives a content URI built from its _ID. Otherwise a row is
                    // inserted only if the file exists; if neither holds, newUri stays null and
                    // nothing further happens.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
                        newUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "" + id);
                    } else if (imgFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(Media.DATA, filePath);
                        newUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on both paths before any intent is started.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (null != newUri) {
                        final String mimeType = "image/*";

                        // ACTION_ATTACH_DATA with an image MIME type lets the user pick an app
                        // that can use the image, such as a wallpaper setter.
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(newUri, mimeType);
                        intent.putExtra("mimeType", mimeType);
                        // Grants the receiving app read and write access to the content URI for
                        // this request.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        final Intent chooser = Intent.createChooser(
                                intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            // A normal start returns here. The app the user picks then sets the
                            // wallpaper, and wallpaperPending stays false, so this activity shows
                            // no toast.
                            startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException e) {
                            // If no activities are found, use the Wallpaper picker (if available)
                            if (WallpaperHelper.hasFallback()) {
                                // When the helper has a picker, it takes over and nothing else is
                                // tried.
                                WallpaperHelper.showFallback(this);
                                return;
                            }

                            // Otherwise fall back to the old style of just setting a stream
                            // for the wallpaper
                            try {
                                // The same direct stream write as the pre-Gingerbread branch, with
                                // the same pending flag and failure toast.
                                if (photoFilePath != "") {
                                    try {
                                        wallpaperPending = true;

                                        // Use the old WallpaperManager API to set a stream as a wallpaper
                                        final InputStream inputStream =
                                                getResources().getAssets().open(photoFilePath);
                                        final WallpaperManager manager = WallpaperManager.getInstance(this);

                                        manager.setStream(inputStream);
                                        inputStream.close();

                                        getActivityTitleForAnalytics();

                                    } catch (IOException ioException) {
                                        wallpaperPending = false;

                                        // Notify the user
                                        Toast.makeText(
                                                this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                                return;
                            } catch (NullPointerException nullPointerException) {
                                // A null pointer anywhere in the stream fallback ends the method
                                // without a message.
                                return;
                            }
                        }
                    }
                }
            }
            // Reached when the path is empty or no media-store URI could be found or made.
            return;
        }
    }

    /**
     * Copies the asset at the given position into a public pictures subfolder, under a name that
     * does not clash with existing files. It then asks the media scanner to index the file and
     * returns the new file URI. For wallpaper use the base name becomes wallpaper and the asset's
     * extension is kept, so sunset.jpg becomes wallpaper.jpg, or wallpaper1.jpg if that exists;
     * otherwise the original name is kept. It returns null for an empty path.
     */
    private Uri exportPhotoToStorage(int position, boolean useForWallpaper) {
        final String photoFilePath = getPhotoPath(position);

        if (photoFilePath != "") {
            Uri photoFileUri = Uri.parse(photoFilePath);

            if (null != photoFileUri) {
                String originalFileName = photoFileUri.getLastPathSegment();
                // The extension includes the dot and starts at the last dot in the name: a.b.png
                // gives .png.
                String extension = originalFileName.substring(originalFileName.lastIndexOf("."));
                String newFileName = originalFileName;

                if (useForWallpaper) {
                    if (null != originalFileName && !"".equals(originalFileName)) {
                        extension = originalFileName.substring(originalFileName.lastIndexOf("."));
                        newFileName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        newFileName = "wallpaper";
                    }
                } else if (null == originalFileName || "".equals(originalFileName)) {
                    extension = ".jpg";
                    newFileName = "image";
                }

                String newPhotoFileUri = null;

                File storageDirectory = null;
                // Get the requested directory
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    // API level 8 or higher
                    storageDirectory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                            File.separator + "Manly Wallpaper");
                } else {
                    // For API levels 7 and lower there is no such API;
                    // use the hard-coded "Pictures" directory instead
                    storageDirectory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Manly Wallpaper");
                }

                // Create directory if needed
                if (!storageDirectory.exists()) {
                    // Also creates any missing parent folders. If creation fails, the copy below
                    // fails with an IOException, which is only logged.
                    storageDirectory.mkdirs();
                }

                // Generate a file name that is unique in the current directory.
                String directoryPath = storageDirectory.getAbsolutePath();
                if (null != directoryPath) {
                    newPhotoFileUri = buildUniqueFileUri(directoryPath, newFileName, extension);
                }

                File newFile = null;
                Uri newUri = null;

                if (null != newPhotoFileUri) {
                    newUri = Uri.parse(newPhotoFileUri);
                    if (null != newUri) {
                        // For a file URI, the path component is the absolute file path.
                        newFile = new File(newUri.getPath());
                    }
                }

                if (null != newFile) {
                    try {
                        // Initiate copy to file system
                        copyAssetToFile(getResources().getAssets().openFd(photoFilePath), newFile);

                        // Notify that a new has been stored
                        Intent mediaScanIntent =
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
                        // The scan broadcast lets the media store pick up the new file.
                        sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Returned even when the copy failed, so callers cannot tell from the URI alone
                // whether the file was written.
                return newUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(
            String directory, String baseName, String extension) {
        String fileName = baseName + extension;

        // Check if path exists, and choose a new name if it does.
        File file = new File(directory, fileName);
        // The counter starts at 0, but the first suffix used is 1, because the unsuffixed name is
        // tried first.
        int n = 0;

        while (file.exists()) {
            // New filename, appending an increasing number
            n += 1;
            fileName = baseName + n + extension;
            file = new File(directory, fileName);
        }

        // Compose a file URI
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset into the target file through an 8 KiB buffer, overwriting any existing
     * file. Both streams are closed in finally, input first. Any IOException from the copy or from
     * closing is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFile, File targetFile)
            throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buf = new byte[8192];

            // Open source asset
            inputStream = new BufferedInputStream(sourceFile.createInputStream());

            // Open destination file
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            int nread;
            // read returns -1 only at end of stream, and each write covers just the bytes read, so
            // the last partial buffer is not padded.
            while ((nread = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, nread);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;

        } finally {
            // Close the streams
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != outputStream) {
                    // Closing the buffered output stream flushes the remaining buffered bytes to
                    // the file.
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Opens the detail activity for the tapped position and passes the position as the
     * index_position extra. The class is looked up by name at run time, so if it is missing the
     * tap does nothing. CLEAR_TOP closes any activities above an existing detail instance in the
     * task.
     */
    @Override
    public final void onItemClick(int position) {

        try {
            Class clazz = Class.forName(
                    "com.Selbenor.Wallpaper.HD.Background.Gallery217519_Content");

            final Intent intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
            // Should never get here
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removes the receiver registered in onCreate, so each create is matched by exactly one
        // unregister.
        unregisterReceiver(wallpaperChangedReceiver);
    }
}
