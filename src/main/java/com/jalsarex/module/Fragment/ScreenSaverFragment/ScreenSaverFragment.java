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
 * One screen saver page showing a single image. The URL is held in a plain field rather than the
 * arguments bundle, so it must be set before onCreateView runs.
 */
public class ScreenSaverFragment extends Fragment {
    private int imageId;
    private String url;
    private View view;

    public ScreenSaverFragment() {

    }

    public void setImageId(int id) {
        this.imageId = id;
    }

    public void setImageUrl(String url){
        this.url = url;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // The display size caps the image. With adjustViewBounds and FIT_CENTER it keeps its
        // aspect ratio, e.g. a 2000x1000 image on a 1080x1920 screen shows at 1080x540.
        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        view = inflater.inflate(R.layout.screen_saver_fragment, container, false);
        ImageView adView = (ImageView) view.findViewById(R.id.fragment_ad_image);
        adView.setImageUrl(this.url);
        adView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        adView.setAdjustViewBounds(true);
        adView.setMaxWidth(width);
        adView.setMaxHeight(height);
        return view;
    }
}
