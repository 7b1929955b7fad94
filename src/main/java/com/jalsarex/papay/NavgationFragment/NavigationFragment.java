/*
 * Base for the screens hosted by NavigationActivity: it gives subclasses the activity, a title
 * setter, keyboard helpers and a lang lookup, and display swaps the fragment into
 * fragment_container. onDestroy calls the onViewClose hook, which subclasses override to cancel or
 * release their own resources.
 */
package com.jalsarex.papay.NavgationFragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.jalsarex.papay.NavigationActivity;
import com.jalsarex.papay.R;

public class NavigationFragment extends Fragment {
    /**
     * Taken from the activity's static instance when the fragment is constructed, not from an
     * attach callback, so it is set even before the fragment is attached.
     */
    protected NavigationActivity activity = NavigationActivity.instance();

    protected void setTtitle(String t) {
        activity.title.setText(t);
    }

    public void hideSoftKeyboard(View rootView) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    public void showSoftKeyboard(View v) {
        InputMethodManager keyboad = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboad.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public void display() {
        activity
          .getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.fragment_container, this)
          .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onViewClose();
    }

    /**
     * Returns null unless a subclass names its page.
     */
    public String pageName() {
        return null;
    }

    public void onViewClose(){
    }

    protected String lang(String text) {
        return activity.lang(text);
    }

    public void onBackPressed(){

    };
}
