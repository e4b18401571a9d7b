/*
 * Runs MainActivity in Robolectric against today's sample feed and prints each row of the matches
 * list, serving a command-line start rather than asserting anything. It starts AppHost and prints
 * its port and folder. Then it waits until the "matches_list" fragment exists, prints every
 * adapter position through AppHost.describeMatchRow, and stops the host.
 */
package com.rendalix;

import android.widget.ListView;

import com.rendalix.activities.MainActivity;
import com.rendalix.fragments.MatchesListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * What the start command runs: MainActivity under Robolectric, fed today's sample feed by the
 * server stand-in; it prints the rows of the matches list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	@Test
	public void start() throws Exception {
		AppHost host = AppHost.start();
		host.putFeed(Calendar.getInstance(), AppHost.sampleFeed(Calendar.getInstance()));
		System.out.println("App server stand-in on 127.0.0.1:" + host.port + ", serving " + host.folder);

		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fragment is attached after setup() returns, so the list cannot be read straight
		// away.
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getSupportFragmentManager().findFragmentByTag("matches_list") != null;
			}
		});
		MatchesListFragment matches = (MatchesListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("matches_list");
		ListView list = matches.getListView();
		System.out.println("Matches of today:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + AppHost.describeMatchRow(list.getAdapter(), i, list));
		}
		host.stop();
	}
}
