/*
 * Inflates the fragment_no_matches layout with a null parent, so no container layout parameters
 * are applied, and has no other behaviour.
 */
package com.rendalix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendalix.R;

public class NoMatchesFragment extends SherlockFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_no_matches, null);
		return view;
	}

}
