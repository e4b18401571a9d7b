package com.rendalix.activities;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rendalix.R;
import com.rendalix.listeners.MatchesTabListener;
import com.rendalix.listeners.NewsFeedTabListener;

/**
 * Activity with the action bar in tab mode: matches at index 0, news feed at index 1.
 */
public class ActionBarMenuActivity extends SherlockFragmentActivity {

	protected void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionBar.addTab(actionBar.newTab()
				.setText(R.string.matches)
				.setTabListener(new MatchesTabListener(this)));
		actionBar.addTab(actionBar.newTab()
				.setText(R.string.news_feed)
				.setTabListener(new NewsFeedTabListener(this)));
	}
}
