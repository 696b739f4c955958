/*
 * Shows the bundled photos of one gallery as swipeable pages and lets the user share the current
 * photo, set it as wallpaper, or toggle captions on every page. A string-array resource of file
 * names drives everything: its length is the page count, and each index maps to an asset path
 * through getPhotoPath or the adapter's getItem. The pager adapter builds one PhotoViewerFragment
 * per page and keeps weak references to them, so caption toggles and scroll events can reach the
 * fragments that are alive. The wallpaper action runs a storage-permission check, then copies the
 * asset to public Pictures and hands a MediaStore Uri to a "set as" chooser, or, on old platforms
 * or when no app answers, streams the asset straight to WallpaperManager. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast only while the wallpaperPending
 * flag, set by the direct path, is true.
 */
package com.Selbenor.Wallpaper.HD.Background;

import android.Manifest;
import android.app.Dialog;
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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
 * Acts as the pager's page-change listener, so swipes and page selections push the current caption
 * state onto the fragments that are visible.
 */
public class Gallery217522_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {


	/**
	 * Created together with the activity; it only receives broadcasts between the registerReceiver
	 * call in onCreate and the unregisterReceiver call in onDestroy.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

	// Container classes
	
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		/**
		 * ACTION_WALLPAPER_CHANGED also fires for changes made by other apps, so the flag limits
		 * the toast to changes started by the direct WallpaperManager path here. Resetting the
		 * flag keeps a later unrelated change from showing the message again.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only show the success message when this activity set the wallpaper
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	// Field declarations
	PhotoViewPager pager;
    Gallery217522_Content.PhotoPagerAdapter adapter;
	int selectedIndex = GridView.INVALID_POSITION;

	/**
	 * Static, so every instance of this activity shares one helper; isParentReachable is its only
	 * user in this class.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	// Setting to allow disabling of restoring the photo position
	private boolean restorePositionOnCreate = true;

	// Feature settings
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/**
	 * Fixed to true here; it gates the share context item, the share action in the options menu
	 * and both share-intent builders.
	 */
	private boolean shareEnabled = true;
	/**
	 * Also decides whether the captions item is kept in the options menu, and is the starting
	 * caption state when there is no saved state.
	 */
	private boolean captionsEnabledByDefault = true;

	// Request code for checking if storage permission is granted
	private int permissionRequestCode;

