/*
 * Supplies pages to the terminal pager: it creates a ProductListView and hands it the
 * TerminalActivity. getCount reports a single page, so the pager only asks for position 0.
 */
package com.jalsarex.module.Fragment.TerminalFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalsarex.papay.TerminalActivity;

public class TerminalFragmentPagerAdapter extends FragmentStatePagerAdapter {

    TerminalActivity activity;

    public TerminalFragmentPagerAdapter(FragmentManager fm, TerminalActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // Positions 0 and 1 both show the product list.
        switch (position) {
            case 0:
            case 1:
                fragment = new ProductListView();
                break;
        }

        ((TerminalFragment) fragment).setActivity(activity);

        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
