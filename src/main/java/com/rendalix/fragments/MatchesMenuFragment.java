/*
 * Lets the user pick a date and a match type, downloads the list of matches for that choice in the
 * background, and hands the list to the host activity. The chosen date lives in three static
 * fields of DatePickerDialogFragment. The first setup, the day buttons and the date dialog all
 * write it through saveCurrentDate, and the download task reads it when it starts. mMatchType is
 * null for all events and is set only by the spinner. Every download first passes a NetworkUtils
 * check: passing true uses showMessageIsOnline, false uses isOnline. The host activity must
 * implement MatchesMenuFragmentListener and is also told when the fragment is hidden or shown.
 */
package com.rendalix.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendalix.R;
import com.rendalix.core.RssReader;
import com.rendalix.dialogs.DatePickerDialogFragment;
import com.rendalix.models.matches.ComingMatch;
import com.rendalix.models.matches.Match;
import com.rendalix.utils.DateUtils;
import com.rendalix.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MatchesMenuFragment extends SherlockFragment{

	/**
	 * Callbacks the host activity provides; onAttach casts the activity to this type.
	 */
	public interface MatchesMenuFragmentListener {
		public void onMatchesDownloaded(List<Match> matchList);
		public void onMenuShow();
		public void onMenuHide();
	}
	
	/**
	 * Type string passed to the reader; null means no type filter, and it stays null until the
	 * user picks a type.
	 */
	private String mMatchType;
	/**
	 * Replaced by the dialog from ProgressDialog.show when a download starts, so dismiss always
	 * targets the most recent instance.
	 */
	private ProgressDialog mProgressDialog;
	
	private MatchesMenuFragmentListener mFragmentListener;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement the interface fails here with ClassCastException.
		mFragmentListener = (MatchesMenuFragmentListener) activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Called when a FragmentTransaction hides or shows this fragment; the host only learns the
		// new state through these calls.
		if(hidden){
			mFragmentListener.onMenuHide();
		}else{
			mFragmentListener.onMenuShow();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_matches_menu, container, false);
		
		// Created up front so onPostExecute and onDestroyView can call dismiss even before any
		// download has shown a dialog.
		mProgressDialog = new ProgressDialog(getActivity());
		
		setupListeners(view);
		// The date must be saved before downloadMatchesInfo, because the task reads the static
		// date fields rather than taking parameters.
		setUiCurrentDate(view);
		downloadMatchesInfo(true);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mProgressDialog.dismiss();
	}
	
	private void setupSpinner(View view) {
		ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.matches_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		
		Spinner typeSpinner = (Spinner) view.findViewById(R.id.spinner_matches_type);
		typeSpinner.setAdapter(adapter);		
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The spinner fires once on setup; only react to user selections
			boolean noFirstSelection = false;
			
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
				if(noFirstSelection){
					mMatchType =(String) adapter.getItemAtPosition(pos);
					// The all-events entry is turned into null, so the reader receives no type
					// instead of that label.
					if(mMatchType.equals(getResources().getString(R.string.allEvents))){
						mMatchType = null;
					}
					downloadMatchesInfo(false);
				}
				else{
					noFirstSelection = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void setupListeners(View view) {
		setupDateTextView(view);
		setupButtons(view);
		setupSpinner(view);
	}

	private void setupButtons(View view) {
		ImageButton nextDayButton = (ImageButton) view.findViewById(R.id.button_next_day);
		nextDayButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The date is stored before the download starts, so the task reads the new day.
				addDayToCurrentDate(1);
				downloadMatchesInfo(false);
			}
		});
		
		ImageButton previousDayButton = (ImageButton) view.findViewById(R.id.button_previous_day);
		previousDayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDayToCurrentDate(-1);
				downloadMatchesInfo(false);
			}
		});
		
		ImageButton updateButton= (ImageButton) view.findViewById(R.id.button_update);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadMatchesInfo(true);
			}
		});
	}

	private void setupDateTextView(View view) {
		TextView dateTextView = (TextView) view.findViewById(R.id.text_date);
		dateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				// The picked date is shown and saved first, then the download runs with it.
				DialogFragment dialog = new DatePickerDialogFragment(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month,	int day) {
						setUiDate(year, month, day);
						downloadMatchesInfo(false);
					}
				});

				dialog.show(transaction, "date_dialog");
			}
		});
	}

	/**
	 * The sign is added as days and Calendar rolls over months and years: stored month 11, day 31
	 * plus 1 gives month 0, day 1 of the next year.
	 */
	private Calendar addDayToCurrentDate(int sign) {	
		// Starts from the current time of day; only year, month and day are replaced by the stored
		// date.
		Calendar instance = Calendar.getInstance();
		
		instance.set(Calendar.YEAR, DatePickerDialogFragment.currentYear);
		instance.set(Calendar.MONTH, DatePickerDialogFragment.currentMonth);
		instance.set(Calendar.DAY_OF_MONTH, DatePickerDialogFragment.currentDay);
		
		instance.add(Calendar.DAY_OF_MONTH, sign);
		
		setUiDate(instance);
		return instance;
	}

	private void setUiDate(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		setUiDate(year,month,day);
	}
	
	private void setUiDate(int year, int month, int day){
		// Uses getView, so it works only after onCreateView has returned; during onCreateView the
		// overload that takes the view is used instead.
		TextView dateTextView = (TextView) getView().findViewById(R.id.text_date);
		String dateToShow = DateUtils.getFormattedDate(month,day);
		dateTextView.setText(dateToShow);
		saveCurrentDate(year,month,day);
	}
	
	private void setUiDate(View view, int year, int month, int day){
		TextView dateTextView = (TextView) view.findViewById(R.id.text_date);
		String dateToShow = DateUtils.getFormattedDate(month,day);
		dateTextView.setText(dateToShow);
		saveCurrentDate(year,month,day);
	}
	
	/**
	 * The fields are static and shared with DatePickerDialogFragment, so the dialog and the
	 * download task both see this date, and it outlives this fragment instance.
	 */
	private void saveCurrentDate(int year, int month, int day) {
		DatePickerDialogFragment.currentYear = year;
		DatePickerDialogFragment.currentMonth = month;
		DatePickerDialogFragment.currentDay = day;
	}
	
	private void downloadMatchesInfo(boolean showMsgException) {
		if(showMsgException){
			if(NetworkUtils.showMessageIsOnline(getActivity())){
				new MatchInfoDownloader().execute();
			}
		}else{
			if(NetworkUtils.isOnline(getActivity())){
				new MatchInfoDownloader().execute();
			}
		}
	}
	
	/**
	 * Calendar months are 0-based, and the same 0-based month is stored and passed to the reader.
	 */
	private void setUiCurrentDate(View view) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		setUiDate(view,year,month,day);
	}
	
	 private class MatchInfoDownloader extends AsyncTask<Integer, Void, Object> {
		 
		 
	     @Override
	     protected Object doInBackground(Integer... arg) {
	    	 
	    	 // publishProgress runs onProgressUpdate on the UI thread, so the wait dialog appears
	    	 // while this thread does the network read.
	    	 publishProgress();
	    	 
	    	 RssReader rssReader = RssReader.getInstance();
	    	 
	    	 List<Match> downloadedList = null;
	    	 // The date is read once, so a date change during the download does not affect this
	    	 // request.
	    	 int currentYear = DatePickerDialogFragment.currentYear;
	    	 int currentMonth = DatePickerDialogFragment.currentMonth;
	    	 int currentDay = DatePickerDialogFragment.currentDay;
	    	 try {
				downloadedList = rssReader.readMatchesInfo(mMatchType,currentYear, currentMonth, currentDay);
			} catch (Exception e) {
				// Placeholder entry telling the user the download failed
				ComingMatch nullCommandMatch = new ComingMatch();
					
				nullCommandMatch.setChannelLogoUrl(null);
				nullCommandMatch.setFirstCommand(null);
				nullCommandMatch.setId(1L);
				nullCommandMatch.setGroupName("Bad internet connection");
				nullCommandMatch.setParent(false);
				nullCommandMatch.setSecondCommand(null);
				nullCommandMatch.setStartTime(null);
				
				downloadedList = new ArrayList<Match>();
				downloadedList.add(nullCommandMatch);
			}
	    	
	         return downloadedList;
	     }

	     @Override
	     protected void onProgressUpdate(Void... values) {
	    	 super.onProgressUpdate(values);
	    	 try {
	    		// Showing only when no dialog is up keeps overlapping downloads from stacking
	    		// dialogs; errors while showing, such as having no activity, are swallowed.
	    		if (!mProgressDialog.isShowing()) {
	    			mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false, false);
	    		}
	    	} catch (Exception e) {
	    		
	    	}
	     }
	     
	     @SuppressWarnings("unchecked")
		@Override
	     protected void onPostExecute(Object result) {
		    	try {
		    		mProgressDialog.dismiss();
		    		
		    		List<Match> matchesInfo = (List<Match>) result;
		    		// A null result, or one that arrives after the fragment left its activity, is not
		    		// passed to the listener.
		    		if(matchesInfo != null && isAdded()){
		    			mFragmentListener.onMatchesDownloaded(matchesInfo);
		    		}
		        } catch (IllegalArgumentException e) {
		        	// Both catches only log the exception and the result; the listener is not
		        	// called.
		        	Log.e("onPostExecute",e + "");
		        	Log.e("onPostExecute",result.toString());
		        } catch (NullPointerException e){
		        	Log.e("onPostExecute",e + "");
		        	Log.e("onPostExecute",result.toString());
		        }
	     }
	 }
	
}