	// Status tracking of wallpaper being set and captions enabled/disabled
	private boolean wallpaperPending = false;
	/**
	 * Only an initial value: onCreate overwrites it from saved state, and the captions menu item
	 * flips it.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;

	// Passed to each photo fragment
	private ImageCache imageCache = null;
	

	
	private Uri saveImageToPictures(int currentIndex, boolean setWallpaper) {
		String assetUrl = getPhotoPath(currentIndex);


		File photoMediaCopy = null;
		Uri photoUri = null;
		String destination = "";
		String baseName = "image";
        String extension = ".jpg";
		Uri assetUri;

		if ("" == assetUrl) {
			return null;
		} else {
			assetUri = Uri.parse(assetUrl);
			if (null == assetUri) {
				return null;
			} else {
                String url = assetUri.getLastPathSegment();
                // Takes the extension from the last path segment, for example "sunset.png" gives
                // ".png".
                extension = url.substring(url.lastIndexOf("."));
			}
		}

		// Wallpaper copies are named "wallpaper" plus the extension. Plain saves use the asset's
		// own last path segment as the base name.
		if(setWallpaper) {
			String url = assetUri.getLastPathSegment();
			if (url != null && !"".equals(url)) {
                extension = url.substring(url.lastIndexOf("."));
                baseName = "wallpaper";
			} else {
                baseName = "wallpaper";
                extension = ".jpg";
			}
		} else {
			String url = assetUri.getLastPathSegment();
			if (url != null && !"".equals(url)) {
				baseName = url;
                extension = url.substring(url.lastIndexOf("."));
			} else {
                baseName = "image";
                extension = ".jpg";
			}
		}

        File picturesDirectory;

        // getExternalStoragePublicDirectory exists from API 8 on. Older builds assemble the same
        // Pictures/subfolder path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            picturesDirectory = new File(
            	Environment.getExternalStoragePublicDirectory(
	            	Environment.DIRECTORY_PICTURES
                ), File.separator + "Manly Wallpaper");
        } else {
            picturesDirectory = new File(
            		Environment.getExternalStorageDirectory() + File.separator +
            		"Pictures" +  File.separator + "Manly Wallpaper");
        }

        // The folder is created on the first save; later saves reuse it.
        if (!picturesDirectory.exists()) {
            picturesDirectory.mkdirs();
        }

        destination = picturesDirectory.getAbsolutePath();

        if (destination != null) {
            // Appends a counter when needed so that an earlier copy is never overwritten.
            destination = uniqueFileUrl(destination, baseName, extension);
        }

        if (destination != null) {
            photoUri = Uri.parse(destination);
        }

        if (photoUri != null) {
            photoMediaCopy = new File(photoUri.getPath());
        }

		if (null != photoMediaCopy) {
			AssetFileDescriptor assetFd = null;
			try {
				// openFd needs the asset to be stored uncompressed in the package; otherwise it
				// throws an IOException, which is caught below.
				assetFd = getResources().getAssets().openFd(assetUrl);
				copyAsset(assetFd, photoMediaCopy);
				// The scan runs asynchronously, so a MediaStore lookup made right after may not
				// see the file yet; setWallpaper covers that case by inserting the row itself.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

        return photoUri;
	}


	/**
	 * Creates a unique file using the specified base file name and extension in
	 * the given directory.
	 *
	 * @param folderPath
	 *            The directory in which the unique file should be created.
	 * @param filename
	 *            The name of the file.
	 * @param ext
	 *            The extension of the file.
	 *
	 * @return A unique file path.
	 */
	private static String uniqueFileUrl(String folderPath,String filename,String ext){

		// Example: if "wallpaper.jpg" and "wallpaper1.jpg" already exist, the loop tries
		// "wallpaper1.jpg", then settles on "wallpaper2.jpg".
		String url = filename + ext;
		File f = new File(folderPath, url);
		int i = 0;
		while(f.exists()){
			i++;
			url = filename + i + ext;
			f = new File(folderPath, url);
		}
		return "file://" + folderPath + File.separator + url;
	}

