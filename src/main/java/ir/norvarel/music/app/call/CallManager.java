package ir.norvarel.music.app.call;

import android.content.Context;
import android.net.Uri;
import android.telecom.Call;
import android.telephony.PhoneNumberUtils;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.utils.Serialize;

import java.util.List;

/**
 * Acts on the calls that CallService hands on: a ringing call from a number ticked in the
 * "callblockfilter" list (FilterByContactForCallActivity) is rejected. A removed call arrives as
 * (null, null) and needs nothing.
 */
public class CallManager {

    public static void updateCall(Call call, Context context) {
        if (call == null || context == null || call.getState() != Call.STATE_RINGING) return;

        Uri handle = call.getDetails().getHandle();
        List<Country> list = (List<Country>) Serialize.getInstance().readFromFile(context, "callblockfilter");
        if (handle == null || list == null) return;

        // The saved codes are contact numbers with the spaces removed, so they are compared the
        // way the phone compares numbers, with or without the country prefix.
        for (Country country : list) {
            if (country.isSelected() && PhoneNumberUtils.compare(handle.getSchemeSpecificPart(), country.getCode())) {
                call.reject(false, null);
                return;
            }
        }
    }
}
