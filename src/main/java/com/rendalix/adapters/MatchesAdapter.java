/*
 * Binds Match items to item_match rows, whose content depends on whether a match is coming, going
 * or finished. It also lets the user switch push notifications on or off per league from an icon
 * on the row. getView recycles rows through a tagged ViewHolder. fillMatchView then fills the team
 * names and logos and the league push icon, applies the subtype rules that show or hide the
 * scores, start time, last-event minute and full-time mark, and finally sets the channel logo. The
 * push icon's tag holds the trimmed group name, and onClick maps that tag to a league alias,
 * stores the new flag in DBHelper and passes the alias to JsonRegister.updateLeagues.
 */
package com.rendalix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendalix.R;
import com.rendalix.core.JsonRegister;
import com.rendalix.core.LeaguesData;
import com.rendalix.models.commands.Command;
import com.rendalix.models.matches.ComingMatch;
import com.rendalix.models.matches.FinishedMatch;
import com.rendalix.models.matches.GoingMatch;
import com.rendalix.models.matches.Match;
import com.rendalix.utils.DBHelper;
import com.rendalix.utils.DateUtils;
import com.rendalix.utils.FormatUtils;
import com.rendalix.utils.ImageLoaderUtils;

import java.util.List;

@SuppressLint("NewApi")
public class MatchesAdapter extends Adapter<Match> implements View.OnClickListener {

	/**
	 * Scheme prefix that resIdToUri joins with the package name and SLASH.
	 */
	public static final String ANDROID_RESOURCE = "android.resource://";

	public static final String SLASH = "/";

	/**
	 * Created once per adapter and shared by all rows, for team and channel logos.
	 */
	private ImageLoader mImageLoader;
	/**
	 * Source and store of the per-alias push flag, read while binding and written in onClick.
	 */
	private DBHelper mDbHelper;

	public MatchesAdapter(Context context, List<Match> items) {
		super(context, items);
		mImageLoader = ImageLoaderUtils.buildImageLoader(context, 30, 30);
		mDbHelper = new DBHelper(context);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_match, viewGroup, false);
			holder = new ViewHolder();
			holder.firstCommandLogo = (ImageView) view
					.findViewById(R.id.image_first_command_logo);
			holder.firstCommandName = (TextView) view
					.findViewById(R.id.text_first_command_name);
			holder.firstCommandScore = (TextView) view
					.findViewById(R.id.text_first_command_score);
			holder.secondCommandLogo = (ImageView) view
					.findViewById(R.id.image_second_command_logo);
			holder.secondCommandName = (TextView) view
					.findViewById(R.id.text_second_command_name);
			holder.secondCommandScore = (TextView) view
					.findViewById(R.id.text_second_command_score);
			holder.startTime = (TextView) view.findViewById(R.id.text_start_time);
			holder.ft = (TextView) view.findViewById(R.id.text_ft);
			holder.lastEvent = (TextView) view
					.findViewById(R.id.text_last_event_minute);
			holder.channelLogo = (ImageView) view
					.findViewById(R.id.image_channel_logo);

			holder.ivGpLogo = (ImageView) view.findViewById(R.id.ivGpLogo);
			holder.txtGroupName = (TextView) view.findViewById(R.id.txtGroupName);
			holder.rlgrp = (RelativeLayout) view.findViewById(R.id.rlgrp);
			holder.isPushes = (ImageView) view.findViewById(R.id.IsPushes);
			// The listener is attached only at inflation, so every push icon routes to this
			// adapter's onClick. The icon carries its league in the tag that fillBaseMatchInfo
			// sets.
			holder.isPushes.setOnClickListener(this);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Match match = getItem(i);
		fillMatchView(holder, match);

