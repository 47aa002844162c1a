/*
 * Stand-in for the phone's contacts store, which Robolectric does not have. It holds the phone
 * rows of ContactsContract (contact id, display name, number, photo URI) in an in-memory SQLite
 * table: rows go in through insert, and query answers from them with the columns, selection and
 * order asked for. Tests and runs register it for ContactsContract.AUTHORITY with
 * Robolectric.setupContentProvider; the app's manifest does not.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class StubContactsProvider extends ContentProvider {

    private static final String TABLE = "phone";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + Phone._ID + " INTEGER PRIMARY KEY, " + Phone.CONTACT_ID
                + " TEXT, " + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT, " + Phone.PHOTO_URI + " TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(TABLE, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the contacts provider, which returns a MIME type such
        // as Phone.CONTENT_TYPE.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }
}
