/*
 * Holds one row of a two-sided player list. The context constructor inflates the layout once, and
 * onCreateView returns that same view. Callers can therefore fill the left or right half either
 * before or after the row is shown. One pair of fill methods takes a player event and the other a
 * plain player. All fill methods write to mFragmentView, which stays null after the no-argument
 * constructor, so they need the context constructor.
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
import com.rendalix.models.statistics.PlayerEvent;
import com.rendalix.models.translations.EventType;
import com.rendalix.utils.FormatUtils;
import com.rendalix.utils.InitUtils;

public class PlayersFragment extends SherlockFragment {

	private View mFragmentView;
	
	
	/**
	 * Used by the framework when it restores the row, which then has no content.
	 */
	public PlayersFragment() {
	}

	/**
	 * Inflating here rather than in onCreateView lets the fill methods run before the fragment is
	 * attached.
	 */
	public PlayersFragment(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFragmentView = inflater.inflate(R.layout.fragment_players, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mFragmentView;
	}
	
	public void fillLeftPart(PlayerEvent content) {
		fillPart(content,R.id.text_left_player,R.id.image_left_event);
	}
	
	public void fillRightPart(PlayerEvent content) {
		fillPart(content,R.id.text_right_player,R.id.image_right_event);
	}
	
	/**
	 * For an own goal, the short own-goal label is appended in parentheses before the name is
	 * formatted with the minute. The event icon is picked from the event type.
	 */
	private void fillPart(PlayerEvent content, int textPlayerId, int imageEventId) {
		String playerName = content.getPlayerName();
		if(content.getEventType() == EventType.OWN_GOAL){
			playerName += "("+ mFragmentView.getContext().getString(R.string.own_goal_short) + ")";
		}

		TextView playerText = (TextView) mFragmentView.findViewById(textPlayerId);
		playerText.setText(FormatUtils.formatPlayerWithMinute(playerName, content.getMinute()));
		
		ImageView eventLogo = (ImageView) mFragmentView.findViewById(imageEventId);
		InitUtils.fillEventLogo(eventLogo, content.getEventType());
	}
	
	/**
	 * The player overloads set only the name and number text; the event image is left as the
	 * layout defines it.
	 */
	public void fillLeftPart(Player content) {
		TextView textLeft = (TextView) mFragmentView.findViewById(R.id.text_left_player);
		textLeft.setText(FormatUtils.formatPlayer(content.getName(), content.getNumber()));
	}
	
	public void fillRightPart(Player content) {
		TextView textRight = (TextView) mFragmentView.findViewById(R.id.text_right_player);
		textRight.setText(FormatUtils.formatPlayer(content.getName(), content.getNumber()));
	}

}
