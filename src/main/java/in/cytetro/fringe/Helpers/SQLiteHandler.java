package in.cytetro.fringe.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.cytetro.fringe.Models.Contact;

import java.util.ArrayList;
import java.util.List;

//Holds the saved quick contacts. AppService reads them, ManageContacts and the adapter change them
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fringe.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CONTACTS = "contacts";
    /**
     * The row key only orders reads; it is never read back into a Contact.
     */
    private static final String KEY_ROW = "_id";
    private static final String KEY_ID = "contact_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_IMAGE_URI = "image_uri";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The row key keeps the contacts in the order they were added.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (" + KEY_ROW + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ID + " TEXT, " + KEY_NAME + " TEXT, " + KEY_NUMBER + " TEXT, " + KEY_IMAGE_URI + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table deletes every saved contact, so raising DATABASE_VERSION wipes the
        // user's list.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    public void addContact(String id, String name, String number, String imageUri) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_NAME, name);
        values.put(KEY_NUMBER, number);
        // A null URI is stored as NULL, so it reads back as null and the default picture shows.
        values.put(KEY_IMAGE_URI, imageUri);
        // Nothing stops the same id and number being saved twice; deleteContact would then remove
        // both rows at once.
        getWritableDatabase().insert(TABLE_CONTACTS, null, values);
    }

    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_CONTACTS,
                new String[]{KEY_ID, KEY_NAME, KEY_NUMBER, KEY_IMAGE_URI}, null, null, null, null, KEY_ROW);
        while (cursor.moveToNext()) {
            // The indexes follow the projection above: id, name, number, image URI, the same order
            // the Contact constructor takes.
            contacts.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return contacts;
    }

    /**
     * A contact can have several numbers, so the number is matched along with the id.
     */
    public void deleteContact(Contact contact) {
        getWritableDatabase().delete(TABLE_CONTACTS, KEY_ID + " = ? AND " + KEY_NUMBER + " = ?",
                new String[]{contact.getId(), contact.getNumber()});
    }
}
