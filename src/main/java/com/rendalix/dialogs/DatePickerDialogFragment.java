package com.rendalix.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.Calendar;

/**
 * Date picker whose initial date is kept in static fields, so the last stored date carries over to
 * every later instance.
 */
public class DatePickerDialogFragment extends SherlockDialogFragment {

    private DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * All three zero means no date stored yet. Month is zero-based, as in Calendar and
     * DatePickerDialog.
     */
    public static int currentYear, currentMonth, currentDay;

    /**
     * Used by the framework when it restores the dialog, which has lost its listener then.
     */
    public DatePickerDialogFragment() {
    }

    public DatePickerDialogFragment(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored picker is closed rather than shown without a listener for its date.
        if (dateSetListener == null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();

        // Nothing stored yet, so the picker opens on today's date.
        if (currentYear == 0 && currentMonth == 0 && currentDay == 0) {
            currentYear = c.get(Calendar.YEAR);
            currentMonth = c.get(Calendar.MONTH);
            currentDay = c.get(Calendar.DAY_OF_MONTH);
        }
        return new DatePickerDialog(getActivity(), dateSetListener,
                currentYear, currentMonth, currentDay);
    }
}
