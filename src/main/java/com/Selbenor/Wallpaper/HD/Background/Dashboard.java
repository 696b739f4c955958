/*
 * Lists the four galleries by their string-resource titles in a plain ListView and starts the
 * matching gallery screen when a row is tapped. The base class's onCreate calls setContentView(),
 * which builds the list, so the list exists by the time the adapter is set. The screen names no
 * parent, so it shows no Up arrow.
 */
package com.Selbenor.Wallpaper.HD.Background;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the galleries by title and opens the chosen one.
 */
public class Dashboard extends AndromoActivity implements AdapterView.OnItemClickListener {

    /**
     * Parallel to GALLERY_TITLES: row i shows title i and opens class i, so both arrays must keep
     * the same length and order.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery217516.class, Gallery217519.class, Gallery217520.class, Gallery217522.class};

    private static final int[] GALLERY_TITLES = {
            R.string.Gallery217516_activity_title, R.string.Gallery217519_activity_title,
            R.string.Gallery217520_activity_title, R.string.Gallery217522_activity_title};

    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: it calls setContentView() below, which creates list; without it list
        // would still be null here.
        super.onCreate(savedInstanceState);
        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes GALLERIES directly, e.g. tapping row 2 opens Gallery217520.
        startActivity(new Intent(this, GALLERIES[position]));
    }

    @Override
    protected void setContentView() {
        list = new ListView(this);
        setContentView(list);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
