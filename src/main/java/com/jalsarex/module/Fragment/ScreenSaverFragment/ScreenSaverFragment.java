/*
 * Displays one remote image, scaled to fit within the device's display size. setImageUrl stores
 * the URL, and onCreateView reads it back from the arguments, so the URL must be set before the
 * view is created.
 */
package com.jalsarex.module.Fragment.ScreenSaverFragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.jalsarex.module.View.ImageView;

import nz.co.telsanix.R;

/**
 * One screen saver page showing a single image. The URL is also kept in the arguments bundle, so
 * a page the system recreates still has it.
 */
public class ScreenSaverFragment extends Fragment {
    private int imageId;
    private String url;
    private View view;

    /**
     * Android recreates fragments through this empty public constructor, so it must stay.
     */
    public ScreenSaverFragment() {

    }

    public void setImageId(int id) {
        this.imageId = id;
    }

    public void setImageUrl(String url){
        this.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        // This replaces any earlier arguments bundle. It has to be called before the fragment is
        // added and its state saved.
        this.setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // With no arguments, the field keeps whatever value it already had.
        if (bundle != null) this.url = bundle.getString("url");
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // The display size in pixels becomes the upper bound for the image view.
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        view = inflater.inflate(R.layout.screen_saver_fragment, container, false);
        ImageView adView = (ImageView) view.findViewById(R.id.fragment_ad_image);
        adView.setImageUrl(this.url);
        // FIT_CENTER with adjusted bounds keeps the aspect ratio within those caps: a 2000x1000
        // image on a 1080x1920 display shows at 1080x540.
        adView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        adView.setAdjustViewBounds(true);
        adView.setMaxWidth(width);
        adView.setMaxHeight(height);
        return view;
    }
}
