/*
 * Checks through Robolectric how the sliding-menu notification settings are saved, cancelled and
 * restored, and how the goal-notification service's task posts notifications when scores change.
 * Each test gets a freshly started AppHost serving today's sample feed, stopped again after the
 * test. The settings are read and preset straight in the preferences file, without going through
 * the UI. The tick helper swaps in an edited feed, clears the notification manager, runs the task
 * once and flattens the first notification into a string. The second test depends on the order of
 * its ticks, because each tick is compared against the one before it.
 */
package com.rendalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.rendalix.activities.MainActivity;
import com.rendalix.fragments.PreferencesFragment;
import com.rendalix.services.GoalNotificationsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Constructor;
import java.util.Calendar;

/**
 * The notification settings in the sliding menu, and the goal notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * Started before each test and stopped after it, so no feed or server state carries over
	 * between tests.
	 */
	private AppHost mHost;
	private String mFeed;

	@Before
	public void setUp() throws Exception {
		mHost = AppHost.start();
		// Kept as text so that the tests can derive edited feeds from it with String.replace.
		mFeed = AppHost.sampleFeed(Calendar.getInstance());
		mHost.putFeed(Calendar.getInstance(), mFeed);
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	private static SharedPreferences settings() {
		// Class.toString() yields "class " plus the full class name, so the file read here is
		// named "class com.rendalix.fragments.PreferencesFragment".
		return RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesFragment.class.toString(), Context.MODE_PRIVATE);
	}

	@Test
	public void theSettingsAreRestoredSavedAndCancelled() throws Exception {
		// setup() drives the activity through creation until it is visible, so the menu views
		// exist before they are looked up.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The SlidingMenu is taken as the first child of the content frame, and this cast fails if
		// the layout puts anything else there.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		CheckBox enable = (CheckBox) activity.findViewById(R.id.check_notifications);
		CheckBox volume = (CheckBox) activity.findViewById(R.id.check_volume_notifications);

		// Opening the options shows the menu with the defaults: notifications off and volume on.
		shadowOf(activity).clickMenuItem(R.id.options);
		assertTrue(menu.isMenuShowing());
		assertFalse(enable.isChecked());
		assertTrue(volume.isChecked());
		// Clicking the two labels flips both checkboxes. Saving then stores enable as true and
		// volume as false, closes the menu and starts the goal service.
		activity.findViewById(R.id.text_notifications).performClick();
		activity.findViewById(R.id.text_volume_notifications).performClick();
		activity.findViewById(R.id.button_save).performClick();
		assertFalse(menu.isMenuShowing());
		assertTrue(settings().getBoolean(PreferencesFragment.SAVED_ENABLE_TAG, false));
		assertFalse(settings().getBoolean("saved_volume", true));
		// getNextStartedService pops the oldest recorded service start, which here is the one that
		// the save started.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GoalNotificationsService.class.getName(), service.getComponent().getClassName());
		// The default of true makes this assertion fail if the extra is missing, not only if it is
		// true.
		assertFalse(service.getBooleanExtra(GoalNotificationsService.VOLUME_KEY, true));

		// a change that is cancelled is not stored, and the menu shows the stored values again
		shadowOf(activity).clickMenuItem(R.id.options);
		activity.findViewById(R.id.text_notifications).performClick();
		activity.findViewById(R.id.button_cancel).performClick();
		assertFalse(menu.isMenuShowing());
		assertTrue(settings().getBoolean(PreferencesFragment.SAVED_ENABLE_TAG, false));
		// Reopening the menu reloads the stored values. Enable stays checked despite the cancelled
		// toggle, and volume stays unchecked from the earlier save.
		shadowOf(activity).clickMenuItem(R.id.options);
		assertTrue(enable.isChecked());
		assertFalse(volume.isChecked());
	}

	/**
	 * Makes the feed current for today, clears any notifications, runs the task synchronously and
	 * returns "none" or "text#number", followed by " sound" when DEFAULT_SOUND is set.
	 */
	private String tick(Runnable task, String feed) throws Exception {
		mHost.putFeed(Calendar.getInstance(), feed);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without this, a notification from the previous tick would still be listed, and get(0)
		// could return it.
		manager.cancelAll();
		ShadowNotificationManager notifications = shadowOf(manager);
		task.run();
		if (notifications.size() == 0)
			return "none";
		Notification notification = notifications.getAllNotifications().get(0);
		// For example, one changed match gives "Liverpool - Everton, 1:0\n#0 sound", while two
		// changed matches give their two lines with "#2".
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "#" + notification.number
				+ ((notification.defaults & Notification.DEFAULT_SOUND) != 0 ? " sound" : "");
	}

	@Test
	public void eachTickPostsTheMatchesWhoseScoreChanged() throws Exception {
		// commit() writes synchronously, so the task reads notifications as enabled from its first
		// tick.
		settings().edit().putBoolean(PreferencesFragment.SAVED_ENABLE_TAG, true).commit();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GoalNotificationsService.class)
				.putExtra(GoalNotificationsService.VOLUME_KEY, true);
		// The start intent carries the volume extra as true, so every notification posted below is
		// expected to carry " sound".
		GoalNotificationsService service = Robolectric.buildService(GoalNotificationsService.class, start)
				.create().startCommand(0, 1).get();
		// MainTask is a non-public inner class, and its constructor takes the enclosing service.
		// Reflection with setAccessible builds one bound to this service, so each tick can run on
		// demand.
		Constructor<?> mainTask = Class.forName(GoalNotificationsService.class.getName() + "$MainTask")
				.getDeclaredConstructor(GoalNotificationsService.class);
		mainTask.setAccessible(true);
		Runnable task = (Runnable) mainTask.newInstance(service);

		// The first tick sees the unchanged feed and posts nothing.
		assertEquals("none", tick(task, mFeed));
		// Raises Liverpool from 0 to 1. If the sample's attribute text differed, replace would
		// change nothing and the next assertion would fail.
		String liverpoolScores = mFeed.replace("name=\"Liverpool\" score=\"0\"", "name=\"Liverpool\" score=\"1\"");
		assertEquals("Liverpool - Everton, 1:0\n#0 sound", tick(task, liverpoolScores));
		// against the last tick, not the first
		assertEquals("none", tick(task, liverpoolScores));

		// Dynamo's match ends, a new one starts at 1:1 and Liverpool scores again
		String next = liverpoolScores.replace("name=\"Liverpool\" score=\"1\"", "name=\"Liverpool\" score=\"2\"")
				.replace("id=\"101\" status=\"going\"", "id=\"101\" status=\"finished\"")
				.replace("id=\"301\" status=\"finished\"", "id=\"301\" status=\"going\"");
		// Liverpool going from 1 to 2 and match 301 starting at 1:1 both count as changes, while
		// match 101 finishing adds no line.
		assertEquals("Liverpool - Everton, 2:0\nReal - Atletico, 1:1\n#2 sound", tick(task, next));
		// a new match at 0:0 is no goal
		assertEquals("none", tick(task, next.replace("id=\"102\" status=\"coming\"", "id=\"102\" status=\"going\"")));

		// With notifications disabled, a change in Real's score posts nothing even though the task
		// still runs.
		settings().edit().putBoolean(PreferencesFragment.SAVED_ENABLE_TAG, false).commit();
		assertEquals("none", tick(task, next.replace("name=\"Real\" score=\"1\"", "name=\"Real\" score=\"2\"")));
		// Ends the service that the test created by hand.
		service.onDestroy();
	}
}
