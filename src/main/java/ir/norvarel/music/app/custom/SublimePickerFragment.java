/*
 * Builds its whole view in code: a DatePicker above a row holding the cancel and OK buttons. The
 * listener given to setCallback hears the outcome, and the dialog dismisses itself after either
 * button. Both buttons check for a listener first, so with none set a tap only closes the dialog.
 */
package ir.norvarel.music.app.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

/**
 * A dialog that picks one day. The options in the "SUBLIME_OPTIONS" argument ask only for the
 * date picker without a range, which is all this dialog offers. OK hands the day back with the
 * current time of day; cancel reports that nothing was picked.
 */
public class SublimePickerFragment extends DialogFragment {

    /**
     * The dialog's two outcomes; each button tap reports exactly one of them.
     */
    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                     String recurrenceRule);
    }

    /**
     * Held only by this instance, so a dialog that the system recreates through the empty
     * constructor has no listener until setCallback runs again.
     */
    private Callback mCallback;

    /**
     * The fragment framework needs a public no-argument constructor to recreate the dialog.
     */
    public SublimePickerFragment() {
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(getActivity());
        layout.addView(datePicker);

        LinearLayout buttons = new LinearLayout(getActivity());
        Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCancelled();
                }
                dismiss();
            }
        });
        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.getInstance is now, and set(year, month, day) changes only the date
                // fields; picked at 14:05, the report is 14:05 on the chosen day. DatePicker's
                // month is zero-based like Calendar's, so it passes straight through.
                Calendar day = Calendar.getInstance();
                day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (mCallback != null) {
                    // The recurrence is always DOES_NOT_REPEAT with a null rule, because this
                    // dialog offers no recurrence.
                    mCallback.onDateTimeRecurrenceSet(new SelectedDate(day), day.get(Calendar.HOUR_OF_DAY),
                            day.get(Calendar.MINUTE), SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
                }
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        layout.addView(buttons);
        return layout;
    }
}
