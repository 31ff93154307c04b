/*
 * Shows one zoomable image page: the image source comes from the fragment arguments, is read in
 * onCreate, and is loaded into a PhotoView when the view is built, while a tap on the photo sends
 * a "HIDE_MINE" event.
 */
package com.pelvevex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ViewUtils;

public class ImagePageFragment extends Fragment {

    private int mPage;
    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String ARG_PATH = "ARG_PATH";
    private String mPath = "";

    // the system makes the fragment again with this one after a restart; the arguments keep page and path
    public ImagePageFragment() {
        super();
    }

    /**
     * Stores page and path in the argument bundle rather than only in fields, so onCreate can read
     * them the same way whichever constructor built the fragment.
     */
    public ImagePageFragment(int page, String path) {
        super();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_PATH, path);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set; with none, getArguments() returns null and this line throws.
        mPage = getArguments().getInt(ARG_PAGE);
        mPath = getArguments().getString(ARG_PATH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resView = inflater.inflate(R.layout.activity_image, container, false);
        PhotoView imgMain = resView.findViewById(R.id.imgMain);
        // Lets the user pinch-zoom up to four times the fitted size.
        imgMain.setMaximumScale(4);
        // The load is skipped when the fragment is not attached to a context, leaving the view
        // empty.
        if (getContext() != null) {
            ViewUtils.loadURL(GlobalUtils.optionSongFullImage, mPath, imgMain);
        }
        imgMain.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                InterfaceUtils.sendEvent(new String[]{"HIDE_MINE"});
            }
        });
        return resView;
    }
}
