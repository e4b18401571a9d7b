/*
 * Hosts the main screen: it sets up the action bar and a right-side sliding preferences menu,
 * obtains or renews a GCM registration, and swaps match and event fragments in frame_main as data
 * arrives. Download callbacks store the lists in mMatches or mEvents and act only while their tab
 * is selected, and the tab show and hide callbacks replay the stored lists. The match and event
 * fragments are changed only through hideFragment, showFragment and addFragment, which act only
 * while activityIsLive, set in onResume and cleared in onStop. The GCM id is read from private
 * preferences and, when absent or stale, fetched and saved by a background task.
 */
package com.rendalix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.rendalix.R;
import com.rendalix.adapters.LastMatchEventsAdapter;
import com.rendalix.adapters.MatchesAdapter;
import com.rendalix.core.JsonRegister;
import com.rendalix.fragments.EventsListFragment;
import com.rendalix.fragments.EventsUpdateFragment;
import com.rendalix.fragments.MatchesListFragment;
import com.rendalix.fragments.MatchesMenuFragment;
import com.rendalix.fragments.NoEventsFragment;
import com.rendalix.fragments.NoMatchesFragment;
import com.rendalix.fragments.PreferencesFragment;
import com.rendalix.models.matches.Match;
import com.rendalix.models.translations.MatchEvent;
import com.rendalix.utils.DBHelper;
import com.rendalix.utils.Storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends ActionBarMenuActivity
		implements
			MatchesMenuFragment.MatchesMenuFragmentListener,
			EventsUpdateFragment.UpdateMenuListener,
			MatchesListFragment.MatchClickListener,
			PreferencesFragment.PreferencesFragmentListenerInterface {

	/**
	 * Intent extra key under which a selected Match is passed to MatchInfoActivity, which reads it
	 * back with the same key.
	 */
	public static final String MATCH_TAG = "match";

	/**
	 * Action bar navigation indices compared by isTabSelected: matches are tab 0 and the feed is
	 * tab 1.
	 */
	private static final int FEED_TAB_INDEX = 1;
	private static final int MATCHES_TAB_INDEX = 0;

	/**
	 * Tags under which addFragment places fragments in frame_main and by which showFragment and
	 * hideFragment find them again.
	 */
	private static final String NO_EVENTS_TAG = "no_events";
	private static final String EVENTS_LIST_TAG = "events_list";

	private static final String NO_MATCHES_TAG = "no_matches";
	private static final String MATCHES_LIST_TAG = "matches_list";

	/**
	 * Latest downloaded lists. showMatchesListFragment rebuilds mMatches with grouping applied,
	 * and both lists are replayed when their tab is shown again.
	 */
	private List<Match> mMatches;
	private List<MatchEvent> mEvents;

	/**
	 * True between onResume and onStop. While it is false the fragment helpers skip their
	 * transactions, so fragment changes are not committed while the activity is stopped.
	 */
	private boolean activityIsLive;
	private SlidingMenu mSlidingMenu;

	private final String LOG_TAG = MainActivity.class.toString();

	private SharedPreferences mPreferences;

	private PreferencesFragment mPreferencesFragment;

	/**
	 * Sender ID used to register with GCM.
	 */
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	private static final String TAG = MainActivity.class.toString();

	/**
	 * Current GCM registration id, loaded from preferences in onCreate or set by
	 * GcmRegistrationTask; empty when none is stored.
	 */
	public static String sRegId = null;

	/**
	 * Application context saved in onCreate so the background registration task can reach GCM,
	 * JsonRegister and preferences.
	 */
	public static Context sContext = null;

	/**
	 * Created in onCreate when Play Services are available; GcmRegistrationTask creates it itself
	 * if it is still null.
	 */
	private GoogleCloudMessaging mGcm = null;
	/**
	 * Used as the preferences key under which the app version code is saved with the registration
	 * id, not as a version value.
	 */
	private static final String PROPERTY_APP_VERSION = "1.2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Storage.copyDataBase(this);
		setupActionBar();
		setupSlidingMenu();

		// Must be set before registerInBackground, because the task reads sContext on its worker
		// thread.
		sContext = getApplicationContext();
		// Without Play Services no registration is attempted and sRegId stays null;
		// checkPlayServices may also have shown a dialog or finished the activity.
		if (checkPlayServices()) {
		    mGcm = GoogleCloudMessaging.getInstance(this);
		    sRegId = getRegistrationId(sContext);

			// getRegistrationId returns an empty string both when nothing is stored and when the
			// stored id belongs to another app version, so either case registers anew.
			if (sRegId.isEmpty())
				registerInBackground();
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		// Restore preferences
		mPreferences = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);

		// Defaults to true, so a fresh install runs the one-time database setup. The flag is
		// committed before DBHelper.firstTime runs.
		boolean firstTime = mPreferences.getBoolean("firstTime", true);
		if (firstTime) {
			// record the fact that the app has been started at least once
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("firstTime", false);
			editor.commit();

			DBHelper db = new DBHelper(this);
			db.firstTime();
		}

	}

	/**
	 * Builds a right-side menu that can be dragged from anywhere on screen, with a behind offset
	 * of 60, and puts a PreferencesFragment in its menu_frame. The fragment is kept in
	 * mPreferencesFragment for the options button and onCancel.
	 */
	private void setupSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setBehindOffset(60);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.menu_frame);
		mSlidingMenu.setSlidingEnabled(true);

		mPreferencesFragment = new PreferencesFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, mPreferencesFragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// restore() is called on the preferences fragment only when the menu is about to open,
			// not when it is being closed.
			case R.id.options : {
				if (!mSlidingMenu.isMenuShowing()) {
					mPreferencesFragment.restore();
				}
				mSlidingMenu.toggle(true);
				break;
			}
		}
		// Returns true for every item, including ones this switch does not handle.
		return true;
	}

	@Override
	public void onMatchesDownloaded(
			final List<Match> downloadedMatches
			) {

		// Downloads for the matches tab are ignored while another tab is selected, so mMatches
		// keeps its previous list.
		if (isTabSelected(MATCHES_TAB_INDEX)) {
			mMatches = downloadedMatches;
			// A non-empty list swaps the no-matches view for the list. An empty one hides the list
			// and shows the no-matches fragment, creating it on first use.
			if (mMatches.size() > 0) {
				hideFragment(NO_MATCHES_TAG);
				showMatchesListFragment();
			} else {
				hideFragment(MATCHES_LIST_TAG);
				NoMatchesFragment noMatches = (NoMatchesFragment) showFragment(NO_MATCHES_TAG);
				// showFragment returns null when the tag has never been added, which is the cue to
				// create and add the fragment.
				if (noMatches == null) {
					noMatches = new NoMatchesFragment();
					addFragment(NO_MATCHES_TAG, noMatches);
				}
			}
		}
	}

	/**
	 * Sorts mMatches by group name and flags the first match of each group as parent, clearing the
	 * group name on the rest so the adapter can draw one header per group. Example: groups B, A, A
	 * sort to A, A, B; the first A becomes a parent named A, the second A gets a null name, and B
	 * becomes a parent. A new fragment is created with this list, or the existing fragment gets a
	 * new adapter.
	 */
	private void showMatchesListFragment() {
		MatchesListFragment matchesFragment = (MatchesListFragment) showFragment(MATCHES_LIST_TAG);
		if (matchesFragment == null) {
			MatchesAdapter adapter = null;
			ArrayList<String> groupNames = new ArrayList<String>();
			ArrayList<Match> groupedMatches = new ArrayList<Match>();
			// Starts empty so the first non-empty group name differs from it and opens a group.
			String name = "";
			Collections.sort(mMatches, new Comparator<Match>() {

				@Override
				public int compare(Match lhs, Match rhs) {
					// A list this method has already processed carries null group names on its
					// child matches. A child compares equal, so the stable sort keeps it after its
					// parent.
					return lhs.getGroupName() != null
							&& rhs.getGroupName() != null
									? lhs.getGroupName().compareTo(rhs.getGroupName())
									: 0;
				}
			});

			for (Match match : mMatches) {
				// only the first match of each group keeps the group name and
				// is marked as parent
				if (match.getGroupName() != null && !name.equals(match.getGroupName())) {
					name = match.getGroupName();
					match.setParent(true);
					groupNames.add(name);
				} else
					match.setGroupName(null);

				groupedMatches.add(match);
			}
			// mMatches is replaced by a new list holding the grouped matches in sorted order.
			mMatches = new ArrayList<Match>();
			mMatches.addAll(groupedMatches);

			adapter = new MatchesAdapter(
					MainActivity.this,
					mMatches);
			matchesFragment = new MatchesListFragment();
			matchesFragment.setListAdapter(adapter);

			addFragment(MATCHES_LIST_TAG, matchesFragment);
		} else if (mMatches != null) {
			MatchesAdapter adapter = null;
			ArrayList<String> groupNames = new ArrayList<String>();
			ArrayList<Match> groupedMatches = new ArrayList<Match>();
			String name = "";

			Collections.sort(mMatches, new Comparator<Match>() {

				@Override
				public int compare(Match lhs, Match rhs) {
					// Null checks are needed because a list this method has already processed
					// carries null group names on its child matches. A child compares equal, so
					// the stable sort keeps it after its parent.
					return lhs.getGroupName() != null
							&& rhs.getGroupName() != null
									? lhs.getGroupName().compareTo(rhs.getGroupName())
									: 0;
				}
			});
			for (Match match : mMatches) {
				// only the first match of each group keeps the group name and
				// is marked as parent
				if (match.getGroupName() != null && !name.equals(match.getGroupName())) {
					name = match.getGroupName();
					match.setParent(true);
					groupNames.add(name);
				} else
					match.setGroupName(null);

				groupedMatches.add(match);
			}
			mMatches = new ArrayList<Match>();
			mMatches.addAll(groupedMatches);

			adapter = new MatchesAdapter(
					this,
					mMatches);

			matchesFragment.setListAdapter(adapter);
		}
	}

	/**
	 * Called when the matches tab is hidden; hides both the list and the no-matches view and
	 * leaves their data in place.
	 */
	@Override
	public void onMenuHide() {
		hideFragment(MATCHES_LIST_TAG);
		hideFragment(NO_MATCHES_TAG);
	}

	@Override
	public void onMenuShow() {
		// Replays the stored list when the tab returns. With no data, only an already added
		// no-matches fragment is shown, since showFragment never adds one.
		if (mMatches != null && mMatches.size() > 0) {
			showMatchesListFragment();
		} else {
			showFragment(NO_MATCHES_TAG);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts and stops EasyTracker activity tracking together with onStart and onStop.
		EasyTracker.getInstance()
				.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared here so downloads that finish while the activity is stopped do not commit
		// fragment transactions.
		activityIsLive = false;
		EasyTracker.getInstance()
				.activityStop(this);
	}

	/**
	 * Hides the tagged fragment if it exists and the activity is live; otherwise it does nothing.
	 */
	private void hideFragment(String fragmentTag) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				fragmentTag);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (activityIsLive && fragment != null) {
			ft.hide(fragment);
			ft.commit();
		}
	}

	/**
	 * Shows the tagged fragment when the activity is live and returns it either way, or returns
	 * null when no fragment has that tag. Exceptions from show or commit are printed and
	 * swallowed.
	 */
	private Fragment showFragment(String fragmentTag) {
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag(
						fragmentTag);
		FragmentTransaction ft = null;
		if (activityIsLive && fragment != null) {
			ft = getSupportFragmentManager().beginTransaction();
			try {
				ft.show(fragment);
				ft.commit();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return fragment;
	}

	/**
	 * Adds the fragment to frame_main under the tag only while the activity is live. When skipped,
	 * the fragment is not attached, so a later showFragment still finds nothing and a new fragment
	 * is created.
	 */
	private void addFragment(String fragmentTag, Fragment fragment) {
		if (activityIsLive) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.frame_main, fragment, fragmentTag);
			try {
				ft.commit();
			} catch (Exception e) {
				Log.e("IllegalStateException", e.getMessage());
			}
		}
	}

	/**
	 * Mirrors onMatchesDownloaded for the feed tab: it acts only while tab 1 is selected and picks
	 * the events list or the no-events fragment by list size.
	 */
	@Override
	public void onFeedDownloaded(
			List<MatchEvent> downloadedEvents
			) {
		if (isTabSelected(FEED_TAB_INDEX)) {
			mEvents = downloadedEvents;
			if (mEvents.size() > 0) {
				hideFragment(NO_EVENTS_TAG);
				showEventsListFragment();
			} else {
				hideFragment(EVENTS_LIST_TAG);
				NoEventsFragment noEvents = (NoEventsFragment) showFragment(NO_EVENTS_TAG);
				if (noEvents == null) {
					noEvents = new NoEventsFragment();
					addFragment(NO_EVENTS_TAG, noEvents);
				}
			}
		}
	}

	/**
	 * Compares against the action bar's selected navigation index, so it relies on tab navigation
	 * with matches at 0 and the feed at 1.
	 */
	private boolean isTabSelected(int tabIndex) {
		return getSupportActionBar()
				.getSelectedNavigationIndex() == tabIndex;
	}

	/**
	 * Replays stored events when the feed tab is shown; otherwise it shows a no-events fragment
	 * only if one was added earlier.
	 */
	@Override
	public void onUpdateMenuShow() {
		if (mEvents != null && mEvents.size() > 0) {
			showEventsListFragment();
		} else {
			showFragment(NO_EVENTS_TAG);
		}
	}

	@Override
	public void onUpdateMenuHide() {
		hideFragment(EVENTS_LIST_TAG);
		hideFragment(NO_EVENTS_TAG);
	}

	/**
	 * A new fragment gets a new adapter over mEvents. An existing fragment keeps its adapter,
	 * which receives mEvents and is told to redraw. The cast assumes the adapter is the one set
	 * when the fragment was created here.
	 */
	private void showEventsListFragment() {
		LastMatchEventsAdapter adapter = null;
		EventsListFragment fragment = (EventsListFragment) showFragment(EVENTS_LIST_TAG);
		if (fragment == null) {
			adapter = new LastMatchEventsAdapter(
					this,
					mEvents);
			fragment = new EventsListFragment();
			fragment.setListAdapter(adapter);
			addFragment(EVENTS_LIST_TAG, fragment);
		} else {
			adapter = (LastMatchEventsAdapter) fragment.getListAdapter();
			fragment.setListAdapter(adapter);
			adapter.setData(mEvents);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Passes the whole Match as an intent extra, so Match must be serializable; MatchInfoActivity
	 * reads it with getSerializable.
	 */
	@Override
	public void onMatchSelected(Match match) {

		Intent intent = new Intent(this, MatchInfoActivity.class);
		intent.putExtra(MATCH_TAG, match);
		startActivity(intent);
	}

	/**
	 * Called by PreferencesFragment to dismiss itself; toggle(true) animates the menu closed when
	 * it is open.
	 */
	@Override
	public void onCancel() {
		mSlidingMenu.toggle(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the fragment helpers. checkPlayServices runs on every resume, so a missing or
		// outdated Play Services install is caught again after the user returns from its dialog.
		activityIsLive = true;
		checkPlayServices();

	}

	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Returns true only for SUCCESS. A recoverable error shows the dialog and returns false;
		// an unrecoverable one finishes the activity and also returns false.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(
						resultCode,
						this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.w(TAG, "This device is not supported - Google Play Services.");
				finish();

			}
			return false;
		}
		return true;
	}

	public static final String PROPERTY_REG_ID = "GCM_REGISTRATION_ID_VALUE";

	/**
	 * Gets the stored registration id for application on GCM service.
	 * 
	 * @return registration id, or empty string if none is stored or the app
	 *         version changed.
	 */
	private String getRegistrationId(Context context) {
		// Reads from the preferences file named after this class, which is separate from the
		// PREFERENCE file that holds the first-run flag.
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(
				PROPERTY_REG_ID,
				"");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration ID not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(
				PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// A stored id with no saved version reads as Integer.MIN_VALUE, which differs from any
		// real version code, so the id counts as stale.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		Log.d("L O O O L", "REG ID found.");

		return registrationId;
	}

	/**
	 * Stores the registration id and app versionCode in the
	 * application's {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration id
	 */
	private void storeRegistrationId(
			Context context,
			String regId
			) {
		// Saves the id together with the current version code so getRegistrationId can detect an
		// app update. commit writes synchronously on the calling worker thread.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(
				PROPERTY_REG_ID,
				regId);
		editor.putInt(
				PROPERTY_APP_VERSION,
				appVersion);
		editor.commit();
	}

	/**
	 * The reader and the writer both use this method, so they share one preferences file.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(
				MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// Queries the app's own package, so NameNotFoundException is not expected; it is rethrown
		// unchecked rather than returning a version.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(
							context.getPackageName(),
							0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// The three nulls fill the Void varargs, and the task's result is ignored.
		new GcmRegistrationTask().execute(
				null,
				null,
				null);
	}

	/**
	 * Runs off the main thread: it registers with GCM, calls JsonRegister.updateLeagues, then
	 * saves the id. If register throws IOException, the error is logged, sRegId is not set and
	 * nothing is stored, so the next onCreate finds no id and tries again.
	 */
	private final class GcmRegistrationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (mGcm == null) {
					mGcm = GoogleCloudMessaging.getInstance(sContext);
				}
				// sRegId holds the new id before updateLeagues is called and before the id is
				// stored.
				sRegId = mGcm.register(SENDER_ID);
				Log.i("CGM", "Current Device's Registration ID received.");

				JsonRegister jsonRegister = JsonRegister.getInstance(sContext);

				jsonRegister.updateLeagues(
						sContext,
						null);

				storeRegistrationId(
						sContext,
						sRegId);
			} catch (IOException e) {
				Log.e("GCM", e.getMessage());

			}

			return null;
		}
	}

}
