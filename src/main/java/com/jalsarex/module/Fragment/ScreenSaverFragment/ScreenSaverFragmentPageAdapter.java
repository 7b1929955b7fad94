/*
 * Feeds a pager with screen saver pages. It builds a new ScreenSaverFragment for each position
 * from the URL at that index of imageList. getCount returns the list size, so requested positions
 * stay in range.
 */
package com.jalsarex.module.Fragment.ScreenSaverFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalsarex.module.Debug;
import com.jalsarex.papay.ScreenSaverAtivity;

import java.util.ArrayList;
import java.util.List;

public class ScreenSaverFragmentPageAdapter extends FragmentStatePagerAdapter {

    ScreenSaverAtivity activity;
    List<String> imageList;

    public ScreenSaverFragmentPageAdapter(FragmentManager fm, ScreenSaverAtivity activity) {
        super(fm);
        this.activity = activity;
        imageList = new ArrayList<String>();

        List<String> urls = new ArrayList<>();

        // Any exception while copying is ignored, and the URLs added before it are kept.
        try {
            for (String url:urls) {
                imageList.add(url);
                Debug.log(url);
            }

        } catch (Exception ex) {

        }


    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter can destroy and recreate pages, so each call builds a fresh
        // fragment instead of caching one.
        Fragment fragment = new ScreenSaverFragment();
        ((ScreenSaverFragment)fragment).setImageUrl(imageList.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }
}
