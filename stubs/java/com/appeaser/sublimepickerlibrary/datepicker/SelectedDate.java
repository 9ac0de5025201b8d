/*
 * Stand-in for SublimePicker's SelectedDate (com.appeaser.sublimepickerlibrary), which no
 * registry here serves: the single day the app's SublimePickerFragment hands back.
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {

    private final Calendar startDate;

    public SelectedDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getStartDate() {
        return startDate;
    }
}
