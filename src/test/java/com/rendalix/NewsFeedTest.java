/*
 * Each test starts a fresh AppHost with today's sample feed and waits for MainActivity's matches
 * rows, so the download has finished before the news tab, index 1, is selected. Fragments are
 * found by tag, and a row is read as the event minute and the post text joined by a space.
 */
package com.rendalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rendalix.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The news feed tab lists every post of the day, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

	private AppHost mHost;
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mHost = AppHost.start();
		mHost.putFeed(Calendar.getInstance(), AppHost.sampleFeed(Calendar.getInstance()));
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.assertRows(mActivity, AppHost.sampleRows());
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	private Fragment fragment(String tag) {
		return mActivity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Polls until the tagged fragment exists and is visible, which means it is added, not hidden
	 * and has its view attached and shown.
	 */
	private void waitForShown(final String tag) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fragment(tag) != null && fragment(tag).isVisible();
			}
		});
	}

	private String row(int position) {
		ListFragment list = (ListFragment) fragment("events_list");
		ListAdapter adapter = list.getListAdapter();
		// Builds a fresh row view from the adapter rather than reading the ListView's children.
		View row = adapter.getView(position, null, list.getListView());
		return ((TextView) row.findViewById(R.id.text_last_event_minute)).getText() + " "
				+ ((TextView) row.findViewById(R.id.text_translation)).getText();
	}

	@Test
	public void theFeedTabListsEveryPostNewestFirst() throws Exception {
		mActivity.getSupportActionBar().setSelectedNavigationItem(1);
		waitForShown("events_list");
		// Selecting the feed tab hides the two matches fragments instead of removing them.
		assertTrue(fragment("matches_menu").isHidden());
		assertTrue(fragment("matches_list").isHidden());

		ListFragment list = (ListFragment) fragment("events_list");
		// Twelve posts: Dynamo-Shakhtar's seven fill positions 0 to 6 and Arsenal-Chelsea's five
		// fill 7 to 11, with the minutes falling within each match.
		assertEquals(12, list.getListAdapter().getCount());
		assertEquals("67' Dynamo - Shakhtar, 2:1. Gusev is booked.", row(0));
		assertEquals("60' Dynamo - Shakhtar, 2:1. Adriano pulls one back.", row(1));
		assertEquals("1' Dynamo - Shakhtar, 2:1. Kick-off in Kyiv.", row(6));
		assertEquals("90' Arsenal - Chelsea, 3:1. Giroud again.", row(7));
		assertEquals("10' Arsenal - Chelsea, 3:1. Giroud heads in.", row(11));
		View goal = list.getListAdapter().getView(1, null, list.getListView());
		// Row 1 is a goal post, so its icon must be created from R.drawable.goal.
		assertEquals(R.drawable.goal, shadowOf(((ImageView) goal.findViewById(R.id.image_event_logo))
				.getDrawable()).getCreatedFromResId());

		// back to the matches: the feed hides, the matches show again
		mActivity.getSupportActionBar().setSelectedNavigationItem(0);
		// Idling the looper runs the pending fragment transaction before the hidden states are
		// checked.
		shadowOf(mActivity.getMainLooper()).idle();
		assertTrue(fragment("events_list").isHidden());
		assertFalse(fragment("matches_list").isHidden());
		mActivity.getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(mActivity.getMainLooper()).idle();
		assertFalse(fragment("events_list").isHidden());
	}

	@Test
	public void noPostsShowNoEventsAndUpdateReadsAgain() throws Exception {
		// Removing every transmission element, non-greedy and across lines, leaves the matches but
		// no posts, so the feed tab shows no_events.
		String noPosts = AppHost.sampleFeed(Calendar.getInstance()).replaceAll("(?s)<transmission>.*?</transmission>", "");
		mHost.putFeed(Calendar.getInstance(), noPosts);
		mActivity.getSupportActionBar().setSelectedNavigationItem(1);
		waitForShown("no_events");

		mHost.putFeed(Calendar.getInstance(), AppHost.sampleFeed(Calendar.getInstance()));
		// The update button lives in the events_update fragment's view; with the full feed served
		// again, the update swaps no_events for the list of twelve posts.
		fragment("events_update").getView().findViewById(R.id.button_update).performClick();
		waitForShown("events_list");
		assertTrue(fragment("no_events").isHidden());
		assertEquals(12, ((ListFragment) fragment("events_list")).getListAdapter().getCount());

		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the update only shows the network_absent toast, which is checked
		// right after the click with no wait.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		fragment("events_update").getView().findViewById(R.id.button_update).performClick();
		assertEquals(mActivity.getString(R.string.network_absent), ShadowToast.getTextOfLatestToast());
	}
}
