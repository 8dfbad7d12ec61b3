package com.lanritro.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanritro.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker whose pick goes to the host activity's DatePickerCallback. The full date is in the
 * server's yyyy-MM-dd form, the month counts from 1, and the display date is WVDateLib.localDob's
 * form. When the argument under R.string.show is R.string.max_current, no date after today can be
 * picked.
 */
public class DatePickerFragmentDialogue extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerCallback {
        void datePickerCallback(String fullDate, int year, int month, int day, String displayDate);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), this,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        if (getArguments() != null && getString(R.string.max_current).equals(getArguments().getString(getString(R.string.show)))) {
            dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        }
        return dialog;
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        int month = monthOfYear + 1;
        String fullDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, dayOfMonth);
        ((DatePickerCallback) requireActivity()).datePickerCallback(fullDate, year, month, dayOfMonth, WVDateLib.localDob(fullDate));
    }
}
