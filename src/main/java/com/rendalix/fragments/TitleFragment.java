package com.rendalix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendalix.R;

/**
 * Heading row of the statistics list, e.g. the players or the reserve.
 */
public class TitleFragment extends SherlockFragment {

	private String mTitle;

	/**
	 * Used by the framework when it restores the row, which then has no content.
	 */
	public TitleFragment() {
	}

	public TitleFragment(String title) {
		mTitle = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView titleView = (TextView) inflater.inflate(R.layout.fragment_title, container, false);
		titleView.setText(mTitle);
		return titleView;
	}
}
