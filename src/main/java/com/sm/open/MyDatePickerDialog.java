package com.sm.open;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * A spinner date picker that can hide its day field to pick only a year and month. The listener
 * is told whether the day was shown.
 */
public class MyDatePickerDialog extends android.app.DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(boolean isShowDay, DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final OnDateSetListener listener;
    private boolean showDay = true;

    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
                              int dayOfMonth) {
        // The Holo theme gives the spinner layout, which has a day field to hide.
        super(context, android.R.style.Theme_Holo_Light_Dialog, null, year, monthOfYear, dayOfMonth);
        this.listener = listener;
        getDatePicker().setCalendarViewShown(false);
        getDatePicker().setSpinnersShown(true);
    }

    public void setShowDay(boolean showDay) {
        this.showDay = showDay;
        int id = Resources.getSystem().getIdentifier("day", "id", "android");
        View day = id == 0 ? null : getDatePicker().findViewById(id);
        if (day != null) {
            day.setVisibility(showDay ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            DatePicker picker = getDatePicker();
            picker.clearFocus();
            listener.onDateSet(showDay, picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        } else {
            super.onClick(dialog, which);
        }
    }
}
