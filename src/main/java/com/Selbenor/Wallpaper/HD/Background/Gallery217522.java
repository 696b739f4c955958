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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

public class Gallery217522 extends AndromoActivity implements ItemClickListener {

	private static final int LAYOUT_LINEAR = 0;
	private static final int LAYOUT_GRID = 1;
	private static final int IDEAL_THUMBNAILS_PER_ROW = 3;
	private static final String GALLERY_SUBFOLDER = "Manly Wallpaper";
	private static final String GALLERY_ASSET_FOLDER = "Gallery217522/gallery_1033331_891391_217522/";

	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Whether photo sharing is enabled.
     */
    private static boolean canShare = true;

    /**
     * Whether setting a photo as wallpaper is enabled.
     */
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();


	// If not -1, this field contains the theme id used for this activity
	int themeId = -1;

    private int selectedPosition = -1;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	// Wallpaper change receiver and execution status
	private boolean wallpaperSetPending = false;
	// Code determining which permission was asked for
	int permissionRequestCode = 0;

	@Override
	public final void onItemClick(int position) {
		try {
			// The content activity is looked up by name at run time. If the class is absent, the
			// click is ignored.
			Class activityClass = Class.forName("com.Selbenor.Wallpaper.HD.Background.Gallery217522_Content");
			Intent intent = new Intent(this, activityClass);
			// CLEAR_TOP reuses a content activity already in the back stack and drops any
			// activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The receiving activity must read the position under the same "index_position" key.
			intent.putExtra("index_position", position);
			ActivityLauncher.start(this, intent);
		}
		catch (ClassNotFoundException e) {
			// Content activity is missing; nothing to open
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up broadcast receiver for wallpaper change
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// This registration is paired with unregisterReceiver in onDestroy. Both must stay in
		// these two callbacks, because unregistering a receiver that was never registered throws.
		registerReceiver(wallpaperReceiver, intentFilter);

		// If theme id has not been set already, query it from version checker
		if (themeId == -1) {
			themeId = ParentVersionChecker.getThemeId(this);
		}

		// Set activity title
		setToolbarTitle(R.string.Gallery217522_activity_title);

        // Set up the thumbnail grid
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The thumbnail width is the smaller of a third of the width and a third of the
			// height, so portrait and landscape start from the same size. For example, 1920x1080
			// gives min(640, 360) = 360.
			itemWidth = Math.min(display.getWidth() / IDEAL_THUMBNAILS_PER_ROW, display.getHeight() / IDEAL_THUMBNAILS_PER_ROW);
			columns = display.getWidth() / itemWidth;
			if (columns < (double) display.getWidth() / itemWidth) columns++;
			itemWidth = display.getWidth() / columns;
			recyclerView.setHasFixedSize(true);
			switch (layoutMode) {
				case LAYOUT_LINEAR:
					layoutManager = new LinearLayoutManager(this);
					break;
				case LAYOUT_GRID:
					layoutManager = new GridLayoutManager(this, columns);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoGridAdapter(this, itemWidth, this);
            // Spacing is added only to the grid. The linear layout shows thumbnails without it.
            if (layoutMode == LAYOUT_GRID) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
        }

		// Load ads
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}



    /** Broadcast receiver listening to wallpaper setting result event. */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Notifies the user once a pending wallpaper change has been applied.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes made by other apps also send this broadcast. They are ignored
            // because only this activity's own requests set the flag. Resetting the flag gives one
            // toast per request.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		// Reload the ads to try what might be available
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    /** Variables used to populate the photo grid. */
    private int itemWidth = 0; // Width of an individual photo thumbnail
	private int columns = 0;
	/**
	 * The mode is always LAYOUT_GRID here, so the linear branches in onCreate apply only if this
	 * value changes.
	 */
	private int layoutMode = LAYOUT_GRID;


	public static final class PhotoGridAdapter extends RecyclerView.Adapter {
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener listener;
			public ThumbnailHolder(View view, int size, ItemClickListener listener) {
				super(view);
				this.listener = listener;
				view.setOnClickListener(this);
				// The long-press menu is attached only when at least one action can be offered, so
				// no empty menu appears.
				if (canSetWallpaper || canShare) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Each thumbnail is a square of thumbnailSize pixels. LinearLayout params
					// require the thumbnail's parent in index_grid_entry to be a LinearLayout.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}
			}
			@Override
			public final void onClick(View view) {
				if (listener != null) {
					// The position can be RecyclerView.NO_POSITION (-1) while the item is being
					// removed or laid out. It is passed on unchanged.
					int position = getAdapterPosition();
					listener.onItemClick(position);
				}
			}
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// Group 1: set as wallpaper
					menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					// Group 3: share
					menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
				}
			}
		}

		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		Resources resources;

		private int thumbnailSize;

		String[] photoFiles;
		/**
		 * This index array must have the same order and length as
		 * R.array.Gallery217522_photo_files, which getPhotoAssetPath reads. A grid position is
		 * used as an index into both arrays.
		 */
		int photoFilesArrayId = R.array.Gallery217522_photo_index_files;
		private ItemClickListener listener;

		public PhotoGridAdapter(Context context, int itemWidth, ItemClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			thumbnailSize = itemWidth;
			this.listener = listener;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Create a new view.
			View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(root, thumbnailSize, listener);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Get the ImageView to work with
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if ((null == thumbnailHolder) || (thumbnailHolder.thumbnail == null)) {
				return;
			}
			// Set up tags and listeners
			String assetPath = "Gallery217522/gallery_1033331_891391_217522/" + photoFiles[position];
			ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, assetPath);
			// The tag is set before the cache lookup and cleared when a drawable comes back at
			// once. A non-null tag therefore means the view is still waiting for assetPath.
			thumbnailHolder.thumbnail.setTag(assetPath);
			BitmapDrawable drawable = imageCache.getDrawable(assetPath, callback);
			if (drawable != null) {
				thumbnailHolder.thumbnail.setImageDrawable(drawable);
				thumbnailHolder.thumbnail.setTag(null);
			}
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}
	}


	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery217522_activity_title);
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
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	private PhotoGridAdapter adapter;
    private int pendingPosition; // Position of photo to be exported to wallpaper

    /**
     * Common implementation of setting an image asset file as the wallpaper. This method is
     * called whenever the user elects to set the selected image as the device background.
     *
     * @param position  Index of the photo
     */
    private void setAsWallpaper(int position) {
        if(canSetWallpaper) {
            // The direct asset path is used only below API 9 when the set-as chooser cannot be
            // used. It always returns, so the chooser path below is never tried afterwards.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
              && !WallpaperHelper.supportsAttachData()) {
                // Set the wallpaper directly from the asset
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // The flag is set before setStream, so the ACTION_WALLPAPER_CHANGED
                        // broadcast that setStream causes finds it set. It is cleared again if the
                        // asset cannot be opened.
                        wallpaperSetPending = true;
                        InputStream assetStream = getResources().
                                getAssets().open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(assetStream);
                        assetStream.close();
                        getActivityTitleForAnalytics(); // Report an event
                    }
                    catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            if (canSetWallpaper) {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    Uri uri = exportImage(position, canSetWallpaper);
                    File exportedFile = new File(uri.getPath());
                    String exportedPath = exportedFile.getAbsolutePath();
                    // Look up the exported file in the media store, registering it if needed
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id"}, "_data=? ",
                            new String[]{exportedPath}, null);
                    Uri contentUri;
                    if (cursor != null && cursor.moveToFirst()) {
                        int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        // A found row is addressed by its id. For example, id 42 gives
                        // EXTERNAL_CONTENT_URI + "/42".
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(mediaId));
                    } else if (exportedFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, exportedPath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        contentUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if(contentUri != null) {
                        // Let the user pick the application which sets the wallpaper
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // These flags let the app picked in the chooser read and write the content
                        // Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics(); // Report an event
                        try {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e) {
                            // No app handles ACTION_ATTACH_DATA here. The helper's picker is tried
                            // first, and then the asset is written directly as in the
                            // pre-Gingerbread branch.
                            if(WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }
                            // Fall back to setting the wallpaper directly from the asset
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream assetStream = getResources()
                                                .getAssets().open(assetPath);
                                        WallpaperManager.getInstance(this).setStream(assetStream);
                                        assetStream.close();
                                        getActivityTitleForAnalytics(); // Report an event
                                    }
                                    catch (IOException error) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException error) {
                                // Nothing more can be done
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Exports an image file contained in APK assets to the public pictures directory
     * of the device storage and asks the media scanner to index it.
     *
     * @param position  Index of the photo
     * @param forWallpaper  <code>true</code> if the file is exported for setting the wallpaper,
     * in which case it is named "wallpaper"
     * @return  Uri reference to the exported file
     */
    private Uri exportImage(int position, boolean forWallpaper) {
		String assetPath = getPhotoAssetPath(position);
		if (assetPath == "") {
			return null;
		} else {
			String assetName;
			String assetExtension;
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri == null) {
				return null;
			} else {
				String segment = assetUri.getLastPathSegment();
				int extensionPos = segment.lastIndexOf(".");
				assetExtension = segment.substring(extensionPos);
				// Wallpaper exports always use the base name "wallpaper" with the asset's
				// extension, dot included. For example, "beach.png" becomes "wallpaper.png",
				// or "wallpaper1.png" if that name is taken.
				if (forWallpaper) {
					if ((segment == null) || ("".equals(segment))) {
						assetName = "wallpaper";
						assetExtension = ".jpg";
					} else {
						assetName = "wallpaper";
						extensionPos = segment.lastIndexOf(".");
						assetExtension = segment.substring(extensionPos);
					}
				} else {
					if ((segment == null) || ("".equals(segment))) {
						assetName = "image";
						assetExtension = ".jpg";
					} else {
						assetName = segment;
					}
				}

				Uri destinationUri = null;
				File destinationFile = null;

				// Get public directory to save output file in
				File picturesDir;
				// Both branches end in a GALLERY_SUBFOLDER directory under Pictures. The
				// public-directory API is used only where it exists, from API 8.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesDir = new File(
							Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES
							), File.separator + GALLERY_SUBFOLDER
					);
				} else {
					picturesDir = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Pictures"
									+ File.separator + GALLERY_SUBFOLDER
					);
				}
				// Check if the directory exists and create it if not
				if (!picturesDir.exists()) {
					picturesDir.mkdirs();
				}

				// Find a file name which is not taken yet
				String fileUri = picturesDir.getAbsolutePath();
				if(fileUri != null) {
					fileUri = findUniqueFileUri(fileUri, assetName, assetExtension);
				}

				if (fileUri != null) {
					destinationUri = Uri.parse(fileUri);
					if (destinationUri != null) {
						destinationFile = new File(destinationUri.getPath());
					}
				}

				// Copy the image to external storage
				if (destinationFile != null) {
					try {
						// openFd throws an IOException for assets stored compressed in the APK. In
						// that case nothing is copied, but destinationUri is still returned.
						final AssetFileDescriptor assetFd = getResources().
								getAssets().openFd(assetPath);
						copyAsset(assetFd, destinationFile);
						// Add the image to the media library
						sendBroadcast(
								new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										destinationUri
								)
						);
					}
					catch(IOException e) {
						e.printStackTrace();
					}
				}
				return destinationUri;
			}
		}
    }

    /**
     * Generate a unique file URI, in case a photo with the same name is exported multiple
     * times.
     *
     * @param directory  Directory where the photo will be saved.
     * @param baseName  Base name of the photo file, such as `wallpaper' or `image'
     * @param ext  Extension, such as `.jpg' or `.png'
     * @return  Android file Uri
     */
    private static String findUniqueFileUri(String directory, String baseName, String ext) {
		String fileName = baseName + ext;
		File file = new File(directory, fileName);
		int n = 0;
		// This takes the first free name in the sequence base+ext, base1+ext, base2+ext and so on.
		// For example: wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg.
		while(file.exists()) {
			++n;
			fileName = baseName + n + ext;
			file = new File(directory, fileName);
		}
		return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies a file from Android assets to the desired location on external storage.
     *
     * @param assetFd  Android asset file descriptor
     * @param destFile  Output file object
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File destFile) throws IOException {
		InputStream source = null;
		OutputStream destination = null;
		try {
			byte[] buffer = new byte[8192];
			source = new BufferedInputStream(assetFd.createInputStream());
			destination = new BufferedOutputStream(new FileOutputStream(destFile));
			while (true) {
				// Keep reading data until we are done
				int bytesRead = source.read(buffer);
				if (bytesRead == -1) {
					break;
				}
				// Only the bytes actually read are written, because a read may fill only part of
				// the 8 KB buffer.
				destination.write(buffer, 0, bytesRead);
			}
		} catch(IOException e) {
			e.printStackTrace();
			// The exception is rethrown after logging, so exportImage's catch skips the scan
			// broadcast.
			throw e;
		} finally {
			// Both streams are closed even after a failure. An IOException from close is rethrown
			// and replaces any exception already propagating.
			try {
				// Close streams
				if (source != null) {
					source.close();
				}
				if (destination != null) {
					destination.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
    }

	/**
	 * Return path to an image asset file at a given index position
	 * @param position Index position
	 * @return Path to image asset file or empty string if there is no
	 * file at the given index.
	 */
	private String getPhotoAssetPath(int position) {
		// The position must be within this array's length. The returned path is relative to the
		// APK assets and starts with GALLERY_ASSET_FOLDER.
		String[] photoFiles = getResources().getStringArray(R.array.Gallery217522_photo_files);
		if (!photoFiles[position].isEmpty()) return GALLERY_ASSET_FOLDER + photoFiles[position];
		return "";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty result array means the request was interrupted. The wallpaper flow
				// continues only when the permission was actually granted.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// pendingPosition was saved in onContextItemSelected before the permission was
					// requested, because the result arrives later in this callback.
					setAsWallpaper(pendingPosition);
				}
			}
			break;
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}
		}
	}


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // This is the adapter position stored as the item id in onCreateContextMenu. It is
        // NO_POSITION when getAdapterPosition had no position for the row.
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: // Set as wallpaper
                    if (canSetWallpaper) {
                        // Get the permission to write to file first, then set the wallpaper
                        this.permissionRequestCode = 2;
                        pendingPosition = position;
                        if (ContextCompat.checkSelfPermission(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // A rationale is shown only after an earlier denial. Its buttons share
                            // one listener.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String requestString = getString(R.string.file_save_permission_request);
                                // Explain why the permission is needed, then request it
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Any button other than the positive one cancels without
                                        // asking for the permission.
                                        if (which != DialogInterface.BUTTON_POSITIVE) {
                                            return;
                                        }
                                        ActivityCompat.requestPermissions(
                                                Gallery217522.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                permissionRequestCode);
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(requestString)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();
                                return true;
                            }
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                            return true;
                        }
                        // The permission is already held, so the wallpaper is set without asking.
                        setAsWallpaper(pendingPosition);
                    }
                    break;
                // Group 2 is never added to the menu and is accepted as a no-op.
                case 2:
                    break;
                case 3: // Share
                    if (canShare) {
                        Intent intent = null;
                        if (canShare) {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String assetPath = getPhotoAssetPath(position);
							if (assetPath != "") {
								// The share stream is a content Uri under the app's asset provider
								// authority with the asset path appended. No file is exported for
								// sharing.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
										"content://com.Selbenor.Wallpaper.HD.Background.provider.FileAssetProvider/" + assetPath));
								intent = Intent.createChooser(shareIntent, // Intent
										getString(R.string.share_using)); // Chooser title
							}
                        }
                        if(intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Groups 1 to 3 count as handled even when their action was disabled or did nothing.
            return true;
        }
        return super.onContextItemSelected(item);
    }

}
