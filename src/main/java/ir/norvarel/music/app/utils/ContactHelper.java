package ir.norvarel.music.app.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

/**
 * Deletes device contacts on a worker thread. Without WRITE_CONTACTS the provider refuses, and
 * the refusal is only logged.
 */
public class ContactHelper {

    public static void deleteContactAll(ContentResolver resolver) {
        try {
            resolver.delete(RawContacts.CONTENT_URI, null, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one contact with the number, spaces aside as the contact screens store it. The
     * duplicate pass calls it once for each surplus copy, so one call must delete only one.
     */
    public static boolean deleteContact(ContentResolver resolver, String number) {
        try (Cursor cursor = resolver.query(Phone.CONTENT_URI,
                new String[]{Phone.RAW_CONTACT_ID, Phone.NUMBER}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String phone = cursor.getString(1);
                if (phone != null && phone.replace(" ", "").equals(number.replace(" ", ""))) {
                    return resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                            cursor.getLong(0)), null, null) > 0;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }
}
