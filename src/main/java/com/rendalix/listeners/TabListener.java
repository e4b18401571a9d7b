package com.rendalix.listeners;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rendalix.R;
import com.rendalix.activities.MainActivity;

/**
 * Base ActionBar tab listener that keeps one fragment per tab, found by tag or built lazily
 * through getFragment, and toggles its visibility inside the transaction the action bar passes in.
 * Selecting adds or shows the fragment, and unselecting hides it. The fragment field is shared
 * with subclasses, which may adjust it in their constructors.
 */
public abstract class TabListener implements ActionBar.TabListener {
    protected Fragment fragment;
    private SherlockFragmentActivity mActivity;
    private String tag;

    public TabListener(String tag, SherlockFragmentActivity activity) {
        this.tag = tag;
        // Reuses a fragment the fragment manager already holds under this tag, so a recreated
        // activity does not add a second copy; null means none yet.
        fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        mActivity = activity;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Exact class comparison, so a subclass of MainActivity or any other activity adds or
        // shows nothing.
        if (mActivity.getClass() == MainActivity.class) {
            if (fragment == null) {
                fragment = getFragment();
                // Only the first selection adds; the stored reference makes later selections take
                // the show branch.
                ft.add(R.id.frame_menu, fragment, tag);
            } else {
                ft.show(fragment);
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Null when the tab was never selected in MainActivity, in which case there is nothing to
        // hide.
        if (fragment != null)
            ft.hide(fragment);
    }
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {    }

    /**
     * Factory for the tab's fragment, called only while the field is still null.
     */
    protected abstract Fragment getFragment();
}
