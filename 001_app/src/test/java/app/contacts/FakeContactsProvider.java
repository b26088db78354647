/*
 * An in-memory contacts provider for tests, registered under the contacts authority so that the
 * app's resolver calls reach it. Each phone number is one row of the data table, tagged with its
 * contact id, name and lookup key. add and names let tests fill and read the table, query serves
 * both a single contact and the raw rows, and delete removes a whole contact by its lookup key.
 */
package app.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts for tests (Robolectric has no contacts provider): phone rows in an SQLite
 * table, read and deleted through the URIs the app uses.
 */
public class FakeContactsProvider extends ContentProvider {
    SQLiteDatabase db;

    public static FakeContactsProvider install() {
        return Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so its contents go away with the provider.
        db = SQLiteDatabase.create(null);
        // NOCASE on sort_key orders "alice" before "Bob", where plain comparison would put "Bob"
        // first.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " photo_uri TEXT, data1 TEXT, lookup TEXT, sort_key TEXT COLLATE NOCASE)");
        return true;
    }

    /** A contact with these phone numbers; its id. */
    public long add(String name, String... numbers) {
        // The new id is the count of distinct contacts plus one, so after two contacts the next id
        // is 3. A call with no numbers inserts no row, so the next call gets the same id.
        long id = 1 + db.compileStatement("SELECT count(DISTINCT contact_id) FROM data").simpleQueryForLong();
        for (String number : numbers) {
            ContentValues row = new ContentValues();
            row.put("contact_id", id);
            row.put("display_name", name);
            row.put("data1", number);
            row.put("lookup", "key" + id);
            row.put("sort_key", name);
            db.insert("data", null, row);
        }
        return id;
    }

    public List<String> names() {
        List<String> names = new ArrayList<>();
        // DISTINCT folds a contact's several number rows into one name.
        try (Cursor cursor = db.rawQuery("SELECT DISTINCT display_name FROM data ORDER BY sort_key", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().get(0).equals("contacts")) {
            // one contact (contacts/<id>, as the insert screen returns it): its row of Contacts
            return db.query(true, "data", new String[]{"contact_id AS _id", "display_name"}, "contact_id = ?",
                    new String[]{uri.getLastPathSegment()}, null, null, null, null);
        }
        // Any other path reads the raw rows with the caller's projection, selection and sort
        // order.
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** contacts/lookup/<key>: the whole contact. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The caller's selection is ignored, and the count returned is of rows, one per number,
        // not of contacts.
        return db.delete("data", "lookup = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
