package ir.norvarel.music.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Tests only: the phone's SMS, contacts or media provider as one in-memory SQLite table, since
 * Robolectric has neither. Each path of the authority reads and writes the same rows; a path
 * that ends in an id (raw_contacts/ID) deletes the rows of that raw contact.
 */
public class TableProvider extends ContentProvider {

    final SQLiteDatabase db = SQLiteDatabase.create(null);

    public static TableProvider register(String authority) {
        return Robolectric.setupContentProvider(TableProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, address, body, date, display_name, data1, raw_contact_id INTEGER, _data)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("t", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("t", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String id = uri.getLastPathSegment();
        if (id != null && id.matches("\\d+")) {
            selection = "raw_contact_id = ?";
            args = new String[]{id};
        }
        return db.delete("t", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("t", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
