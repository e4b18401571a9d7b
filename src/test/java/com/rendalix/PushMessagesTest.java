/*
 * Checks how GCM messages become notifications. A RECEIVE broadcast starts GCMIntentService, and
 * the notification it posts opens MatchInfoActivity for a match found on the given day, or
 * MainActivity otherwise. message builds that broadcast, handle runs the intent service
 * synchronously, and shown flattens the first notification into "title: text -> activity match".
 * setUp serves the sample feed for one fixed day, which the match_date strings in the tests also
 * name. The other tests cover messages without the control field, error and deletion messages, a
 * system message that re-uploads the leagues, and how the ringer mode and the sound setting choose
 * the alert flags.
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
import android.media.AudioManager;
import android.os.Build;

import com.rendalix.activities.MainActivity;
import com.rendalix.fragments.PreferencesFragment;
import com.rendalix.models.matches.Match;
import com.rendalix.receiver.GCMIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A GCM broadcast reaches GCMBroadcastReceiver, which hands it to GCMIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	private AppHost mHost;
	/**
	 * The Robolectric application, fetched once when the test instance is built.
	 */
	private Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		mHost = AppHost.start();
		// Calendar months count from 0, so month 11 matches the "-12-" in the match_date strings
		// below.
		mHost.putFeed(new GregorianCalendar(2026, 11, 10), AppHost.sampleFeed(new GregorianCalendar(2026, 11, 10)));
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	private static Intent message(String title, String text, String matchId, String matchDate) {
		// The "control_field" extra is set to CONTROL here, and messageKinds shows that a message
		// without it posts nothing.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.rendalix")
				.putExtra("control_field", "CONTROL").putExtra("title", title).putExtra("message", text)
				.putExtra("match_id", matchId).putExtra("match_date", matchDate);
	}

	private void handle(Intent intent) {
		// handleIntent runs onHandleIntent on the test thread, so any notification has been posted
		// by the time this returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * The notification shown as "title: text -> the activity it opens, and its match".
	 */
	private String shown() {
		// "none" when no notification has been posted.
		if (notifications().isEmpty())
			return "none";
		Notification notification = notifications().get(0);
		// getSavedIntent recovers the Intent wrapped inside the notification's PendingIntent.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		// A null MATCH_TAG extra, which happens when MainActivity opens, appends no id.
		Match match = (Match) opens.getSerializableExtra(MainActivity.MATCH_TAG);
		// getShortClassName drops the package prefix and leaves, for example,
		// ".activities.MatchInfoActivity".
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
				+ notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> "
				+ opens.getComponent().getShortClassName() + (match != null ? " " + match.getId() : "");
	}

	@Test
	public void aMatchMessageOpensThatMatch() throws Exception {
		// Idling the main looper lets the receiver run and start the service. Robolectric only
		// records that start, so the test handles the started intent itself.
		mContext.sendBroadcast(message("Goal!", "Dynamo 2:1 Shakhtar", "101", "2026-12-10 19:00:00"));
		shadowOf(mContext.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		handle(service);
		assertEquals("Goal!: Dynamo 2:1 Shakhtar -> .activities.MatchInfoActivity 101", shown());
	}

	@Test
	public void theDateAndTheMatchDecideWhatOpens() throws Exception {
		// Match 201 with a date in the form yyyy-MM-dd opens that match. An unknown id, or a date
		// in another format, falls back to MainActivity.
		handle(message("Goal!", "text", "201", "2026-12-10"));
		assertEquals("Goal!: text -> .activities.MatchInfoActivity 201", shown());
		handle(message("Goal!", "text", "999", "2026-12-10"));
		assertEquals("Goal!: text -> .activities.MainActivity", shown());
		handle(message("Goal!", "text", "201", "10.12.2026"));
		assertEquals("Goal!: text -> .activities.MainActivity", shown());
	}

	@Test
	public void messageKinds() throws Exception {
		// Without the control field nothing is shown, and the latest wake lock is no longer held
		// afterwards.
		Intent oldServer = message("Goal!", "text", "101", "2026-12-10");
		oldServer.removeExtra("control_field");
		mContext.sendBroadcast(oldServer);
		shadowOf(mContext.getMainLooper()).idle();
		handle(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals("none", shown());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The send-error text embeds the printed extras Bundle, so only its prefix and its target
		// are checked.
		handle(new Intent().putExtra("message_type", "send_error").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// shown() is passed as the failure message so that a mismatch prints what was shown.
		assertTrue(shown(), shown().startsWith("Error message: Send error: Bundle[") && shown().endsWith("-> .activities.MainActivity"));
		handle(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		assertTrue(shown(), shown().startsWith("Delete message: Deleted messages on server: "));

		// The static registration id is set first, because the league upload started by this
		// system message sends it to the server.
		MainActivity.sRegId = "registration-2";
		handle(message(" [SYSTEM_NOTIFICATION] ", "UPDATE_LEAGUES", null, null));
		// The upload finishes after handle returns, so the test waits until the server's record
		// for this device holds all 17 leagues.
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return mHost.server.getDevice(Build.SERIAL) != null
						&& mHost.server.getDevice(Build.SERIAL).getJSONObject("leagues").length() == 17;
			}
		});
	}

	@Test
	public void theRingerModeAndTheSoundSettingChooseTheAlert() throws Exception {
		AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// These paired tables give the expected flags with sound on: normal mode gives sound,
		// vibrate mode gives vibrate, and silent mode gives lights. With sound off, every mode
		// gives lights only.
		int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT};
		int[] soundOn = {Notification.DEFAULT_SOUND, Notification.DEFAULT_VIBRATE, Notification.DEFAULT_LIGHTS};
		for (int sound = 0; sound < 2; sound++) {
			// Pass 0 stores saved_volume as true, and pass 1 stores it as false.
			mContext.getSharedPreferences(PreferencesFragment.class.toString(), Context.MODE_PRIVATE).edit()
					.putBoolean("saved_volume", sound == 0).commit();
			for (int i = 0; i < modes.length; i++) {
				audio.setRingerMode(modes[i]);
				// An unknown match id and a null date keep the content intent out of the way, so
				// only the alert flags are under test.
				handle(message("Goal!", "text", "999", null));
				// defaults is compared as an exact value, so a notification carrying any
				// additional flag would fail.
				assertEquals(sound == 0 ? soundOn[i] : Notification.DEFAULT_LIGHTS, notifications().get(0).defaults);
			}
		}
	}
}
