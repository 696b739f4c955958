/*
 * Requests the write-storage permission when the rationale dialog's positive button is pressed;
 * cancel or any other button does nothing, so the pending wallpaper is not applied.
 */
package com.Selbenor.Wallpaper.HD.Background;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * A dialog response listener for handling the show dialog response while manually requesting permissions.
 */
final class PermissionRationaleListener implements DialogInterface.OnClickListener {

	final Gallery217520 activity;

	PermissionRationaleListener(final Gallery217520 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The activity sets this request code to 2 before showing the dialog, which its
			// permission-result handler matches to apply the pending wallpaper.
			ActivityCompat.requestPermissions(activity,
					new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, this.activity.permissionRequestCode);
			break;
		default:
			break;
		}
	}
}
