/*
 * Renders match statistics as a vertical stack of child fragments inside R.id.layout_container.
 * The sections are paired event rows, a players title with paired player rows, paired substitution
 * rows, and a reserve title with paired reserve rows. setData stores the statistics and show draws
 * them, using one fragment transaction that first removes the old children and then adds the new
 * ones. Each paired row puts the first team's entry at index i on the left and the second team's
 * on the right, so the longer list sets the row count. show does nothing while paused, detached or
 * without data, and onResume redraws after any pause.
 */
package com.rendalix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendalix.R;
import com.rendalix.models.statistics.MatchStatistics;
import com.rendalix.models.statistics.Player;
import com.rendalix.models.statistics.PlayerEvent;
import com.rendalix.models.statistics.Substitution;

import java.util.ArrayList;
import java.util.List;

public class MatchStatisticsFragment extends SherlockFragment {

    /**
     * Data for the next show call; null until setData is called.
     */
    private MatchStatistics matchStatistics;
    /**
     * Turns false at the first pause, so only a resume that follows a pause redraws.
     */
    private boolean mIsFirstShowing = true;
    /**
     * The root view, which show uses to find the row container.
     */
    private View view;
    /**
     * True between onPause and onResume; show does nothing in that window.
     */
    private boolean mPaused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_match_statistics, container, false);
        return view;
    }

    /**
     * Only stores the data; nothing is drawn until show is called.
     */
    public void setData(MatchStatistics ms) {
        this.matchStatistics = ms;
    }

    public void show() {
        FragmentActivity activity = getActivity();
        if (activity == null || matchStatistics == null || mPaused) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();

        // All removals and additions go into this one transaction, which is committed at the end.
        FragmentTransaction ft = fm.beginTransaction();

        LinearLayout layoutContainer = (LinearLayout) view.findViewById(R.id.layout_container);
        // Clears the old rows, views and fragments, so a repeated show() does not duplicate them.
        // They go from the last back, since the new rows take the freed slots last freed first and
        // are drawn in slot order.
        layoutContainer.removeAllViews();
        // Only fragments placed in the row container are removed; getFragments may return null,
        // which is handled below.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null)
            for (int i = fragments.size() - 1; i >= 0; i--)
                if (fragments.get(i) != null && fragments.get(i).getId() == R.id.layout_container)
                    ft.remove(fragments.get(i));


        // The order of these calls sets the on-screen order of the sections.
        fillEvents(ft);

        fillMainPlayers(ft);

        fillSubstitutions(ft);

        fillReservePlayers(ft);

        // commit schedules the transaction, so the rows appear after show returns, not during it.
        ft.commit();
    }

    private void fillSubstitutions(FragmentTransaction ft) {
        List<Substitution> firstCommandSubstitutions = matchStatistics.getFirstCommandSubstitutions();
        List<Substitution> secondCommandSubstitutions = matchStatistics.getSecondCommandSubstitutions();
        // Example: 3 substitutions for the first team and 1 for the second give 3 rows, and rows 1
        // and 2 have only a left part.
        int max = Math.max(firstCommandSubstitutions.size(), secondCommandSubstitutions.size());
        for (int i = 0; i < max; i++) {
            SubstitutionFragment substitutionFragment = new SubstitutionFragment(getActivity());
            if (i < firstCommandSubstitutions.size()) {
                Substitution substitution = firstCommandSubstitutions.get(i);
                substitutionFragment.fillLeftPart(substitution);
            }
            if (i < secondCommandSubstitutions.size()) {
                Substitution substitution = secondCommandSubstitutions.get(i);
                substitutionFragment.fillRightPart(substitution);
            }
            ft.add(R.id.layout_container, substitutionFragment);
        }
    }

    private void fillEvents(FragmentTransaction ft) {
        List<PlayerEvent> firstCommandEvents = matchStatistics.getFirstCommandEvents();
        List<PlayerEvent> secondCommandEvents = matchStatistics.getSecondCommandEvents();
        int max = Math.max(firstCommandEvents.size(), secondCommandEvents.size());
        for (int i = 0; i < max; i++) {
            PlayersFragment playersFragment = new PlayersFragment(getActivity());
            if (i < firstCommandEvents.size()) {
                PlayerEvent firstEvent = firstCommandEvents.get(i);
                playersFragment.fillLeftPart(firstEvent);
            }
            if (i < secondCommandEvents.size()) {
                PlayerEvent secondEvent = secondCommandEvents.get(i);
                playersFragment.fillRightPart(secondEvent);
            }
            ft.add(R.id.layout_container, playersFragment);
        }
    }

    private void fillReservePlayers(FragmentTransaction ft) {
        // The reserve title is added even when both reserve lists are absent.
        TitleFragment titleFragment = new TitleFragment(getString(R.string.reserve));
        ft.add(R.id.layout_container, titleFragment);

        List<Player> firstCommandReserve = new ArrayList<Player>();
        // A null reserve list counts as empty, so a missing side leaves that half of each row
        // blank.
        if (matchStatistics.getFirstCommandReserve() != null) {
            firstCommandReserve = matchStatistics.getFirstCommandReserve();
        }
        List<Player> secondCommandReserve = new ArrayList<Player>();
        if (matchStatistics.getSecondCommandReserve() != null) {
            secondCommandReserve = matchStatistics.getSecondCommandReserve();
        }

        int max = Math.max(firstCommandReserve.size(), secondCommandReserve.size());
        for (int i = 0; i < max; i++) {
            PlayersFragment playersFragment = new PlayersFragment(getActivity());
            if (i < firstCommandReserve.size()) {
                Player firstReserve = firstCommandReserve.get(i);
                playersFragment.fillLeftPart(firstReserve);
            }
            if (i < secondCommandReserve.size()) {
                Player secondReserve = secondCommandReserve.get(i);
                playersFragment.fillRightPart(secondReserve);
            }
            ft.add(R.id.layout_container, playersFragment);
        }
    }

    private void fillMainPlayers(FragmentTransaction ft) {
        TitleFragment titleFragment = new TitleFragment(getString(R.string.players));
        ft.add(R.id.layout_container, titleFragment);

        List<Player> firstCommandPlayers = matchStatistics.getFirstCommandPlayers();
        List<Player> secondCommandPlayers = matchStatistics.getSecondCommandPlayers();
        // If either player list is null, no player rows are added and only the title above is
        // shown.
        if (firstCommandPlayers == null || secondCommandPlayers == null) {
            return;
        }

        int max = Math.max(firstCommandPlayers.size(), secondCommandPlayers.size());
        for (int i = 0; i < max; i++) {
            PlayersFragment playersFragment = new PlayersFragment(getActivity());
            if (i < firstCommandPlayers.size()) {
                Player firstPlayer = firstCommandPlayers.get(i);
                playersFragment.fillLeftPart(firstPlayer);
            }
            if (i < secondCommandPlayers.size()) {
                Player secondPlayer = secondCommandPlayers.get(i);
                playersFragment.fillRightPart(secondPlayer);
            }
            ft.add(R.id.layout_container, playersFragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the first showing as over, so later resumes redraw.
        mIsFirstShowing = false;
        mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        // Redraws on each resume after a pause, rebuilding all rows from the stored data.
        if (!mIsFirstShowing && !mPaused) {
            show();
        }
    }
}
