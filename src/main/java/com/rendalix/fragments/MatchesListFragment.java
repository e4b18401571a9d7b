/*
 * Passes clicks on list rows to the hosting activity as the Match at that position. The activity
 * must implement MatchClickListener, which the cast in onAttach checks.
 */
package com.rendalix.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.rendalix.models.matches.Match;

public class MatchesListFragment extends SherlockListFragment {

    private MatchClickListener mClickListener;

    public interface MatchClickListener {
        void onMatchSelected(Match match);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mClickListener = (MatchClickListener) activity;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list adapter's items must be Match objects for this cast to work.
        Match match = (Match) l.getItemAtPosition(position);
        mClickListener.onMatchSelected(match);
    }

}
