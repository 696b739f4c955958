package com.Selbenor.Wallpaper.HD.Background;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of every screen: theme, content view, action bar, Up navigation and the analytics record.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    private static final String TAG = "AndromoActivity";

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** False lets the base apply the app's window colour; true leaves it to the screen. */
    protected abstract boolean getHandleCustomWindowColor();

    /** Class names of the screens Up may return to, the first one that exists winning. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** The style a detail screen lays over the theme. The app has no background image. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Called by the ad service once it is ready; screens load their banner again here. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        if (!getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawableResource(R.color.window_background);
        }
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
        // There is no analytics service; the screen view is recorded in the log.
        Log.i(TAG, getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
    }

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = NavigationHelper.findParent(this);
            if (parent != null) {
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen's parent exists.
     */
    public static class NavigationHelper {

        /** The first class the activity names as parent that loads and is not the activity's own. */
        static Class<?> findParent(AndromoActivity activity) {
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    Class<?> parent = Class.forName(className);
                    if (parent != activity.getClass()) {
                        return parent;
                    }
                } catch (ClassNotFoundException e) {
                    // Try the next name.
                }
            }
            return null;
        }

        public boolean isParentReachable(AndromoActivity activity, String style) {
            return findParent(activity) != null;
        }
    }
}
