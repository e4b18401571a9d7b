/*
 * Tab listener that supplies a new MatchesMenuFragment, under the tag "matches_menu", for the
 * shared TabListener logic to add, show and hide.
 */
package com.rendalix.listeners;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rendalix.fragments.MatchesMenuFragment;

public class MatchesTabListener extends TabListener {
    /**
     * Tag under which the fragment is registered, letting a recreated activity find the existing
     * instance.
     */
    private static final String TAG = "matches_menu";

    public MatchesTabListener(SherlockFragmentActivity activity) {
        super(TAG, activity);
    }

    @Override
    protected Fragment getFragment() {
        // Called only when no fragment with this tag was found, so each call builds a fresh
        // instance.
        return new MatchesMenuFragment();
    }
}
