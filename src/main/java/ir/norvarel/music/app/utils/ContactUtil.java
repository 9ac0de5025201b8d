/*
 * Adds a number typed in by hand as a new device contact, in one batch of three provider inserts:
 * a raw contact with no account, then a name row and a mobile number row that both point back to
 * it. Any error from the batch is only logged, so the caller gets no sign of whether the contact
 * was written.
 */
package ir.norvarel.music.app.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

import ir.norvarel.music.app.Model.Country;

/**
 * Writes a number added by hand to the device contacts as well. The screens that call it ask only
 * for READ_CONTACTS or READ_CALL_LOG, so a refused write is only logged.
 */
public class ContactUtil {

    public static void addContact(Context context, Country country) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This insert must stay first, since the two data rows below take their raw contact id
        // from result 0 of the batch.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        // The back-reference fills in the id that the first insert returns, tying the name to the
        // new contact.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, country.name)
                .build());
        // The number is stored as country.code exactly as given, typed as mobile.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, country.code)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                .build());
        // The batch is applied as a whole, and every exception is caught, a refused write
        // included.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
