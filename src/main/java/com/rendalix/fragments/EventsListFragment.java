/*
 * Shows a list of match events. The first call to show creates a MatchEventsAdapter and sets it on
 * the list; later calls put the new list into that same adapter and refresh it.
 */
package com.rendalix.fragments;

import com.actionbarsherlock.app.SherlockListFragment;
import com.rendalix.adapters.MatchEventsAdapter;
import com.rendalix.models.translations.Event;

import java.util.List;

public class EventsListFragment extends SherlockListFragment {

    public void show(List<Event> events) {
        MatchEventsAdapter adapter = (MatchEventsAdapter) getListAdapter();
        // The list adapter stays null until the first show call, and any adapter set here must be
        // a MatchEventsAdapter for the cast above to work.
        if (adapter == null) {
            adapter = new MatchEventsAdapter(getActivity(), events);
            setListAdapter(adapter);
        } else {
            adapter.setData(events);
            adapter.notifyDataSetChanged();
        }
    }

}
