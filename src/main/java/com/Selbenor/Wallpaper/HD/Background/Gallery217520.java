package com.Selbenor.Wallpaper.HD.Background;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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
 * Holds a listing of all of the content for the gallery.
 */
public class Gallery217520 extends AndromoActivity implements ItemClickListener {

	/**
	 * Shows a confirmation once a directly applied wallpaper has changed.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		/**
		 * Fires for every wallpaper change on the device, so the toast appears only while this
		 * screen has flagged its own direct apply; clearing the flag limits it to one toast per
		 * apply.
		 */
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false; // No longer pending
			}
		}
	}

	/**
	 * The position from the context menu to apply as wallpaper after permissions check.
	 */
	private int pendingPosition;

	/**
	 * Request code used when the storage permission is requested from the rationale dialog.
	 */
	int permissionRequestCode;

	/** The adapter for the RecyclerView */
	ThumbnailAdapter adapter;

	/** The list of thumbnails. */
	protected RecyclerView recyclerView;

	/** The layout manager of the thumbnail list. */
	protected RecyclerView.LayoutManager layoutManager;

	/** Theme id, looked up once in onCreate. */
	int themeId = -1;

	/** Context menu item id that is passed on to the superclass. */
	private int selectedIndex = -1;

	/**
	 * Tracks whether or not sharing photos is enabled for this application.
	 */
	private static boolean shareEnabled = true;

	/**
	 * Set while a directly applied wallpaper waits for the WALLPAPER_CHANGED broadcast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Tracks whether or not setting wallpapers is enabled for this application.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

	/** Checks whether or not the parent screen can be reached. */
	private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();

	/** A BroadcastReceiver listening for the WALLPAPER_CHANGED intent. */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();

	/**
	 * The maximum horizontal size in pixels that a single thumbnail can be. Used alongside the columnCount variable
	 * to calculate how large each image can be in the space provided.
	 */
	private int thumbnailSize = 0;

	/**
	 * The number of columns of thumbnails that can be displayed in the given screen area. Calculated from the display
	 * width and thumbnail size.
	 */
	private int columnCount = 0;

	/**
	 * The type of layout to use to display the content to the screen. Defaults to Grid Layout.
	 */
	private int layoutType = 1;

	/**
	 * Copies the selected asset to the public pictures folder and returns its file uri.
	 * 
	 * @param position
	 *            the file that was selected for wallpaper function.
	 * @param renaming
	 *            whether or not the copy is named "wallpaper"
	 */
	private Uri prepareImageUri(int position, boolean renaming) {

		// Uri.parse on the relative asset path, so the last segment is the image file name, e.g.
		// "photo.png" gives ext ".png".
		String file = getAssetPath(position);
		if (file != "") {
			Uri uri = Uri.parse(file);
			if (uri != null) {
				// The file:// uri of the copied image
				Uri newUri = null;

				String last = uri.getLastPathSegment();
				String ext = last.substring(last.lastIndexOf("."));

				// When renaming, the copy keeps the original extension but takes the stem
				// "wallpaper", e.g. "photo.png" becomes "wallpaper.png".
				if (renaming) {
					if (last != null && !"".equals(last)) {
						ext = last.substring(last.lastIndexOf("."));
					} else {
						ext = ".jpg";
					}
					last = "wallpaper";
				} else {
					if ((last == null) || "".equals(last)) {
						last = "image";
						ext = ".jpg";
					}
				}

				// Pictures/Manly Wallpaper on external storage
				File dir = null;
				// getExternalStoragePublicDirectory exists from API 8; older releases build the
				// same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Manly Wallpaper");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "Manly Wallpaper");
				}
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String path = dir.getAbsolutePath();

				if (path != null) {
					path = buildUniqueFileUri(path, last, ext);
				}

				File destinationFile = null;
				if (path != null) {
					newUri = Uri.parse(path);
					if (newUri != null) {
						destinationFile = new File(newUri.getPath());
					}
				}

				if (destinationFile != null) {
					try {
						// Copy file before we do anything else
						copyAsset(getResources().getAssets().openFd(file), destinationFile);

						// Need to tell Android that new image exists - it won't find it otherwise by itself
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The target uri is returned whenever a name was built, even if the copy threw, so
				// callers check that the file exists.
				return newUri;
			}
		}

		// Null when the position has no asset path.
		return null;
	}

	private static String buildUniqueFileUri(final String path, final String fileName, final String ext) {
		// Make sure we don't overwrite anything in the user's existing content, add a numeric suffix
		// e.g. wallpaper1.jpg
		int addition = 0;
		String stem = fileName + ext;
		File dest = new File(path, stem);
		while (dest.exists()) {
			addition++;
			stem = fileName + addition + ext;
			dest = new File(path, stem);
		}

		return "file://" + path + File.separator + stem;
	}

	/**
	 * Copies the provided asset to a destination outside of the asset filesystem.
	 * 
	 * @param asset
	 *            an opened AssetFileDescriptor pointing to the source file within the assets folder
	 * @param file
	 *            the destination file to create and write to
	 * @throws IOException
	 *             if there is an issue copying from or to the provided objects
	 */
	private static void copyAsset(final AssetFileDescriptor asset, final File file) throws IOException {
		// Both streams are closed here, input first; closing the buffered output flushes its last
		// partial buffer. A failure in read, write or close is rethrown to the caller.
		InputStream is = null;
		OutputStream os = null;

		try {
			byte[] buffer = new byte[8192];
			int read;
			is = new BufferedInputStream(asset.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(file));
			// read returns -1 only at end of stream; a short read writes just the bytes received.
			while(true) {
				read = is.read(buffer);
				if (read == -1) {
					break;
				}
				os.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Close both streams
			try {
				if (is != null) {
					is.close();
				}

				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e; 
			}
		}
	}

	/**
	 * Maps a list position to an asset path in the full-size photo array. The adapter shows
	 * thumbnails from a separate array, so both arrays must list images in the same order, and
	 * position must be within range.
	 */
	private String getAssetPath(int position) {
		Resources resources = this.getResources();
		String file = "";

		String[] photoFiles = resources.getStringArray(R.array.Gallery217520_photo_files);
		file = !photoFiles[position].isEmpty() ? "Gallery217520/gallery_1033331_891391_217520/"
				+ photoFiles[position]
				: "";

		return file;
	}

	/**
	 * Handles a request to set the currently selected image as the device wallpaper.
	 *
	 * @param position
	 *            the file that was selected for wallpaper function.
	 */
	private void applyWallpaper(final int position) {
		if (wallpaperEnabled) {
			// Below API 9, unless the helper prefers the chooser, the asset stream is written
			// straight to WallpaperManager with no copy to storage.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData()) {
				String file = getAssetPath(position);
				if (file != "") {
					// Set the wallpaper directly from the asset stream
					try {
						// The WALLPAPER_CHANGED receiver reports success while this is set
						wallpaperPending = true;

						final InputStream is = getResources().getAssets().open(file);
						WallpaperManager.getInstance(this).setStream(is);
						is.close();

						getActivityTitleForAnalytics();
					} catch (IOException e) {
						// Reset wallpaper flag
						wallpaperPending = false;

						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
					return;
				}
			} else if (wallpaperEnabled) {
				String file = getAssetPath(position);
				if (file != "") {
					// Copy the image to storage and offer it through a "set as" chooser
					Uri imageUri = prepareImageUri(position, wallpaperEnabled);
					File imageFile = new File(imageUri.getPath());
					String imagePath = imageFile.getAbsolutePath();
					// The scan requested in prepareImageUri runs asynchronously, so the MediaStore
					// row may not exist yet; it is looked up by file path and inserted only if
					// missing.
					Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.ImageColumns._ID}, "_data=? ", new String[]{imagePath},
							null);
					Uri uri = null;
					if (c != null && c.moveToFirst()) {
						int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (imageFile.exists()) {
						// Add image to database
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (c != null) {
						c.close();
					}

					if (uri != null) {
						// ATTACH_DATA is the "set as" action; the grant flags let the chosen app
						// read the MediaStore uri.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();

						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// With no handler for the chooser, the helper fallback is tried before
							// the direct stream apply.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
								return;
							}

							// No activity handles the chooser - set the wallpaper directly
							try {
								if (file != "") {
									try {
										// The WALLPAPER_CHANGED receiver reports success while this is set
										wallpaperPending = true;

										final InputStream is = getResources().getAssets().open(file);
										WallpaperManager.getInstance(this).setStream(is);
										is.close();

										getActivityTitleForAnalytics();
									} catch (IOException e1) {
										// Reset wallpaper flag
										wallpaperPending = false;

										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
								return;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onItemClick(final int position) {
		// Show a photo in the detail view
		try {
			// Resolved by name; if the class cannot be found the click does nothing.
			Class<?> detailActivity = Class.forName("com.Selbenor.Wallpaper.HD.Background.Gallery217520_Content");
			Intent intent = new Intent(this, detailActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.start(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery217520_activity_title);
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
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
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
	 * Handle Long touches from context menu
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The item id is the adapter position of the thumbnail
		final int itemId = item.getItemId();

		// selectedIndex stays -1 here, so this matches only items added while the holder had no
		// adapter position (RecyclerView.NO_POSITION).
		if (itemId == selectedIndex) {
			return super.onContextItemSelected(item);
		}

		// The group id tells which action was chosen
		switch (item.getGroupId()) {
		case 1: // Set as wallpaper
			if (wallpaperEnabled) {
				// Code 2 is read by PermissionRationaleListener and handled by case 2 of
				// onRequestPermissionsResult. The position is stored first so the result callback
				// knows which image to apply.
				this.permissionRequestCode = 2;
				this.pendingPosition = itemId;

				// Write access is needed because the chooser path copies the image into the public
				// Pictures folder.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// We don't have permission and we should try to get it
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

						final String message = getString(R.string.file_save_permission_request);

						// Show an explanation to the user *asynchronously* -- don't block
						// this thread waiting for the user's response! After the user
						// sees the explanation, try again to request the permission.
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message);
						final PermissionRationaleListener listener = new PermissionRationaleListener(this);
						// The same listener serves both buttons; it requests the permission only
						// on the positive one.
						builder.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
					} else {
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
					}

					// The wallpaper is applied once the permission is granted
					return true;
				} else {
					// We already have the permission from a previous use
					applyWallpaper(pendingPosition);
				}
			}
			break;
		case 3: // Share
			if (shareEnabled) {
				Intent intent = null;
				if (shareEnabled) {
					intent = new Intent(Intent.ACTION_SEND);
					// The type is always image/jpeg, whatever the file's extension. The stream uri
					// is the provider authority followed by the asset path.
					intent.setType("image/jpeg");
					String file = getAssetPath(itemId);
					if (file != "") {
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.parse("content://com.Selbenor.Wallpaper.HD.Background.provider.FileAssetProvider/"
								+ file));
						intent = Intent.createChooser(intent, getString(R.string.share_using));
					} else {
						intent = null;
					}
				}
				if (intent != null) {
					startActivity(intent);
					return true;
				}
			}
			break;
		// Group 2 is consumed with no action; the thumbnail menu adds only groups 1 and 3.
		case 2:
			return true;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listen for wallpaper changes; unregistered in onDestroy
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before anything else in onCreate and paired with the unregister in onDestroy.
		registerReceiver(this.wallpaperChangedReceiver, filter);
		if (themeId == -1) {
			themeId = ParentVersionChecker.getThemeId(this);
		}
		setToolbarTitle(R.string.Gallery217520_activity_title);

		recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Thumbnails start at a third of the shorter side, then columns are rounded up and the
			// width shared evenly. At 1000x1920: min(333, 640) is 333, 1000/333 is 3, and 3 <
			// 3.003 gives 4 columns of 250 px. At 1080x1920: 3 columns of 360 px.
			thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < ((double) display.getWidth() / thumbnailSize)) columnCount++;

			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new ThumbnailAdapter(this, thumbnailSize, this);
			// Spacing is added only in grid mode.
			if (layoutType == 1) recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			recyclerView.setAdapter(adapter);
		}

		LinearLayout housingViewGroup = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		// Runs even when the layout has no recycler.
		AdLoader.loadAd(this, housingViewGroup);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout housingViewGroup = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, housingViewGroup);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregister this from listening for intents
		this.unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Both the direct request and the rationale dialog use code 2.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Wallpaper permission granted, set the wallpaper
				applyWallpaper(this.pendingPosition);

			}
		}
		break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
		setContentView(R.layout.photo_index_main);
	}

	public static final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

		private final LayoutInflater inflater;
		private ImageCache imageLoader = null;

		int photoFilesArrayId = R.array.Gallery217520_photo_index_files;
		Resources resources;
		String[] photoFiles;
		private int thumbnailSize;
		private ItemClickListener itemClickListener;

		public ThumbnailAdapter(final Context context, final int thumbnailSize, final ItemClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbnailSize = thumbnailSize;
			this.itemClickListener = listener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(final ThumbnailHolder holder, final int position) {
			if (holder != null && holder.thumbnail != null) {
				// Same folder prefix as getAssetPath, with file names from the thumbnail array.
				final String photo = "Gallery217520/gallery_1033331_891391_217520/" + photoFiles[position];
				final ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, photo);
				// The tag records which image this view waits for; it is cleared when the cache
				// returns the bitmap at once.
				holder.thumbnail.setTag(photo); // Set the key
				final BitmapDrawable result = imageLoader.getDrawable(photo, callback);
				if (result != null) {
					holder.thumbnail.setImageDrawable(result);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final ThumbnailHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view, thumbnailSize, itemClickListener);
		}

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			private ItemClickListener itemClickListener;

			public ThumbnailHolder(final View view, final int thumbnailSize, final ItemClickListener listener) {
				super(view);
				this.itemClickListener = listener;
				view.setOnClickListener(this);
				// No context menu when both wallpaper and share are off.
				if (Gallery217520.wallpaperEnabled || Gallery217520.shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Every thumbnail is a square of the size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(final View view) {
				if (itemClickListener != null) {
					int position = getAdapterPosition();
					itemClickListener.onItemClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(final ContextMenu menu, final View view,
					final ContextMenu.ContextMenuInfo menuInfo) {
				// Items carry the adapter position as their id and the action as their group
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (Gallery217520.wallpaperEnabled) {
					// Group ids 1 and 3 select the case in onContextItemSelected; the item id
					// carries the position.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (Gallery217520.shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

}
