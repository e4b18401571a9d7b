/*
 * Shows one match passed from MainActivity: a MatchBaseInfoFragment in frame_main, plus statistics
 * and events that are downloaded in AsyncTasks through RssReader and pushed into their fragments.
 * A download starts when its fragment attaches and the match is a translation, or when the base
 * info fragment calls updateTranslation or updateStatistics. Either way it starts only if
 * NetworkUtils.showMessageIsOnline allows it. getData hands fragments the current Match.
 */
package com.rendalix.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rendalix.R;
import com.rendalix.core.RssReader;
import com.rendalix.fragments.EventsListFragment;
import com.rendalix.fragments.MatchBaseInfoFragment;
import com.rendalix.fragments.MatchStatisticsFragment;
import com.rendalix.models.matches.Match;
import com.rendalix.models.statistics.MatchStatistics;
import com.rendalix.models.translations.Event;
import com.rendalix.utils.NetworkUtils;

import java.util.Calendar;
import java.util.List;

public class MatchInfoActivity extends SherlockFragmentActivity
		implements
			MatchBaseInfoFragment.BaseInfoFragmentListener {

	/**
	 * Read from the launching intent in onCreate and again in onRestoreInstanceState; the download
	 * tasks read it on worker threads.
	 */
	private Match mMatch;

	/**
	 * Set when the fragments attach; download results are delivered to these references.
	 */
	private MatchStatisticsFragment mMatchStatisticsFragment;
	private EventsListFragment mEventsListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		MatchBaseInfoFragment baseInfoFragment = new MatchBaseInfoFragment();
		// A recreated activity keeps the base info fragment that super.onCreate restored.
		if (savedInstanceState == null)
			fragmentTransaction.add(
					R.id.frame_main,
					baseInfoFragment)
					.commit();

		// Set after super.onCreate, so fragments restored there attach while mMatch is still null,
		// and onAttachFragment skips their downloads.
		mMatch = (Match) getIntent().getExtras()
				.getSerializable(MainActivity.MATCH_TAG);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMatch = (Match) getIntent().getExtras()
				.getSerializable(MainActivity.MATCH_TAG);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(
				MainActivity.MATCH_TAG,
				mMatch);
	}

	/**
	 * Compares exact classes, so subclasses of these fragments are not picked up.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		final Class<?> cl = fragment.getClass();
		if (cl == MatchStatisticsFragment.class) {
			mMatchStatisticsFragment = (MatchStatisticsFragment) fragment;
			if (mMatch != null && mMatch.isTranslation()) {
				downloadMatchStatistics();
			}
		} else if (cl == EventsListFragment.class) {
			mEventsListFragment = (EventsListFragment) fragment;
			if (mMatch != null && mMatch.isTranslation()) {
				downloadMatchEvents();
			}
		}
	}

	/**
	 * Downloads the match events and shows them in the events list.
	 */
	@Override
	public void updateTranslation() {
		downloadMatchEvents();
	}

	/**
	 * Starts a download only when showMessageIsOnline returns true.
	 */
	private void downloadMatchEvents() {
		if (NetworkUtils.showMessageIsOnline(this)) {
			new MatchEventsDownloader().execute();
		}
	}

	/**
	 * Returns the reader result as Object; onPostExecute casts it to a list of events and leaves
	 * the events list unchanged when it is null.
	 */
	private class MatchEventsDownloader
			extends
				AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(
				Void... params
				) {
			final RssReader rssReader = RssReader.getInstance();
			final long matchId = mMatch.getId();
			final Calendar startDate = mMatch.getStartTime();
			return rssReader.readMatchEvents(
					startDate,
					matchId);
		}

		@Override
		protected void onPostExecute(
				Object result
				) {
			@SuppressWarnings("unchecked")
			final List<Event> eventsList = (List<Event>) result;
			if (eventsList != null) {
				mEventsListFragment.show(eventsList);
			}
		}
	}

	/**
	 * Downloads the match statistics and shows them.
	 */
	@Override
	public void updateStatistics() {
		downloadMatchStatistics();
	}

	private void downloadMatchStatistics() {
		if (NetworkUtils.showMessageIsOnline(this)) {
			new MatchStatisticsDownloader().execute();
		}
	}

	private class MatchStatisticsDownloader
			extends
				AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(
				Void... params
				) {
			final RssReader rssReader = RssReader.getInstance();
			return rssReader.readMatchStatistics(mMatch);
		}

		@Override
		protected void onPostExecute(
				Object result
				) {
			// The result is passed to the fragment unchanged, null included, and the fragment is
			// then shown.
			final MatchStatistics statistics = (MatchStatistics) result;
			mMatchStatisticsFragment.setData(statistics);
			mMatchStatisticsFragment.show();
		}
	}

	@Override
	public Match getData() {
		return mMatch;
	}
}
