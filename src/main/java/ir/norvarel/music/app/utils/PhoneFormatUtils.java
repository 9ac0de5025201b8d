package ir.norvarel.music.app.utils;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * The display form of a phone number, read in the region of the app's country setting. A number
 * that cannot be read throws, and the caller shows it as it is.
 */
public class PhoneFormatUtils {

    public PhoneFormatUtils() {
    }

    public String format(Context context, String number) throws NumberParseException {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        return util.format(util.parse(number, SharedPref.read(context, "lancc").toUpperCase()),
                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }
}