	/**
	 * If WRITE_EXTERNAL_STORAGE is already granted, this sets the current page as wallpaper at
	 * once. Otherwise it first shows a rationale dialog when the platform asks for one, or it
	 * requests the permission directly. In both of those cases onRequestPermissionsResult finishes
	 * the job.
	 */
	private void checkPermissionAndSetWallpaper() {
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {
							default:
								return;
							// Only OK starts the permission request; Cancel falls into the default
							// branch and just closes the dialog.
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery217522_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								return;
						}
					}
				};

				Dialog dialog = new AlertDialog.Builder(this).setMessage(message)
						.setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create();
				dialog.show();

			} else {
				ActivityCompat.requestPermissions(Gallery217522_Content.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * The bounds check lets callers pass neighbours such as i + 1 on the last page without harm.
	 * instantiateItem returns the fragment already held for that position, or creates one through
	 * getItem, and the override below records it in fragmentRefs.
	 */
	private void updateFragmentAt(int i, boolean showCaptions, boolean animate) {
		if (i < 0 || i >= this.adapter.getCount()) {
			return;
		}
		PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.adapter.instantiateItem(this.pager, i);

		if (photoViewerFragment != null) {
			photoViewerFragment.setCaptionsVisible(showCaptions, animate);
		}
	}

	/**
	 * Streams the asset into the destination with an 8 KB buffer. Both streams are closed in
	 * finally, and any IOException is printed and rethrown so the caller can react.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd,File destination) throws IOException {

		InputStream in = null;
		OutputStream out = null;
		try {

			final byte[] buffer = new byte[8192];
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));

			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}  finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

		}
	}

    /**
     * Copies the asset into app-private storage under a timestamp name that keeps the asset's
     * extension (current milliseconds plus, for example, ".jpg"). It then shares that file through
     * a FileProvider content Uri. It returns null when sharing is off, the index has no photo, or
     * any exception occurs, and callers then skip launching.
     */
    private Intent createShareIntent(int currentIndex) {
		Intent shareIntent = null;

    	if (shareEnabled) {
	        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	        shareIntent.setType("image/*");
	        String assetUrl = getPhotoPath(currentIndex);

	        if ("" != assetUrl) {
				int index = assetUrl.lastIndexOf(".");
				String extension = assetUrl.substring(index);
				String fileName = System.currentTimeMillis() + extension;

				File outputFile = new File(getFilesDir(), fileName);

				try {
					InputStream myInput = getAssets().open(assetUrl);
					byte[] buffer = new byte[1024];
					int length;
					FileOutputStream myOutput = new FileOutputStream(outputFile);
					// The read loop stops as soon as read returns 0 or -1.
					while((length = myInput.read(buffer,0,1024))>0){
						myOutput.write(buffer,0,length);
					}
					myOutput.close();
					myInput.close();

					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider",
							outputFile);
					// The grant lets the receiving app read the content Uri without holding any
					// storage permission of its own.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
				} catch (Exception e) {
					return null;
				}
	    	} else {
	    		return null;
	    	}
    	} else {
    		return null;
    	}

		return shareIntent;
    }

    /**
     * Returns null when sharing is disabled or the share intent could not be built; both callers
     * check for null before calling startActivity.
     */
    private Intent createShareChooser(int currentIndex) {
    	Intent shareChooser = null;
    	if (shareEnabled) {
    		Intent shareIntent = createShareIntent(currentIndex);
    		if (shareIntent != null) {
    			shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
    		}
    	}

    	return shareChooser;
    }

    /**
     * Maps a page index to its asset path, for example an entry "a.jpg" gives the gallery folder
     * path plus "/a.jpg". The empty string means there is no photo: the index is out of range or
     * the entry is blank, and callers test for it. The same folder prefix is built in the
     * adapter's getItem, so the two must stay in sync.
     */
    private String getPhotoPath(int currentIndex) {
		String assetUrl = "";
		String filename = null;
		String[] photoFiles = getResources().getStringArray(R.array.Gallery217522_photo_files);
		if (currentIndex >= 0 && currentIndex < photoFiles.length) {
			filename = photoFiles[currentIndex];
			if (!filename.isEmpty()) {
				assetUrl = "Gallery217522/gallery_1033331_891391_217522/" + filename;
			}
		}
		return assetUrl;
    }

    private void setWallpaper(int currentIndex){
    	if (wallpaperEnabled) {
			// The direct stream path is used only before Gingerbread and only when WallpaperHelper
			// reports no ATTACH_DATA support. All other cases go through the saved copy and a
			// chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData()) {
				// Set the wallpaper directly from the asset stream
				String assetUrl = getPhotoPath(currentIndex);

				if ("" != assetUrl) {
					try {
						// Set before setStream so that the WALLPAPER_CHANGED receiver shows its
						// toast; it is reset on failure so a later change does not toast.
						wallpaperPending = true;
						InputStream wallpaperStream = getResources().getAssets().open(assetUrl);
						android.app.WallpaperManager myWallpaperManager
								= android.app.WallpaperManager.getInstance(this);
						myWallpaperManager.setStream(wallpaperStream);
						wallpaperStream.close();
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (wallpaperEnabled) {
            	String assetUrl = getPhotoPath(currentIndex);
            	if ("" != assetUrl) {
            		// wallpaperEnabled is true here, so the copy is saved under the "wallpaper"
            		// base name.
            		Uri photoUri = this.saveImageToPictures(currentIndex, wallpaperEnabled);

            		String path = photoUri.getPath();
            		File file = new File(path);

            		String absolutePath = file.getAbsolutePath();

		           	String[] projection = {
		                 MediaStore.Images.Media._ID
		            };

	            	// Match on the file path
	            	String selection = MediaStore.Images.Media.DATA + "=? ";
	            	String[] selectionArgs = new String[] {
	                 	absolutePath
	            	};

	            	// Query for the ID of the media matching the file path
	            	Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	            	ContentResolver contentResolver = getContentResolver();
	            	Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
	            	Uri contentUri = null;
            	
		           	// A match gives a content Uri built from the row id, for example id 42 becomes
		           	// EXTERNAL_CONTENT_URI followed by "/42".
		           	if (c != null && c.moveToFirst()) {
		               // We found the ID
		        		int idIndex = c.getColumnIndex(MediaStore.Images.Media._ID);
		        		int id = c.getInt(idIndex);
		        		contentUri = Uri.withAppendedPath(
		                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		           	} else if (file.exists()) {
		               // The photo is not in the system database's content provider. Add this
		               // to ensure it is properly indexed
		               ContentValues values = new ContentValues();
		               values.put(MediaStore.Images.Media.DATA, absolutePath);
		               contentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		           	}
		           	if (c != null) {
		           		c.close();
		           	}
		           	
		           	// When neither a row was found nor the file exists, no chooser opens and no
		           	// message is shown.
		           	if (contentUri != null) {	

		            	Intent setWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
		            	setWallpaper.setDataAndType(contentUri, "image/*");

		            	// Some receivers read the type from this extra rather than from the intent
		            	// type, so it is sent both ways.
		            	setWallpaper.putExtra("mimeType", "image/*");

		            	// Allow the receiving app to read and write the URI
		            	setWallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						Intent chooserIntent = Intent.createChooser(setWallpaper, getString(R.string.set_as_chooser_title));

						// NEW_TASK lets the chooser and the chosen editor run in their own task.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            	
	            		getActivityTitleForAnalytics();

						try {
							startActivity(chooserIntent);
						}catch (ActivityNotFoundException ignored){
							// Without any app for ATTACH_DATA, a helper-provided fallback comes
							// first. Only when there is none is the asset streamed straight to
							// WallpaperManager, and the pending flag then lets the receiver
							// confirm success.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
							} else {

								// No app can handle the chooser, set the wallpaper directly
								try {
									if (assetUrl != "") {
										try {
											wallpaperPending = true;
											InputStream wallpaperStream = getResources().getAssets().open(assetUrl);
											android.app.WallpaperManager myWallpaperManager
													= android.app.WallpaperManager.getInstance(this);
											myWallpaperManager.setStream(wallpaperStream);
											wallpaperStream.close();
											getActivityTitleForAnalytics();
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
													.show();
										}
									}
								} catch (NullPointerException e) {
									// Ignored
								}
							}

						}
					}

	            }
	    	}
        }
    }

	// instance methods
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery217522_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
		// Group ids carry the meaning here (1 means wallpaper, 3 means share) and must match the
		// switch in onContextItemSelected; every item uses id 0.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
		int currentIndex = pager.getCurrentItem();
    	if (currentIndex == GridView.INVALID_POSITION) {
    		return super.onContextItemSelected(menuItem);
    	}
    	
    	// The dispatch uses the group id because all items share id 0. Group 2 is consumed without
    	// any action.
    	switch (menuItem.getGroupId()) {
	    	case 3:
	    		if (shareEnabled) {
		            Intent shareIntent = createShareChooser(currentIndex);
		            if (shareIntent != null) {
		               	this.startActivity(shareIntent);
		        	}
	    		}
	        	break;
	        case 1:
	        	if (wallpaperEnabled) {
					checkPermissionAndSetWallpaper();
	        	}
	        	break;
	        case 2:
	            break;
	        default:
	            return super.onContextItemSelected(menuItem);
    	}
        return true;
    }

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

		/**
		 * Replaces the two unpinned detail styles with their pinned counterparts; every other
		 * style from the superclass is returned unchanged.
		 */
		@Override
		protected int getDetailOverridesResId() {
			// Use the pinned variants of the default detail overrides
			int defaultResId = super.getDetailOverridesResId();

			switch (defaultResId) {
			case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
				return R.style.DetailOverrides_PinnedWithBackgroundImage;

			case R.style.DetailOverrides_UnpinnedNoImage:
				return R.style.DetailOverrides_PinnedNoImage;

			default:
				return defaultResId;
			}
		}

		/**
		 * captionsVisible is restored before the adapter exists, because getItem reads it when it
		 * builds each fragment. The receiver is registered here, and onDestroy unregisters it.
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);


			setToolbarTitle(R.string.Gallery217522_activity_title);


			// Restore custom state
			captionsVisible = (savedInstanceState != null)
	            ? savedInstanceState.getBoolean("CaptionState", true) :
                captionsEnabledByDefault;

	        imageCache = ImageCache.getInstance(this);

	        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	        this.registerReceiver(wallpaperChangedReceiver, filter);

	        adapter = new Gallery217522_Content.PhotoPagerAdapter(getSupportFragmentManager());
	        pager = (PhotoViewPager) findViewById(R.id.pager);

	        // Add a margin between the pages

			int pixelOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());

	        pager.setPageMargin(pixelOffset);

	        pager.setAdapter(adapter);
	        pager.setOnPageChangeListener(this);

			// Open at the position passed in the launching intent
			if (restorePositionOnCreate) {
				Bundle extras = getIntent().getExtras();
				int index = -1;
				if (extras != null) {
					index = extras.getInt("index_position", -1);
				}
				if (index != -1) {
					pager.setCurrentItem(index, false);
				}
			}

			LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
			AdLoader.loadAd(this, adContainer, AdPlacements.CONTENT);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			// Pairs with the registerReceiver call in onCreate; registering without this would
			// leak the receiver.
			this.unregisterReceiver(wallpaperChangedReceiver);
		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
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
	    public void onSaveInstanceState(Bundle outState) {

	    	super.onSaveInstanceState(outState);

	    	if (outState != null) {

	    		// Uses the same "CaptionState" key that onCreate and onRestoreInstanceState read,
	    		// where a missing value defaults to true.
	    		outState.putBoolean("CaptionState", captionsVisible);
	    	}
	    }

	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {

	    	if (savedInstanceState != null) {

	    		captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
	    	}

	    	super.onRestoreInstanceState(savedInstanceState);
	    }

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Only code 2, used by checkPermissionAndSetWallpaper, is handled here; other codes go
			// to the superclass.
			if (requestCode != 2) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}
			// An empty result, which means the request was cancelled, or a denial leaves the
			// wallpaper unchanged.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setWallpaper(pager.getCurrentItem());
			}
		}

		@Override
		protected void setContentView() {
			setContentView(R.layout.photo_main);
		}

		// menu handling
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();

	        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

			if (menu != null) {
				// The set-as-wallpaper item only exists while wallpaper is enabled, which is why
				// onOptionsItemSelected does not check the flag again.
				if (!captionsEnabledByDefault) {
					menu.removeItem(R.id.captions);
				}

				if (!wallpaperEnabled) {
					menu.removeItem(R.id.set_as_wallpaper);
				}
			}

	        if (shareEnabled) {
	        	// Share is added in code rather than inflated from the menu resource, always shown
	        	// as an action button.
	        	MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
	    		if (item != null) {
	        		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        		item.setIcon(R.drawable.ic_share_black_24dp);
	        	}
	        }
	        return super.onCreateOptionsMenu(menu);
		}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Loads into the same container and placement as onCreate does.
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adContainer, AdPlacements.CONTENT);
	}

	@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) {
	        case R.id.share:
	        	int currentIndex;
	        	Intent shareIntent;

	        	currentIndex = pager.getCurrentItem();
	            shareIntent = createShareChooser(currentIndex);

	        	if (shareIntent != null) {
	        		startActivity(shareIntent);
	        	}

		        return true;

	        case R.id.set_as_wallpaper:

				checkPermissionAndSetWallpaper();

				return true;

	        case R.id.captions:


	            // The current page animates its change. Other live fragments change without
	            // animation through their weak references. Pages that are not alive get the new
	            // value when getItem creates them.
	            captionsVisible = !captionsVisible;
	            currentIndex = pager.getCurrentItem();
	            updateFragmentAt(currentIndex, captionsVisible, true);
	            
	            // Adjust visibility for the other items that are currently represented by fragments		
	            for (int i = 0; i < adapter.getCount(); i++) {		
	            	WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
	            	PhotoViewerFragment currentFragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
	            	if ((i != currentIndex) && (currentFragment != null)) { 		
	            		currentFragment.setCaptionsVisible(captionsVisible, false);
	            	}
	            }

	            return true;

	        default:
	        	break;
	    	}

	    	return super.onOptionsItemSelected(item);
		}

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float offset, int offsetPixels) {
        // During a swipe both page i and page i + 1 are partly visible, so both get the current
        // caption state. On the last page i + 1 is out of range and is ignored.
        updateFragmentAt(i, captionsVisible, false);
        updateFragmentAt(i + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int i) {
        pager.currentView = null;
        updateFragmentAt(i, captionsVisible, false);
    }

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
    /**
     * Keeps weak references keyed by position, so the activity can reach live page fragments
     * without keeping alive those that the state adapter has destroyed.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    	Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    	
    	public PhotoPagerAdapter(FragmentManager fm) {
    		super(fm);
    	}
    	
    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object)
    	{
    	    super.destroyItem(container, position, object);
    	    // Clearing the reference makes a later lookup for this position yield null instead of
    	    // a destroyed fragment.
    	    WeakReference<Fragment> existingRef = fragmentRefs.get(position);
    	    if (existingRef != null) {
    	    	existingRef.clear();
    	    }
    	}

    	@Override
        public int getCount() {
            // The count is the length of the photo_files array. The titles and captions arrays are
            // indexed by the same position in getItem, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery217522_photo_files).length;
        }

		@Override
        public Fragment getItem(int position) {
			PhotoViewerFragment fragment = null;
			Resources resources = getResources();
			
			if (resources != null) {
		        String photoFiles[] =  resources.getStringArray(R.array.Gallery217522_photo_files);
		        String photoTitles[] = resources.getStringArray(R.array.Gallery217522_photo_titles);
		        String photoCaptions[] = resources.getStringArray(R.array.Gallery217522_photo_captions);
		        if (photoFiles != null && photoTitles != null && photoCaptions != null) {
			        fragment = PhotoViewerFragment.newInstance(
			        	"Gallery217522/gallery_1033331_891391_217522/" + photoFiles[position],
			        	photoTitles[position],
			        	photoCaptions[position],
			        	captionsVisible,
			        	imageCache);
				}
			}
	        return fragment;
        }
    	
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		    Object object = super.instantiateItem(container, position);
		    if (object != null) {
		    	PhotoViewerFragment fragment = (PhotoViewerFragment)object;
			    // Clears any older reference for this position before the new one replaces it in
			    // the map.
			    WeakReference<Fragment> existingRef = fragmentRefs.get(position);
			    if (existingRef != null) {
			    	existingRef.clear();
			    }
		        
		        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
		    }
		    return object;
		}    	
    }
}
