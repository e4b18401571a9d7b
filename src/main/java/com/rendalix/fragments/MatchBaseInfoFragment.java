/*
 * Shows the header of one match, with team logos, score, names and a status line. For matches with
 * a translation it also shows a tab host with a statistics tab and an events tab. The match comes
 * from the hosting activity in onAttach, and the activity must implement BaseInfoFragmentListener;
 * the views are filled in onViewCreated. The update button asks the activity to refresh the
 * selected tab and starts a background MatchUpdater that reads the match again by its start time
 * and id. A non-null result replaces mMatch and refills the views, and onStop asks every started
 * updater to cancel.
 */
package com.rendalix.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendalix.R;
import com.rendalix.core.RssReader;
import com.rendalix.models.matches.ComingMatch;
import com.rendalix.models.matches.FinishedMatch;
import com.rendalix.models.matches.GoingMatch;
import com.rendalix.models.matches.Match;
import com.rendalix.utils.DateUtils;
import com.rendalix.utils.FormatUtils;
import com.rendalix.utils.ImageLoaderUtils;
import com.rendalix.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MatchBaseInfoFragment extends SherlockFragment {

    /**
     * The match on screen, set from the activity in onAttach and replaced by each successful
     * update; the view setup and the button both handle null.
     */
    private Match mMatch;
    private BaseInfoFragmentListener mInfoFragmentListener;
    /**
     * Index of the current tab, kept up to date by the tab-change listener; it starts at the
     * statistics tab.
     */
    private int selectedTabIndex = 0;
    /**
     * These indexes must follow the order in which setupTabs adds the tabs: statistics first, then
     * events.
     */
    private final int STATISTICS_TAB_INDEX = 0;
    private final int TRANSLATION_TAB_INDEX = 1;

    public interface BaseInfoFragmentListener {
        Match getData();

        void updateStatistics();

        void updateTranslation();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mInfoFragmentListener = (BaseInfoFragmentListener) activity;
        // The match is read here, before any view exists, so onViewCreated can fill the views with
        // it.
        mMatch = mInfoFragmentListener.getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_base_info, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners and tabs are set up even without a match; only the filling needs one.
        setupListeners(view);
        setupTabs(view);
        if (mMatch != null) {
            fillUi(mMatch, view);
        }
    }

    private class MatchUpdater extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... voids) {
            Match match = null;
            // Skips the network read when the task was already cancelled, for example by onStop,
            // and returns null.
            if (!isCancelled()) {
                RssReader reader = RssReader.getInstance();
                // The match is looked up by the id and start time of the match shown now.
                long id = mMatch.getId();
                Calendar startTime = mMatch.getStartTime();
                match = reader.readMatch(startTime, id);
            }
            return match;
        }

        @Override
        protected void onPostExecute(Object o) {
            Match match = (Match) o;
            // keep the previous match when the update failed
            if (match != null) {
                mMatch = match;
                fillUi(mMatch, getView());
            }
        }
    }

    private void setupTabs(View view) {
        final FragmentTabHost tabHost = (FragmentTabHost) view.findViewById(R.id.tab_host);
        // Child tab fragments go into R.id.tab_content and are managed by the activity's support
        // fragment manager.
        tabHost.setup(getActivity(), getActivity().getSupportFragmentManager(), R.id.tab_content);

        // The order of these calls fixes the indexes: statistics is 0, events is 1.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.statistics)),
                MatchStatisticsFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.translation)),
                EventsListFragment.class, null);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // getCurrentTab gives the position, for example 1 after switching to the events
                // tab; the update button uses it to choose which refresh to call.
                selectedTabIndex = tabHost.getCurrentTab();
            }
        });

        // Tabs only apply to matches with a translation; otherwise, or with no match, the whole
        // tab host is hidden.
        if (mMatch == null || !mMatch.isTranslation()) {
            tabHost.setVisibility(View.GONE);
        }
    }

    private void setupListeners(View view) {
        ImageButton imageBtn = (ImageButton) view.findViewById(R.id.button_update);
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a match there is nothing to refresh.
                if (mMatch == null)
                    return;
                // For a translation match the activity refreshes the selected tab's data; the
                // header itself is refreshed by updateMatch in either case.
                if (mMatch.isTranslation()) {
                    if (selectedTabIndex == STATISTICS_TAB_INDEX) {
                        mInfoFragmentListener.updateStatistics();
                    } else if (selectedTabIndex == TRANSLATION_TAB_INDEX) {
                        mInfoFragmentListener.updateTranslation();
                    }
                }
                updateMatch();
            }
        });
    }

    /**
     * Every started updater is kept here so onStop can cancel it.
     */
    private ArrayList<MatchUpdater> updateTasks = new ArrayList<MatchUpdater>();

    @Override
    public void onStop() {
        super.onStop();
        for (MatchUpdater matchUpdater : updateTasks) {
            // cancel(false) does not interrupt a read already running; it marks the task so
            // AsyncTask calls onCancelled instead of onPostExecute.
            matchUpdater.cancel(false);
        }
    }

    /**
     * Refreshes all four header parts from the given match; mainView must be this fragment's own
     * view.
     */
    private void fillUi(Match match, View mainView) {
        fillLogos(match, mainView);
        fillScore(match, mainView);
        fillNames(match, mainView);
        fillCurrentMinute(match, mainView);
    }

    private void fillCurrentMinute(Match match, View mainView) {
        TextView status = (TextView) mainView.findViewById(R.id.text_last_event_minute);
        // The status depends on the match type. A going match with a translation shows its last
        // update minute, and one without shows no_info. A finished match shows the ft string, and
        // a coming match shows its formatted start time.
        if (match instanceof GoingMatch) {
            GoingMatch goingMatch = (GoingMatch) match;
            if (match.isTranslation()) {
                status.setText(FormatUtils.formatFullLastMinute(getActivity(), goingMatch.getLastUpdate()));
            } else {
                status.setText(R.string.no_info);
            }
        } else if (match instanceof FinishedMatch) {
            status.setText(R.string.ft);
        } else if (match instanceof ComingMatch) {
            String beginTime = FormatUtils.formatStartTime(getActivity(), DateUtils.getFormattedTime(match.getStartTime()));
            status.setText(beginTime);
        }
    }

    private void fillNames(Match match, View mainView) {
        TextView firstCommandName = (TextView) mainView.findViewById(R.id.text_first_command_name);
        TextView secondCommandName = (TextView) mainView.findViewById(R.id.text_second_command_name);
        firstCommandName.setText(match.getFirstCommand().getName());
        secondCommandName.setText(match.getSecondCommand().getName());
    }

    private void fillScore(Match match, View mainView) {
        TextView score = (TextView) mainView.findViewById(R.id.text_score);
        int firstScore = match.getFirstCommand().getScore();
        int secondScore = match.getSecondCommand().getScore();
        score.setText(FormatUtils.formatScore(firstScore, secondScore));
    }

    private void fillLogos(Match match, View mainView) {
        ImageView firstCommandLogo = (ImageView) mainView.findViewById(R.id.image_first_command_logo);
        ImageView secondCommandLogo = (ImageView) mainView.findViewById(R.id.image_second_command_logo);
        // A loader for 20 by 20 images is built on each fill, and both logos load asynchronously
        // from their URIs.
        ImageLoader imageLoader = ImageLoaderUtils.buildImageLoader(getActivity(), 20, 20);
        DisplayImageOptions options = ImageLoaderUtils.getOptions();
        imageLoader.displayImage(match.getFirstCommand().getLogoUri(), firstCommandLogo, options);
        imageLoader.displayImage(match.getSecondCommand().getLogoUri(), secondCommandLogo, options);
    }

    private void updateMatch() {
        // When offline, a click starts no header update and shows no message.
        if (NetworkUtils.isOnline(getActivity())) {
            MatchUpdater matchUpdater = new MatchUpdater();
            matchUpdater.execute();
            updateTasks.add(matchUpdater);
        }
    }
}
