/*
 * Builds one gallery page from its arguments. onCreateView inflates the layout, fills in the title
 * and caption, sets the caption panel's starting state without animation, and asks the ImageLoader
 * for the photo. The loader may hand back a drawable at once; otherwise the callback sets the
 * image when it arrives. Caption visibility is written back into the arguments on every change so
 * that a rebuilt view shows the same state, while the panel reference exists only between
 * onCreateView and onDestroyView.
 */
package com.mivorio.dev385961.app736336;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the gallery: the photo at an asset path, with its title and caption in a sliding
 * panel at the bottom. A long press on the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Argument keys. The arguments Bundle outlives the view and is restored with a fragment the
     * system recreates, unlike plain fields.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Handed over by the gallery so its pages share one cache. A loader cannot be saved with the
     * fragment, so a recreated fragment makes its own.
     */
    private ImageLoader imageLoader;
    private SlidingPanel captionPanel;

    /** The loader is kept on the instance; everything else goes into the arguments. */
    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionsVisible, ImageLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Set only on this instance and never saved, so a fragment the system recreates starts
        // with null here; onCreateView covers that case.
        fragment.imageLoader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);

        final ImageView photoView = (ImageView) view.findViewById(R.id.photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = (SlidingPanel) view.findViewById(R.id.caption_panel);
        // false: the starting state is applied at once, without sliding.
        captionPanel.setPanelShown(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

        // The gallery builds its context menu (wallpaper, share) for a long press on the photo.
        registerForContextMenu(photoView);

        // Only a recreated fragment, or one given a null loader, gets here, and it then uses a
        // cache of its own instead of the gallery's shared one.
        if (imageLoader == null) {
            imageLoader = ImageLoader.create(getActivity());
        }
        // The path comes from the arguments, so a recreated fragment loads the same photo.
        BitmapDrawable cached = imageLoader.load(args.getString(ARG_PATH), new ImageLoader.Callback() {
            @Override
            public void onLoaded(BitmapDrawable drawable) {
                photoView.setImageDrawable(drawable);
            }
        });
        // Setting the returned drawable straight away shows a cached photo without waiting for the
        // callback.
        if (cached != null) {
            photoView.setImageDrawable(cached);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a later setCaptionsVisible, made while no view exists, only updates the
        // arguments.
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption, sliding only when the user asked for the change. The
     * flag is kept in the arguments so that a page rebuilt later shows the same state.
     */
    public void setCaptionsVisible(boolean visible, boolean fromUserAction) {
        // The arguments are updated first, so the state is kept even when no view exists to show
        // it.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel != null) {
            captionPanel.setPanelShown(visible, fromUserAction);
        }
    }
}
