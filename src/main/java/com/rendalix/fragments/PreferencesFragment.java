/*
 * Settings screen for goal notifications, with an enable checkbox and a volume checkbox. Both are
 * loaded from a private SharedPreferences file, and tapping either label also toggles its box.
 * Save stores both flags and a period of 1, starts GoalNotificationsService with the volume flag
 * as an extra, and then calls onCancel on the host, just as Cancel does. The host activity must
 * implement PreferencesFragmentListenerInterface.
 */
package com.rendalix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendalix.R;
import com.rendalix.services.GoalNotificationsService;

public class PreferencesFragment extends SherlockFragment {

	private static final String SAVED_PERIOD_TAG = "saved_period";
	private static final String SAVED_VOLUME_TAG = "saved_volume";
	
	/**
	 * Key of the enable flag, which reads as false when absent.
	 */
	public static final String SAVED_ENABLE_TAG = "saved_enable";
	
	private PreferencesFragmentListenerInterface mFragmentListener;
	private SharedPreferences mPreferences;

	private CheckBox mEnableCheckBox;
	private CheckBox mVolumeCheckBox;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mFragmentListener = (PreferencesFragmentListenerInterface) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_preferences, null);

		// The file name is the class's toString, i.e. "class " plus the full class name, so any
		// other reader must open the same string. MODE_MULTI_PROCESS asks Android to reload the
		// file when another process opens it.
		mPreferences = getActivity().getSharedPreferences(
				PreferencesFragment.class.toString(), Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);

		initializeControls(rootView);
		setupSpinner(rootView);
		setupListeners(rootView);

		return rootView;
	}

	private void initializeControls(View rootView) {
		mEnableCheckBox = (CheckBox) rootView
				.findViewById(R.id.check_notifications);
		mVolumeCheckBox = (CheckBox) rootView
				.findViewById(R.id.check_volume_notifications);
	}

	private void setupSpinner(View rootView) {
		ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.update_periods, R.layout.black_spinner_row);
		adapter.setDropDownViewResource(R.layout.black_spinner_row);
	}

	/**
	 * Re-applies the stored values with the same defaults as setupListeners: enable false, volume
	 * true. It needs onCreateView to have run, since it uses mPreferences and the checkboxes.
	 */
	public void restore() {
		boolean isEnable = mPreferences.getBoolean(SAVED_ENABLE_TAG, false);
		mEnableCheckBox.setChecked(isEnable);

		boolean volume = mPreferences.getBoolean(SAVED_VOLUME_TAG, true);
		mVolumeCheckBox.setChecked(volume);
	}

	public void setupListeners(View rootView) {

		// Initial state comes from the stored values: enable defaults to false, volume to true.
		boolean isEnable = mPreferences.getBoolean(SAVED_ENABLE_TAG, false);
		mEnableCheckBox.setChecked(isEnable);

		TextView enableTextView = (TextView) rootView.findViewById(R.id.text_notifications);
		enableTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label flips the checkbox, so the text works as part of the control.
				mEnableCheckBox.setChecked(!mEnableCheckBox.isChecked());
			}
		});

		boolean volume = mPreferences.getBoolean(SAVED_VOLUME_TAG, true);
		mVolumeCheckBox.setChecked(volume);

		TextView volumeTextView = (TextView) rootView
				.findViewById(R.id.text_volume_notifications);
		volumeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVolumeCheckBox.setChecked(!mVolumeCheckBox.isChecked());
			}
		});

		Button cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragmentListener.onCancel();
			}
		});

		Button saveButton = (Button) rootView.findViewById(R.id.button_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentActivity activity = getActivity();
				Intent serviceIntent = new Intent(activity,GoalNotificationsService.class);

				// commit writes synchronously, so the values are stored before startService is
				// called.
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putBoolean(SAVED_ENABLE_TAG, mEnableCheckBox.isChecked());
				editor.putBoolean(SAVED_VOLUME_TAG, mVolumeCheckBox.isChecked());
				editor.putInt(SAVED_PERIOD_TAG, 1);
				editor.commit();

				serviceIntent.putExtra(GoalNotificationsService.VOLUME_KEY, mVolumeCheckBox.isChecked());
				// The service is started even when notifications are unchecked; only the volume
				// flag goes in the intent, and the enable flag only in preferences.
				activity.startService(serviceIntent);
				
				// Save ends like Cancel, letting the host close the screen.
				mFragmentListener.onCancel();
			}
		});

	}

	public interface PreferencesFragmentListenerInterface {
		void onCancel();
	}

}
