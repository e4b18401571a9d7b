/*
 * Inflates the fragment_no_events layout into the container without attaching it, and has no other
 * behaviour.
 */
package com.rendalix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendalix.R;

public class NoEventsFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_no_events, container, false);
	}
	
}
