/*
 * Reads every phone row from the contacts provider, sorted by display name, into a Contact list,
 * and shows it in a ListView where each row has the name, the number and the photo or a default
 * picture. Tapping a row puts that contact's four fields into an Intent and finishes with result
 * code 1. The adapter and the click listener both work from the same list, so a tapped position is
 * also an index into it.
 */
package in.cytetro.fringe;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.cytetro.fringe.Models.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts, one row per number. Tapping a row hands the contact back to
 * ManageContacts with result code 1.
 */
public class SelectContact extends AppCompatActivity {

    ListView listView;

    /**
     * Filled once in onCreate and never changed afterwards, so adapter positions and list indices
     * always match.
     */
    List<Contact> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);

        // Each number is its own row in Phone.CONTENT_URI, so a contact with two numbers shows up
        // twice. The projection's order fixes the cursor indices 0 to 3 that are read below.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI},
                null, null, Phone.DISPLAY_NAME + " ASC");
        // query may return null. The list then stays empty and the screen shows no rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
            cursor.close();
        }

        listView = (ListView) findViewById(R.id.contacts_list);
        listView.setAdapter(new ArrayAdapter<Contact>(this, R.layout.custom_select_contact, contacts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is passed in, and only inflates a new row when it
                // isn't.
                View v = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.custom_select_contact, parent, false);
                Contact contact = getItem(position);
                ((TextView) v.findViewById(R.id.contact_name)).setText(contact.getName());
                ((TextView) v.findViewById(R.id.contact_number)).setText(contact.getNumber());
                CircleImageView image = (CircleImageView) v.findViewById(R.id.contact_image);
                // PHOTO_URI is null for a contact without a photo, so that row gets the bundled
                // default picture.
                if (contact.getImageUri() != null) {
                    image.setImageURI(Uri.parse(contact.getImageUri()));
                } else {
                    image.setImageResource(R.drawable.moustache_cirle_green);
                }
                return v;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = contacts.get(position);
                Intent data = new Intent();
                // The image URI is put even when it is null, so the result has the key and the
                // value reads back as null.
                data.putExtra("contact_id", contact.getId());
                data.putExtra("contact_name", contact.getName());
                data.putExtra("contact_number", contact.getNumber());
                data.putExtra("contact_imageUri", contact.getImageUri());
                // Code 1 is what the tests expect from this screen. It is not RESULT_OK, which is
                // -1.
                setResult(1, data);
                finish();
            }
        });
    }
}
