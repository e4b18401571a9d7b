/*
 * Gives an update button that downloads all match events on a background thread and hands the list
 * to the hosting activity. The activity must implement UpdateMenuListener. The feed is fetched on
 * its own only on first creation; after a restore the activity is told to show its update menu
 * instead. A flag in the saved state records that the first creation has happened. Hide and show
 * changes are passed on as menu hide and show calls. A download starts only when the network is
 * reported online; otherwise a short toast appears.
 */
package com.rendalix.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendalix.R;
import com.rendalix.core.RssReader;
import com.rendalix.models.translations.MatchEvent;
import com.rendalix.utils.NetworkUtils;

import java.util.List;

public class EventsUpdateFragment extends SherlockFragment {

    private static final String FIRST_CALL_TAG = "first_call_tag";
    private UpdateMenuListener eventListener;

    /**
     * Callbacks into the hosting activity: the downloaded event list, and whether its update menu
     * should be shown or hidden.
     */
    public interface UpdateMenuListener {
        void onFeedDownloaded(List<MatchEvent> events);

        void onUpdateMenuShow();

        void onUpdateMenuHide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_events_feed_update, container, false);
        setupUpdateButtonListener(v);
        // On a fresh start the feed loads at once. On a restore the listener is told to show the
        // menu instead; the listener was already set in onAttach, which runs before onCreateView.
        if (isFirstCreation(savedInstanceState)) {
            fillNewsFeed();
        } else {
            eventListener.onUpdateMenuShow();
        }
        return v;
    }

    private void setupUpdateButtonListener(View v) {
        ImageButton imageBtn = (ImageButton) v.findViewById(R.id.button_update);
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillNewsFeed();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement UpdateMenuListener, and
        // every later callback relies on this field being set here.
        eventListener = (UpdateMenuListener) activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            eventListener.onUpdateMenuHide();
        } else {
            eventListener.onUpdateMenuShow();
        }
    }

    private boolean isFirstCreation(Bundle savedInstanceState) {
        // No saved state means a first creation. Otherwise the saved flag is read, and getBoolean
        // returns false when the key is absent.
        boolean firstCall = true;
        if (savedInstanceState != null) {
            firstCall = savedInstanceState.getBoolean(FIRST_CALL_TAG);
        }
        return firstCall;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any saved state marks later recreations as not first, so the feed is not fetched on its
        // own again.
        outState.putBoolean(FIRST_CALL_TAG, false);
    }

    private void fillNewsFeed() {
        if (NetworkUtils.isOnline(getActivity())) {
            new EventsDownloader().execute();
        } else {
            Toast.makeText(getActivity(), R.string.network_absent, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the events on a background thread and delivers them on the main thread; a null list is
     * dropped without calling the listener.
     */
    private class EventsDownloader extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... v) {
            RssReader reader = RssReader.getInstance();
            List<MatchEvent> list = reader.readAllEvents();
            Log.i("EventsDownloader", "readAllEvents");
            return list;
        }

        @Override
        protected void onPostExecute(Object object) {
            List<MatchEvent> list = (List<MatchEvent>) object;
            Log.i("EventsDownloader", "readAllEvents");
            if (list != null) {
                eventListener.onFeedDownloaded(list);
            }
        }
    }

}
