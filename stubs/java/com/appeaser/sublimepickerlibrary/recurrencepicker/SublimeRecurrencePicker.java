/*
 * Stand-in for SublimePicker's SublimeRecurrencePicker (com.appeaser.sublimepickerlibrary), which
 * no registry here serves. The app only names its RecurrenceOption type; its picker offers no
 * recurrence, so the one option is that the date does not repeat.
 */
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {

    public enum RecurrenceOption {
        DOES_NOT_REPEAT
    }
}
