/*
 * Checks the matches tab of MainActivity against feeds written per date, reading rows through
 * AppHost.assertRows. In those rows a league header carries its push state, bold names sit between
 * asterisks and (tv) marks a channel logo. The cases are a normal day, an empty day, no network,
 * day navigation by buttons and picker across a year end, a download that ends before resume, a
 * rotation, the league spinner and a manual update.
 */
package com.rendalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendalix.activities.MainActivity;
import com.rendalix.dialogs.DatePickerDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

/**
 * The matches tab of MainActivity, fed by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchesScreenTest {

	/**
	 * Five rows in three leagues: the sample feed as it shows for today.
	 */
	private static final String TODAY_ROWS[] = AppHost.sampleRows();

	private AppHost mHost;
	/**
	 * Created with the test instance; setUp serves the sample feed under this date.
	 */
	private Calendar mToday = Calendar.getInstance();

	@Before
	public void setUp() throws Exception {
		mHost = AppHost.start();
		mHost.putFeed(mToday, AppHost.sampleFeed(mToday));
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	private MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String oneMatch(String league, String first, String second) {
		// A feed with one finished match where the second team wins 1:0, so that team's name and
		// score are bold; the URL it is served under comes from putFeed's calendar, not from the
		// date element.
		return "<football>\n<competition id=\"7\" status=\"finished\" name=\"" + league + "\">\n"
				+ "<player team_id=\"1\" name=\"" + first + "\" score=\"0\"/>\n"
				+ "<player team_id=\"2\" name=\"" + second + "\" score=\"1\"/>\n"
				+ "<date>01.01.2027 18:00</date>\n</competition>\n</football>";
	}

	@Test
	public void listsTheDaysMatchesGroupedByLeague() throws Exception {
		AppHost.assertRows(startMain(), TODAY_ROWS);
	}

	@Test
	public void aDayWithoutMatchesShowsNoMatches() throws Exception {
		// An empty football element overrides today's feed, so the no_matches fragment shows and
		// the list has no rows.
		mHost.putFeed(mToday, "<football>\n</football>");
		final MainActivity activity = startMain();
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment none = activity.getSupportFragmentManager().findFragmentByTag("no_matches");
				return none != null && none.isVisible();
			}
		});
		assertTrue(AppHost.matchRows(activity).isEmpty());
	}

	@Test
	public void offlineTellsTheUserAndDownloadsNothing() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = startMain();
		// The absence of fragments cannot be polled for, so a fixed sleep gives any background
		// work time before the looper is idled and the toast is read.
		Thread.sleep(500);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.network_absent), ShadowToast.getTextOfLatestToast());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("matches_list"));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("no_matches"));
	}

	@Test
	public void otherDaysFromTheButtonsAndThePicker() throws Exception {
		Calendar tomorrow = (Calendar) mToday.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		mHost.putFeed(tomorrow, oneMatch("Кубок Украины", "Dnipro", "Metalist"));
		// GregorianCalendar months are zero-based, so month 0 is January 2027.
		mHost.putFeed(new GregorianCalendar(2027, 0, 1), oneMatch("Евро-2016", "Ukraine", "Poland"));
		MainActivity activity = startMain();
		AppHost.assertRows(activity, TODAY_ROWS);
		TextView date = (TextView) activity.findViewById(R.id.text_date);

		activity.findViewById(R.id.button_next_day).performClick();
		// In tomorrow's feed Metalist wins 1:0; the previous-day button then brings back today's
		// five rows.
		AppHost.assertRows(activity, "[Кубок Украины | push off] Dnipro 0 FT *1* *Metalist*");
		activity.findViewById(R.id.button_previous_day).performClick();
		AppHost.assertRows(activity, TODAY_ROWS);

		date.performClick();
		shadowOf(activity.getMainLooper()).idle();
		DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("date_dialog");
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		// updateDate also takes a zero-based month, so 11 sets 31 December 2026 before the
		// positive button applies it.
		dialog.updateDate(2026, 11, 31);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("31 December", date.getText().toString());

		// 31 December + 1 is 1 January of the next year
		activity.findViewById(R.id.button_next_day).performClick();
		assertEquals("1 January", date.getText().toString());
		// The year kept in DatePickerDialogFragment.currentYear rolls over too, and the rows come
		// from the 1 January 2027 feed.
		assertEquals(2027, DatePickerDialogFragment.currentYear);
		AppHost.assertRows(activity, "[Евро-2016 | push off] Ukraine 0 FT *1* *Poland*");
	}

	@Test
	public void aDownloadWhileStoppedAndARotationKeepTheList() throws Exception {
		// The day's list arrives before the activity resumes: it shows when its tab shows again.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		// Polls until a dialog has been shown and is no longer showing, taken here as the sign
		// that the download finished while the activity was only started.
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		MainActivity activity = controller.resume().get();
		// Going to the news tab and back shows the matches tab again, which must bring up the list
		// that arrived while the activity was stopped.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		activity.getSupportActionBar().setSelectedNavigationItem(0);
		AppHost.assertRows(activity, TODAY_ROWS);

		// A rotation while the date picker is open closes the picker.
		activity.findViewById(R.id.text_date).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// recreate yields a new activity, so the reference is replaced before checking that the
		// picker fragment did not survive.
		activity = controller.recreate().get();
		shadowOf(activity.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("date_dialog"));
		AppHost.assertRows(activity, TODAY_ROWS);
	}

	@Test
	public void theSpinnerKeepsOneLeague() throws Exception {
		MainActivity activity = startMain();
		AppHost.assertRows(activity, TODAY_ROWS);
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_matches_type);

		spinner.setSelection(1); // Чемпионат Англии. Премьер-лига
		// Only the second league's two matches remain, with its header on the first row only.
		AppHost.assertRows(activity,
				"[Чемпионат Англии. Премьер-лига | push off] Liverpool 0 0 Everton",
				"*Arsenal* *3* FT 1 Chelsea (tv)");
		spinner.setSelection(0);
		AppHost.assertRows(activity, TODAY_ROWS);
	}

	@Test
	public void updateDownloadsTheDayAgain() throws Exception {
		MainActivity activity = startMain();
		AppHost.assertRows(activity, TODAY_ROWS);
		// Replacing the score beside that logo attribute turns Liverpool-Everton from 0 0 into 0
		// 1, with the winner's name and score bold; the other four rows stay the same.
		mHost.putFeed(mToday, AppHost.sampleFeed(mToday).replace("score=\"0\" logo=\"http://scores.example/logos/34.png\"",
				"score=\"1\" logo=\"http://scores.example/logos/34.png\""));
		activity.findViewById(R.id.button_update).performClick();
		AppHost.assertRows(activity, TODAY_ROWS[0], TODAY_ROWS[1],
				"[Чемпионат Англии. Премьер-лига | push off] Liverpool 0 *1* *Everton*",
				TODAY_ROWS[3], TODAY_ROWS[4]);
	}
}
