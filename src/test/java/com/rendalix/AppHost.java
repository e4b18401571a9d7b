package com.rendalix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rendalix.utils.UrlUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import server.AppServer;

/**
 * The host's part for the start and the tests: the app's server stand-in on a loopback port,
 * reached through the proxy properties, and the manifest's permissions granted as at install.
 */
public final class AppHost {

	public final File folder;
	public final AppServer server;
	public final int port;

	private AppHost() throws Exception {
		// The server's TLS key, which the app's client trusts as well.
		for (String store : new String[] {"javax.net.ssl.keyStore", "javax.net.ssl.trustStore"}) {
			System.setProperty(store, "target/appserver.p12");
			System.setProperty(store + "Password", "appserver");
			System.setProperty(store + "Type", "PKCS12");
		}
		folder = Files.createTempDirectory("scores-server").toFile();
		server = new AppServer(folder);
		port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
		Application application = RuntimeEnvironment.getApplication();
		String[] permissions = application.getPackageManager().getPackageInfo(
				application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(application).grantPermissions(permissions);
		// DBHelper.isPushes leaves its cursors to the collector: no leak report for each.
		dalvik.system.CloseGuard.setReporter(new dalvik.system.CloseGuard.Reporter() {
			@Override
			public void report(String message, Throwable allocationSite) {
			}
		});
	}

	public static AppHost start() throws Exception {
		return new AppHost();
	}

	public void stop() {
		server.stop();
	}

	/**
	 * The sample feed of stubs/sample with its matches on that day.
	 */
	public static String sampleFeed(Calendar day) throws IOException {
		String sample = new String(Files.readAllBytes(new File("stubs/sample/football.xml").toPath()), "UTF-8");
		return sample.replace("DAY", new SimpleDateFormat("dd.MM.yyyy").format(day.getTime()));
	}

	/**
	 * The rows of the matches list for the sample feed.
	 */
	public static String[] sampleRows() {
		return new String[] {"[Лига Чемпионов | push off] Barcelona 21:45 Milan",
				"*Dynamo* *2* 67' 1 Shakhtar (tv)",
				"[Чемпионат Англии. Премьер-лига | push off] Liverpool 0 0 Everton",
				"*Arsenal* *3* FT 1 Chelsea (tv)",
				"[Чемпионат Испании. Примера | push off] Real 1 FT 1 Atletico"};
	}

	/**
	 * Serves the document as the feed of that day.
	 */
	public void putFeed(Calendar day, String xml) throws IOException {
		String path = new URL(UrlUtils.getDateUrl(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH))).getPath();
		File file = new File(folder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
	}

	/**
	 * Runs the main looper until the condition holds; background tasks run on their own threads.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/**
	 * Waits until the matches list shows these rows, and fails with what it shows otherwise.
	 */
	public static void assertRows(final FragmentActivity activity, String... expected) throws Exception {
		final List<String> rows = Arrays.asList(expected);
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return rows.equals(matchRows(activity));
				}
			});
		} catch (AssertionError e) {
			org.junit.Assert.assertEquals(rows, matchRows(activity));
		}
	}

	/**
	 * The rows of the shown matches list; none while it is absent or hidden.
	 */
	public static List<String> matchRows(FragmentActivity activity) {
		List<String> rows = new ArrayList<String>();
		ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("matches_list");
		if (list == null || list.isHidden() || list.getListAdapter() == null)
			return rows;
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			rows.add(describeMatchRow(list.getListAdapter(), i, list.getListView()));
		return rows;
	}

	/**
	 * One row of the matches list as a user reads it: the league line (with its push state), then
	 * the match, bold names between asterisks.
	 */
	public static String describeMatchRow(ListAdapter adapter, int position, ViewGroup parent) {
		View row = adapter.getView(position, null, parent);
		StringBuilder text = new StringBuilder();
		if (row.findViewById(R.id.rlgrp).getVisibility() == View.VISIBLE) {
			text.append("[").append(shown(row, R.id.txtGroupName)).append(" | push ")
					.append(row.findViewById(R.id.IsPushes).isActivated() ? "on" : "off").append("] ");
		}
		int[] ids = {R.id.text_first_command_name, R.id.text_first_command_score, R.id.text_start_time,
				R.id.text_ft, R.id.text_last_event_minute, R.id.text_second_command_score,
				R.id.text_second_command_name};
		for (int id : ids) {
			String shown = shown(row, id);
			if (shown.length() > 0)
				text.append(shown).append(" ");
		}
		if (row.findViewById(R.id.image_channel_logo).getVisibility() == View.VISIBLE)
			text.append("(tv)");
		return text.toString().trim();
	}

	private static String shown(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		if (view.getVisibility() != View.VISIBLE)
			return "";
		String text = view.getText().toString();
		return (view.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0 ? "*" + text + "*" : text;
	}
}
