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
     * Deletes one contact with the number, spaces aside as the contact screens store it: the last
     * one in the provider's order whose shown name is the given one, else the last one with the
     * number. A tapped row thus deletes its own contact, not another with the same number, and
     * the duplicate pass, which calls it once for each surplus copy, keeps the contact it lists
     * first for each number.
     */
    public static boolean deleteContact(ContentResolver resolver, String number, String name) {
        try (Cursor cursor = resolver.query(Phone.CONTENT_URI,
                new String[]{Phone.RAW_CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME}, null, null, null)) {
            long id = -1;
            for (boolean row = cursor != null && cursor.moveToLast(); row; row = cursor.moveToPrevious()) {
                String phone = cursor.getString(1);
                if (phone != null && phone.replace(" ", "").equals(number.replace(" ", ""))) {
                    // The screens show the number where a contact has no name.
                    String shown = cursor.isNull(2) || cursor.getString(2).isEmpty() ? phone : cursor.getString(2);
                    if (shown.equals(name)) {
                        id = cursor.getLong(0);
                        break;
                    }
                    if (id == -1) {
                        id = cursor.getLong(0);
                    }
                }
            }
            return id != -1 && resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id), null, null) > 0;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }
}
