/*
 * Checks how per-league push settings are kept in DBHelper's pushesInfo table and reach the
 * server. The first start registers with GCM and uploads every league, the volume icon on a league
 * row toggles that league, and JsonRegister posts either the given leagues or all of them. The
 * server keeps one record per device under Build.SERIAL, and serverLeagues and waitForServerPush
 * wait on that record because the uploads finish after the calls that start them. startRegistered
 * likewise waits until the registration id is saved. The database-only tests call
 * Storage.copyDataBase before opening DBHelper.
 */
package com.rendalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.rendalix.activities.MainActivity;
import com.rendalix.core.JsonRegister;
import com.rendalix.utils.DBHelper;
import com.rendalix.utils.Storage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * On registration and from a league's push icon, the league push settings reach the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

	private AppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = AppHost.start();
		// Serves today's sample feed, so the matches list shows the sample rows.
		mHost.putFeed(Calendar.getInstance(), AppHost.sampleFeed(Calendar.getInstance()));
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	/**
	 * The leagues the server keeps for this device once it holds this many.
	 */
	private JSONObject serverLeagues(final int count) throws Exception {
		// Waits until the device record exists and holds exactly count leagues, then reads it
		// again. The result maps each league alias to its push flag.
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONObject device = mHost.server.getDevice(Build.SERIAL);
				return device != null && device.getJSONObject("leagues").length() == count;
			}
		});
		return mHost.server.getDevice(Build.SERIAL).getJSONObject("leagues");
	}

	private void waitForServerPush(final String alias, final boolean push) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// getDevice is not null-checked here, so the tests call this only after
				// serverLeagues has seen the device record.
				return mHost.server.getDevice(Build.SERIAL).getJSONObject("leagues").getBoolean(alias) == push;
			}
		});
	}

	private static SharedPreferences gcmPreferences() {
		// The GCM registration state lives in the preferences named "MainActivity".
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
	}

	private MainActivity startRegistered() throws Exception {
		// Registration completes after setup() returns, so the activity is handed back only once
		// the id has been stored.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return gcmPreferences().contains(MainActivity.PROPERTY_REG_ID);
			}
		});
		return activity;
	}

	@Test
	public void theFirstStartRegistersAndSendsEveryLeague() throws Exception {
		MainActivity activity = startRegistered();
		// The activity shows two tabs, the second being the news feed.
		assertEquals(2, activity.getSupportActionBar().getTabCount());
		assertEquals(activity.getString(R.string.news_feed), activity.getSupportActionBar().getTabAt(1).getText());
		// The first start creates data.db and clears the firstTime flag.
		assertTrue(activity.getDatabasePath("data.db").exists());
		assertFalse(activity.getSharedPreferences("PREFERENCE", 2).getBoolean("firstTime", true));
		String regId = gcmPreferences().getString(MainActivity.PROPERTY_REG_ID, null);
		assertEquals(MainActivity.sRegId, regId);
		assertEquals(1, gcmPreferences().getInt("1.2", 0));
		// All 17 leagues are uploaded, and cl-football is off by default.
		JSONObject leagues = serverLeagues(17);
		assertFalse(leagues.getBoolean("cl-football"));
		assertEquals(regId, mHost.server.getDevice(Build.SERIAL).getString("gcm_reg_id"));

		// A second start must reuse the stored id. The sleep gives any background work time to
		// run, and idle() runs what it posted to the main looper.
		Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(300);
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
		assertEquals(regId, MainActivity.sRegId);
		assertEquals(regId, gcmPreferences().getString(MainActivity.PROPERTY_REG_ID, null));
	}

	@Test
	public void theVolumeIconTogglesTheLeaguesPushes() throws Exception {
		final MainActivity activity = startRegistered();
		serverLeagues(17);
		// The list is checked against the sample rows before row 0 is read, so the icon belongs to
		// the expected league.
		AppHost.assertRows(activity, AppHost.sampleRows());
		ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("matches_list")).getListView();
		// getView with a null convertView inflates a fresh row bound to adapter item 0, whose icon
		// click handler is the one under test.
		ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.IsPushes);

		// The first click turns cl-football on in the database, switches the icon to volume-on and
		// sends true to the server.
		icon.performClick();
		assertTrue(new DBHelper(activity).isPushes("cl-football"));
		assertEquals(R.drawable.ic_action_volume_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
		waitForServerPush("cl-football", true);
		// After a reload, the first row reads "push on" instead of "push off".
		activity.findViewById(R.id.button_update).performClick();
		String[] rows = AppHost.sampleRows();
		rows[0] = rows[0].replace("push off", "push on");
		AppHost.assertRows(activity, rows);

		// A second click reverses all three effects.
		icon.performClick();
		assertFalse(new DBHelper(activity).isPushes("cl-football"));
		assertEquals(R.drawable.ic_action_volume_muted, shadowOf(icon.getDrawable()).getCreatedFromResId());
		waitForServerPush("cl-football", false);
	}

	@Test
	public void aLeagueUnknownToTheAppChangesNothing() throws Exception {
		// Renames the league to a name the app has no alias for. Clicking then keeps the muted
		// icon and writes no row.
		mHost.putFeed(Calendar.getInstance(), AppHost.sampleFeed(Calendar.getInstance()).replace("Лига Чемпионов", "Кубок мира"));
		MainActivity activity = startRegistered();
		String[] rows = AppHost.sampleRows();
		rows[0] = rows[0].replace("Лига Чемпионов", "Кубок мира");
		AppHost.assertRows(activity, rows);
		ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("matches_list")).getListView();
		ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.IsPushes);

		icon.performClick();
		assertEquals(R.drawable.ic_action_volume_muted, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(0, count(new DBHelper(activity), "SELECT count(*) FROM pushesInfo"));
	}

	@Test
	public void aLeagueNameWithSpacesTogglesItsLeague() throws Exception {
		// Spaces around the league name still map to cl-football, so the lookup ignores
		// surrounding spaces.
		mHost.putFeed(Calendar.getInstance(), AppHost.sampleFeed(Calendar.getInstance())
				.replace("\"Лига Чемпионов\"", "\" Лига Чемпионов \""));
		// This test does not wait for registration, because only the local database is checked.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] rows = AppHost.sampleRows();
		rows[0] = rows[0].replace("Лига Чемпионов", " Лига Чемпионов ");
		AppHost.assertRows(activity, rows);
		ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("matches_list")).getListView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.IsPushes).performClick();
		assertTrue(new DBHelper(activity).isPushes("cl-football"));
	}

	/**
	 * Returns the first column of the first row. The query must yield a row, or getInt fails on
	 * the empty cursor.
	 */
	private static int count(DBHelper db, String sql, String... args) {
		Cursor cursor = db.getReadableDatabase().rawQuery(sql, args);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	@Test
	public void dbHelperKeepsOneRowForEachLeague() {
		Context context = RuntimeEnvironment.getApplication();
		// Puts the app's database file in place before DBHelper opens it.
		Storage.copyDataBase(context);
		DBHelper db = new DBHelper(context);
		assertFalse(db.isPushes("cl-football"));
		// The spaced alias and the plain one end up in one cl-football row. uefa-football is set
		// and then cleared in one row, and wc-football, never set, reads false. That leaves two
		// rows.
		db.setPushes("cl-football ", true);
		db.setPushes("cl-football", true);
		db.setPushes("uefa-football", true);
		db.setPushes("uefa-football", false);
		assertTrue(db.isPushes("cl-football"));
		assertFalse(db.isPushes("uefa-football"));
		assertFalse(db.isPushes("wc-football"));
		assertEquals(1, count(db, "SELECT count(*) FROM pushesInfo WHERE Match = ?", "cl-football"));
		assertEquals(2, count(db, "SELECT count(*) FROM pushesInfo"));
	}

	@Test
	public void jsonRegisterPostsTheLeaguesGivenOrAll() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Storage.copyDataBase(context);
		new DBHelper(context).setPushes("uefa-football", true);
		// JsonRegister sends this static id as gcm_reg_id, which the server record confirms below.
		MainActivity.sRegId = "registration-1";
		// Only the two given leagues are posted, each with its database flag: uefa-football is
		// true and cl-football is false by default.
		JsonRegister.getInstance(context).updateLeagues(context, new String[] {"uefa-football", "cl-football"});
		JSONObject leagues = serverLeagues(2);
		assertTrue(leagues.getBoolean("uefa-football"));
		assertFalse(leagues.getBoolean("cl-football"));
		assertEquals("registration-1", mHost.server.getDevice(Build.SERIAL).getString("gcm_reg_id"));

		// A null array posts all 17 leagues, and uefa-football keeps its stored true.
		JsonRegister.getInstance(context).updateLeagues(context, null);
		assertTrue(serverLeagues(17).getBoolean("uefa-football"));
	}
}
