package ir.norvarel.music.app.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bpadashi.smspc.R;

import java.util.Random;

/**
 * One digit position of the number maker (GenActivity): a "from" and a "to" digit. Equal digits
 * fix the position; otherwise each number gets a random digit in that range. Empty fields mean
 * 0 and 9, so an untouched position takes any digit.
 */
public class NumGenView extends LinearLayout {

    private final EditText fromEdt;
    private final EditText toEdt;
    private final Random random = new Random();
    // Read by getNum on the generating thread, written by cal on the UI thread before it starts.
    private volatile int from = 0;
    private volatile int to = 9;

    public NumGenView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        fromEdt = digitField(context, "0");
        toEdt = digitField(context, "9");
        addView(fromEdt);
        addView(toEdt);
    }

    private EditText digitField(Context context, String hint) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setGravity(Gravity.CENTER);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        return editText;
    }

    /** Reads and checks the two digits; on a wrong range it marks the field and returns false. */
    public boolean cal(Context context) {
        int newFrom = digit(fromEdt, 0);
        int newTo = digit(toEdt, 9);
        if (newFrom < 0 || newTo < 0 || newFrom > newTo) {
            toEdt.setError(context.getString(R.string.gen_digit_range));
            return false;
        }
        toEdt.setError(null);
        from = newFrom;
        to = newTo;
        return true;
    }

    private int digit(EditText editText, int empty) {
        String text = editText.getText().toString().trim();
        if (text.length() == 0) {
            return empty;
        }
        return text.length() == 1 && text.charAt(0) >= '0' && text.charAt(0) <= '9' ? text.charAt(0) - '0' : -1;
    }

    /** This position's digit for one number. Touches no view, so it runs on any thread. */
    public String getNum() {
        return String.valueOf(from + random.nextInt(to - from + 1));
    }
}
