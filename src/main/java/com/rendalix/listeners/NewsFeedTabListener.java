/*
 * Tab listener for the events update fragment that, on construction, hides any already-registered
 * instance so it stays invisible until its tab is selected. Creating, showing and hiding on tab
 * changes come from TabListener.
 */
package com.rendalix.listeners;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rendalix.fragments.EventsUpdateFragment;

public class NewsFeedTabListener extends TabListener {
    private static final String TAG = "events_update";

    public NewsFeedTabListener(SherlockFragmentActivity activity) {
        super(TAG, activity);

        // Repeats the lookup done by the superclass so the constructor can act on a fragment the
        // fragment manager already holds.
        fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // A visible restored fragment is hidden in its own committed transaction, so a later
        // onTabSelected call's show is what reveals it.
        if (fragment != null && !fragment.isHidden()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.hide(fragment);
            ft.commit();
        }
    }

    @Override
    protected Fragment getFragment() {
        return new EventsUpdateFragment();
    }
}
