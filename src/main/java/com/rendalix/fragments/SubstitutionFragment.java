/*
 * Holds one row showing a substitution on the left or right side. The context constructor inflates
 * the layout once, and onCreateView returns that same view. fillLeftPart and fillRightPart pass
 * the view ids of one side to fillPart. fillPart writes the incoming player, the outgoing player
 * and the minute, and makes that side's substitution icon visible. After the no-argument
 * constructor, view is null, so the fill methods need the context constructor.
 */
package com.rendalix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendalix.R;
import com.rendalix.models.statistics.Player;
import com.rendalix.models.statistics.Substitution;
import com.rendalix.utils.FormatUtils;

public class SubstitutionFragment extends SherlockFragment {

	private View view;

	/**
	 * Used by the framework when it restores the row, which then has no content.
	 */
	public SubstitutionFragment() {
	}

	public SubstitutionFragment(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.fragment_substitutions,null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return view;
	}

	public void fillLeftPart(Substitution content) {
		fillPart(content,R.id.text_left_to_player,R.id.text_left_from_player,R.id.text_left_minute,R.id.image_left_substitution);
	}

	public void fillRightPart(Substitution content) {

		fillPart(content,R.id.text_right_to_player,R.id.text_right_from_player,R.id.text_right_minute,R.id.image_right_substitution);

	}

	/**
	 * Both players must be non-null, since their name and number are read directly. Only the
	 * filled side's image is made visible, so an unfilled side keeps the visibility set in the
	 * layout.
	 */
	private void fillPart(Substitution content, int toPlayerId, int fromPlayerId, int minuteId, int imageId) {
		
		Player fromPlayer = content.getFromPlayer();
		Player toPlayer = content.getToPlayer();
		int minute = content.getMinute();
		TextView toPlayerText = (TextView) view.findViewById(toPlayerId);
		toPlayerText.setText(FormatUtils.formatPlayer(toPlayer.getName(),toPlayer.getNumber()));
		
		TextView fromPlayerText = (TextView) view.findViewById(fromPlayerId);
		fromPlayerText.setText(FormatUtils.formatPlayer(fromPlayer.getName(),fromPlayer.getNumber()));
		TextView minuteText = (TextView) view.findViewById(minuteId);
		minuteText.setText(FormatUtils.formatLastMinute(minute));
		
		ImageView imageView = (ImageView) view.findViewById(imageId);
		imageView.setVisibility(View.VISIBLE);
	}
}
