/*
 * Builds one viewer page from its arguments: it inflates the page layout, fills in title and
 * caption, and shows the photo either at once from ImageCache or later through an
 * ImageLoadCallback tied to the view's tag. The captions choice lives in the fragment's arguments,
 * which setCaptionsVisible updates even while no view exists, so a rebuilt page shows it as last
 * set.
 */
package com.Selbenor.Wallpaper.HD.Background;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    private ImageCache imageCache;

    private View captionPanel;

    /**
     * Only the strings and the flag go into the arguments Bundle; the cache sits in a field that a
     * rebuilt fragment lacks, hence the fallback in onCreateView.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Applies the stored choice without a fade, since the page is only being built.
        setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

        // A page restored by the pager is rebuilt without the cache it was handed.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ARG_ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag is set before the lookup so that a load finishing later can check that the view
        // still wants this photo. On a cache hit the drawable is set at once and the tag is
        // cleared, as the callback does after it sets a photo.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.getDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }

        // A long press on the photo opens the viewer's context menu.
        getActivity().registerForContextMenu(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the panel gone, setCaptionsVisible only records the choice for the next view.
        captionPanel = null;
    }

    /** Shows or hides the title and caption, fading when animate is true. */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel == null) {
            return;
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (animate) {
            // Fades from 0 to 1 when showing and from 1 to 0 when hiding, over the platform's
            // short animation time.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionPanel.startAnimation(fade);
        }
    }
}