		return view;
	}

	/**
	 * The base info is filled first, so the subtype step can override visibility and paint flags.
	 * A Match that is none of the three subtypes keeps whatever those views showed from the row's
	 * previous use.
	 */
	private void fillMatchView(ViewHolder holder, Match match) {
		fillBaseMatchInfo(holder, match);
		if (match instanceof ComingMatch) {
			fillComingMatch(holder, (ComingMatch) match);

		} else if (match instanceof GoingMatch) {
			fillGoingMatch(holder, (GoingMatch) match);

		} else if (match instanceof FinishedMatch) {
			fillFinishedMatch(holder, (FinishedMatch) match);

		}
		setupChannelLogo(match, holder);
	}

	/**
	 * Finished rows hide the start time and last-event minute but show both scores and the ft
	 * view.
	 */
	private void fillFinishedMatch(ViewHolder holder, FinishedMatch match) {
		holder.startTime.setVisibility(View.GONE);
		holder.lastEvent.setVisibility(View.GONE);
		Command firstCommand = match.getFirstCommand();
		Command secondCommand = match.getSecondCommand();

		holder.firstCommandScore.setText(String.valueOf(firstCommand.getScore()));
		holder.firstCommandScore.setVisibility(View.VISIBLE);

		holder.secondCommandScore
				.setText(String.valueOf(secondCommand.getScore()));
		holder.secondCommandScore.setVisibility(View.VISIBLE);
		// Only a strict lead is bold, so 2 to 1 bolds the first team alone and 1 to 1 leaves both
		// plain.
		boolean isFirstCommandBold = firstCommand.getScore() > secondCommand
				.getScore();
		boolean isSecondCommandBold = secondCommand.getScore() > firstCommand
				.getScore();
		// setPaintFlags replaces the whole flag set. Each side is therefore always written in both
		// branches, so a bold flag left on a recycled row cannot stay.
		if (isFirstCommandBold) {
			holder.firstCommandName.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			holder.firstCommandScore.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		}
		else
		{
			holder.firstCommandName.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
			holder.firstCommandScore
					.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
		}
		if (isSecondCommandBold) {
			holder.secondCommandName.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			holder.secondCommandScore.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		}
		else
		{
			holder.secondCommandName.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
			holder.secondCommandScore
					.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
		}
		// This repeats the group handling from fillBaseMatchInfo with the same outcome.
		if (match.getGroupName() != null) {
			holder.rlgrp.setVisibility(RelativeLayout.VISIBLE);
			holder.txtGroupName.setText(match.getGroupName());
		} else {
			holder.rlgrp.setVisibility(RelativeLayout.GONE);
		}
		holder.ft.setVisibility(View.VISIBLE);
	}

	/**
	 * Running rows use the same score and bold rules as finished ones but hide ft.
	 */
	private void fillGoingMatch(ViewHolder holder, GoingMatch match) {
		holder.ft.setVisibility(View.GONE);
		holder.startTime.setVisibility(View.GONE);
		Command firstCommand = match.getFirstCommand();
		Command secondCommand = match.getSecondCommand();

		holder.firstCommandScore.setText(String.valueOf(firstCommand.getScore()));
		holder.firstCommandScore.setVisibility(View.VISIBLE);

		holder.secondCommandScore
				.setText(String.valueOf(secondCommand.getScore()));
		holder.secondCommandScore.setVisibility(View.VISIBLE);

		boolean isFirstCommandBold = firstCommand.getScore() > secondCommand
				.getScore();
		boolean isSecondCommandBold = secondCommand.getScore() > firstCommand
				.getScore();
		if (isFirstCommandBold) {
			holder.firstCommandName.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			holder.firstCommandScore.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		}
		else
		{
			holder.firstCommandName.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
			holder.firstCommandScore
					.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
		}
		if (isSecondCommandBold) {
			holder.secondCommandName.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			holder.secondCommandScore.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		}
		else {
			holder.secondCommandName.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
			holder.secondCommandScore
					.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
		}
		// The minute comes from getLastUpdate, and it is shown only when the match has a
		// translation. Otherwise it is hidden so a recycled row does not show a stale minute.
		if (match.isTranslation()) {
			holder.lastEvent.setText(FormatUtils.formatLastMinute(match.getLastUpdate()));
			holder.lastEvent.setVisibility(View.VISIBLE);
		} else {
			holder.lastEvent.setVisibility(View.GONE);
		}

		if (match.getGroupName() != null) {
			holder.rlgrp.setVisibility(RelativeLayout.VISIBLE);
			holder.txtGroupName.setText(match.getGroupName());
		} else {
			holder.rlgrp.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * Names are reset to plain because a recycled row may come from a finished or running match
	 * whose leader was bold. Scores, ft and the minute are hidden, and only the formatted start
	 * time is shown.
	 */
	private void fillComingMatch(ViewHolder holder, ComingMatch match) {
		holder.firstCommandName.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
		holder.secondCommandName.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
		holder.firstCommandScore.setVisibility(View.GONE);
		holder.secondCommandScore.setVisibility(View.GONE);
		holder.ft.setVisibility(View.GONE);
		holder.lastEvent.setVisibility(View.GONE);
		holder.startTime.setText(DateUtils.getFormattedTime(match.getStartTime()));
		holder.startTime.setVisibility(View.VISIBLE);

		if (match.getGroupName() != null) {
			holder.rlgrp.setVisibility(RelativeLayout.VISIBLE);
			holder.txtGroupName.setText(match.getGroupName());
		} else {
			holder.rlgrp.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * Both logos are handed to the shared loader with the same options, and names are set
	 * directly.
	 */
	private void fillBaseMatchInfo(ViewHolder holder, Match match) {
		Command firstCommand = match.getFirstCommand();
		Command secondCommand = match.getSecondCommand();

		DisplayImageOptions options = ImageLoaderUtils.getOptions();
		mImageLoader.displayImage(firstCommand.getLogoUri(), holder.firstCommandLogo,
				options);
		holder.firstCommandName.setText(firstCommand.getName());

		mImageLoader.displayImage(secondCommand.getLogoUri(),
				holder.secondCommandLogo, options);
		holder.secondCommandName.setText(secondCommand.getName());
		// Rows without a group name hide the whole group block, including the push icon, so its
		// tag and activated state are set only here.
		if (match.getGroupName() != null) {

			holder.isPushes
					.setImageResource(R.drawable.ic_action_volume_muted);

			// The alias lookup uses the trimmed name, and so does onClick through the tag below.
			if (mDbHelper.isPushes(LeaguesData.getLeagueAlias((match.getGroupName()
					.trim())))) {
				holder.isPushes.setImageResource(R.drawable.ic_action_volume_on);
				holder.isPushes.setActivated(true);
			} else {
				holder.isPushes
						.setImageResource(R.drawable.ic_action_volume_muted);
				holder.isPushes.setActivated(false);
			}
			holder.isPushes.setTag(match.getGroupName().trim());

			holder.rlgrp.setVisibility(RelativeLayout.VISIBLE);
			holder.txtGroupName.setText(match.getGroupName());
		} else {
			holder.rlgrp.setVisibility(RelativeLayout.GONE);
		}
	}

	public static Uri resIdToUri(Context context, int resId) {
		// For example, resId 42 gives the package name plus "/42" after the scheme prefix.
		return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + SLASH + resId);
	}

	private void setupChannelLogo(Match match, ViewHolder holder) {
		String logoUrl = match.getChannelLogoUrl();
		// A null URL hides the logo view entirely. Otherwise the view is made visible before the
		// loader fills it.
		if (logoUrl != null) {
			DisplayImageOptions options = ImageLoaderUtils.getOptions();
			holder.channelLogo.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(logoUrl, holder.channelLogo, options);
		} else {
			holder.channelLogo.setVisibility(View.GONE);
		}
	}

	private static class ViewHolder {

		ImageView firstCommandLogo;

		ImageView secondCommandLogo;

		ImageView channelLogo;

		TextView firstCommandName;

		TextView secondCommandName;

		TextView firstCommandScore;

		TextView secondCommandScore;

		TextView lastEvent;

		TextView startTime;

		TextView ft;

		ImageView ivGpLogo;

		TextView txtGroupName;

		RelativeLayout rlgrp;
		ImageView isPushes;
	}

	/**
	 * A press on the push icon switches the league's notifications. The current state is read from
	 * isActivated, which fillBaseMatchInfo synced with DBHelper when the row was bound.
	 */
	@Override
	public void onClick(View v) {
		String groupName = v.getTag().toString();
		Drawable volumeMuted = context.getResources().getDrawable(
				R.drawable.ic_action_volume_muted);
		Drawable volumeOn = context.getResources().getDrawable(
				R.drawable.ic_action_volume_on);

		JsonRegister json = JsonRegister.getInstance(context);
		String alias = LeaguesData.getLeagueAlias(groupName);
		// When there is no alias, the press is only logged, so the database, the icon and the
		// activated state all stay as they were.
		if (alias == null) {
			Log.e(getClass().getName(), "Alias for given League not found.");
			return;
		}
		// An inactive icon means pushes are off, so this branch turns them on. In both branches
		// the DBHelper write comes before updateLeagues, with the single alias in a one-element
		// array.
		if (!v.isActivated()) {
			mDbHelper.setPushes(alias, true);
			json.updateLeagues(context, new String[] { alias });
			((ImageView) v).setImageDrawable(volumeOn);
			v.setActivated(true);
		} else {
			mDbHelper.setPushes(alias, false);
			((ImageView) v).setImageDrawable(volumeMuted);
			// The activated state is flipped together with the icon so that the next press
			// reverses this one.
			v.setActivated(false);
			json.updateLeagues(context, new String[] { alias });

		}

	}
}
