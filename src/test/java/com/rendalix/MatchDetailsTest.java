/*
 * Opens MainActivity on today's sample feed, taps a row of the matches list and builds a
 * MatchInfoActivity from the intent the tap started. It then reads the header, the statistics rows
 * and the translation list back as strings. setUp starts a fresh AppHost and tearDown stops it, so
 * every test downloads anew, and mInfo refers to the activity of the latest tapMatch or recreate.
 */
package com.rendalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rendalix.activities.MainActivity;
import com.rendalix.activities.MatchInfoActivity;
import com.rendalix.fragments.MatchBaseInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A tap on a match opens its details, with statistics and translation tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailsTest {

	private AppHost mHost;
	/**
	 * Kept so a test can pause, resume or recreate the details activity; after recreate, mInfo
	 * must be read from it again.
	 */
	private ActivityController<MatchInfoActivity> mInfoController;
	private MatchInfoActivity mInfo;

	@Before
	public void setUp() throws Exception {
		mHost = AppHost.start();
		mHost.putFeed(Calendar.getInstance(), AppHost.sampleFeed(Calendar.getInstance()));
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	/**
	 * Taps the row of the matches list, then opens the activity that the tap started.
	 */
	private void tapMatch(final int position) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.assertRows(main, AppHost.sampleRows());
		ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentByTag("matches_list")).getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Robolectric records the intent instead of launching it, so the activity is built from
		// that intent by hand, and each tap makes a new controller.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MatchInfoActivity.class.getName(), started.getComponent().getClassName());
		mInfoController = Robolectric.buildActivity(MatchInfoActivity.class, started).setup();
		mInfo = mInfoController.get();
	}

	private String header() {
		// The header fragment sits in frame_main; its four texts are joined by spaces and the tab
		// host state is appended, e.g. 'Arsenal 3:1 Chelsea FT [tabs]'.
		View view = mInfo.getSupportFragmentManager().findFragmentById(R.id.frame_main).getView();
		int[] ids = {R.id.text_first_command_name, R.id.text_score, R.id.text_second_command_name, R.id.text_last_event_minute};
		String text = "";
		for (int id : ids)
			text += ((TextView) view.findViewById(id)).getText() + " ";
		boolean tabs = view.findViewById(R.id.tab_host).getVisibility() == View.VISIBLE;
		return text + (tabs ? "[tabs]" : "[no tabs]");
	}

	private static void texts(View view, List<String> out) {
		// Walks the tree depth first in child order and keeps visible TextViews that have text, so
		// empty or hidden fields leave no gap in the joined row.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	/**
	 * The statistics rows, the texts of a row joined by " | ".
	 */
	private List<String> statistics() {
		ViewGroup container = (ViewGroup) mInfo.findViewById(R.id.layout_container);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < container.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			texts(container.getChildAt(i), texts);
			// Each child of layout_container is one row, e.g. two goal texts give 'Yarmolenko, '12
			// | Rakitskiy, '30'.
			rows.add(android.text.TextUtils.join(" | ", texts));
		}
		return rows;
	}

	private List<String> translation() {
		// The translation list is the fragment tagged tab2, which is absent until the second tab
		// has been chosen; until then this returns an empty list.
		ListFragment list = (ListFragment) mInfo.getSupportFragmentManager().findFragmentByTag("tab2");
		List<String> rows = new ArrayList<String>();
		if (list == null || list.getListAdapter() == null)
			return rows;
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			texts(list.getListAdapter().getView(i, null, list.getListView()), texts);
			rows.add(android.text.TextUtils.join(" ", texts));
		}
		return rows;
	}

	private void waitForSize(final int size, final boolean statistics) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return (statistics ? statistics() : translation()).size() == size;
			}
		});
	}

	@Test
	public void aTapOpensTheMatchWithItsStatus() throws Exception {
		// Rows 0 and 2 give a match not yet begun and one without information, and neither shows
		// tabs; the finished match in row 3 does.
		tapMatch(0);
		assertEquals("Barcelona 0:0 Milan Begins at 21:45 [no tabs]", header());
		tapMatch(2);
		assertEquals("Liverpool 0:0 Everton No information [no tabs]", header());
		tapMatch(3);
		assertEquals("Arsenal 3:1 Chelsea FT [tabs]", header());
	}

	@Test
	public void statisticsShowEventsPlayersSubstitutionsAndReserve() throws Exception {
		tapMatch(1);
		assertEquals("Dynamo 2:1 Shakhtar Going 67' [tabs]", header());
		// Ten rows: three event rows, the Players heading, three player rows, one substitution
		// row, the Reserve heading and one reserve row.
		waitForSize(10, true);
		assertEquals(SAMPLE_STATISTICS, statistics());
	}

	private static final List<String> SAMPLE_STATISTICS = Arrays.asList("Yarmolenko, '12 | Rakitskiy, '30",
			"Rakitskiy(og), '55 | Adriano, '60", "Gusev, '67", "Players", "Boyko, 1 | Pyatov, 30",
			"Yarmolenko, 10 | Rakitskiy, 44", "Adriano, 9", "46' | Gusev, 20 | Khacheridi, 5", "Reserve",
			"Rybka, 13 | Fernando, 11");

	/**
	 * How many of the activity's fragments are statistics rows, or else match headers.
	 */
	private int fragments(boolean rows) {
		int count = 0;
		// With rows true this counts fragments placed in layout_container, otherwise
		// MatchBaseInfoFragment instances; a null entry from getFragments is skipped by both
		// branches.
		for (Fragment fragment : mInfo.getSupportFragmentManager().getFragments())
			if (rows ? fragment != null && fragment.getId() == R.id.layout_container
					: fragment instanceof MatchBaseInfoFragment)
				count++;
		return count;
	}

	@Test
	public void aResumeAndARotationKeepOneSetOfFragments() throws Exception {
		tapMatch(1);
		waitForSize(10, true);
		// A resume draws the rows again, in place of the old ones and in the same order.
		mInfoController.pause().resume();
		waitForSize(10, true);
		// Ten rather than twenty shows that the resume replaced the row fragments instead of
		// adding a second set.
		assertEquals(10, fragments(true));
		assertEquals(SAMPLE_STATISTICS, statistics());

		// The recreated activity keeps its one header, which has no match to update.
		mInfoController.recreate();
		mInfo = mInfoController.get();
		assertEquals(1, fragments(false));
		// Must complete without throwing, although the header has no match to update.
		mInfo.findViewById(R.id.button_update).performClick();
	}

	@Test
	public void translationTabAndUpdate() throws Exception {
		tapMatch(1);
		waitForSize(10, true);
		((FragmentTabHost) mInfo.findViewById(R.id.tab_host)).setCurrentTab(1);
		waitForSize(7, false);
		// Posts are newest first: the 67th-minute booking is at index 0 and the kick-off at index
		// 6.
		assertEquals("67' Gusev is booked.", translation().get(0));
		assertEquals("1' Kick-off in Kyiv.", translation().get(6));

		// The new feed raises Dynamo's score to 3 and adds a post at minute 80, inserted just
		// before the closing transmission tag.
		mHost.putFeed(Calendar.getInstance(), AppHost.sampleFeed(Calendar.getInstance())
				.replace("name=\"Dynamo\" score=\"2\"", "name=\"Dynamo\" score=\"3\"")
				.replace("</post>\n        </transmission>", "</post>\n            <post time=\"80\" date=\"1765904800\" "
						+ "type=\"goal\" team_id=\"11\" player_id=\"1101\">Boyko scores a penalty.</post>\n        </transmission>"));
		mInfo.findViewById(R.id.button_update).performClick();
		// The extra post makes eight rows and, as the newest, sits at index 0; the header is then
		// polled for the new score and minute.
		waitForSize(8, false);
		assertEquals("80' Boyko scores a penalty.", translation().get(0));
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return header().equals("Dynamo 3:1 Shakhtar Going 80' [tabs]");
			}
		});
	}
}
