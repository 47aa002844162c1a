/*
 * Tests the contact screens through Robolectric, with StubContactsProvider registered at the
 * contacts authority. It holds two phone rows: Zoe without a photo and Ann with one, whose URI
 * yields a small PNG. SelectContact is checked on its own and through pick, which follows the
 * user's path. ManageContacts' add item starts SelectContact for a result, and the tapped row's
 * result is fed back. The test then reads the SQLiteHandler table and the RecyclerView. setUp
 * clears the running flag and enables the overlay, so any saved change shows up as a started
 * service.
 */
package in.cytetro.fringe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.StubContactsProvider;

import in.cytetro.fringe.Helpers.PrefsManager;
import in.cytetro.fringe.Helpers.RunningPrefs;
import in.cytetro.fringe.Helpers.SQLiteHandler;
import in.cytetro.fringe.Models.Contact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Managing, removing and selecting contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    Application app;
    SQLiteHandler db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new SQLiteHandler(app);
        RunningPrefs.isServiceRuning = false;
        // The overlay is enabled so that changes are expected to start the service. The refusal
        // test relies on no start happening.
        new PrefsManager(app).setKeyIsEnabled(true);
        Robolectric.setupContentProvider(StubContactsProvider.class, ContactsContract.AUTHORITY);
        // Zoe goes in first, but SelectContact sorts by name, so Ann is at position 0 and Zoe at
        // 1.
        addPhoneRow("7", "Zoe", "0555", null);
        addPhoneRow("3", "Ann", "0111", PHOTO);
        // Opening the photo URI returns the PNG stream, so Ann's image view can decode a real
        // bitmap instead of keeping the default picture.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(PHOTO), ContactsTest::png);
    }

    static final String PHOTO = "content://com.android.contacts/contacts/3/photo";

    static InputStream png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 blank bitmap encoded as PNG, which is just enough for the image view to
        // decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private void addPhoneRow(String id, String name, String number, String photo) {
        ContentValues row = new ContentValues();
        row.put(Phone.CONTACT_ID, id);
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        row.put(Phone.PHOTO_URI, photo);
        app.getContentResolver().insert(Phone.CONTENT_URI, row);
    }

    private ManageContacts openManageContacts() {
        ManageContacts activity = Robolectric.buildActivity(ManageContacts.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView list(ManageContacts activity) {
        return (RecyclerView) activity.findViewById(R.id.selected_contacts_list);
    }

    /** Opens SelectContact from the Add item, taps the row at index, and hands the result back. */
    private void pick(ManageContacts manage, int index) {
        assertTrue(shadowOf(manage).clickMenuItem(R.id.action_add));
        // The shadow records only intents started for a result, so ManageContacts must use
        // startActivityForResult.
        Intent request = shadowOf(manage).getNextStartedActivityForResult().intent;
        SelectContact select = Robolectric.buildActivity(SelectContact.class, request).setup().get();
        ListView rows = (ListView) select.findViewById(R.id.contacts_list);
        // The view is null because SelectContact's listener reads its own list by position.
        rows.performItemClick(null, index, index);
        assertTrue(select.isFinishing());
        // Feeds the code and intent back as onActivityResult would receive them.
        shadowOf(manage).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.contact_name)).getText().toString();
    }

    @Test
    public void selectContactListsThePhoneContactsAndReturnsTheTappedOne() {
        SelectContact select = Robolectric.buildActivity(SelectContact.class).setup().get();
        ListView rows = (ListView) select.findViewById(R.id.contacts_list);
        assertEquals(2, rows.getAdapter().getCount());
        // Index 1 is Zoe because the rows are sorted by name.
        View zoe = rows.getAdapter().getView(1, null, rows);
        assertEquals("Zoe", name(zoe));
        assertEquals("0555", ((TextView) zoe.findViewById(R.id.contact_number)).getText().toString());
        assertEquals(R.drawable.moustache_cirle_green,
                shadowOf(((ImageView) zoe.findViewById(R.id.contact_image)).getDrawable()).getCreatedFromResId());
        View ann = rows.getAdapter().getView(0, null, rows);
        // Ann has a photo, so her drawable must not come from the default resource.
        assertNotEquals(R.drawable.moustache_cirle_green, shadowOf(((ImageView) ann.findViewById(R.id.contact_image)).getDrawable()).getCreatedFromResId());
        // The row layout has a remove button, which this screen hides.
        assertEquals(View.GONE, zoe.findViewById(R.id.button_remove_contact).getVisibility());

        rows.performItemClick(zoe, 1, 1);
        assertEquals(1, shadowOf(select).getResultCode());
        Intent data = shadowOf(select).getResultIntent();
        assertEquals("7", data.getStringExtra("contact_id"));
        assertEquals("Zoe", data.getStringExtra("contact_name"));
        assertEquals("0555", data.getStringExtra("contact_number"));
        // The key is present even though the value is null.
        assertTrue(data.hasExtra("contact_imageUri"));
        assertNull(data.getStringExtra("contact_imageUri"));
        assertTrue(select.isFinishing());
    }

    @Test
    public void aPickedContactIsSavedListedAndRestartsTheService() {
        // Bob is stored before the screen opens, so the list starts with one row.
        db.addContact("9", "Bob", "0999", null);
        ManageContacts manage = openManageContacts();
        assertEquals(1, list(manage).getAdapter().getItemCount());

        pick(manage, 0);
        List<Contact> saved = db.getAllContacts();
        assertEquals(2, saved.size());
        // getAllContacts orders by row key, so Ann, saved last, is at index 1, while Bob keeps his
        // null photo at index 0.
        assertEquals("Ann", saved.get(1).getName());
        assertEquals(PHOTO, saved.get(1).getImageUri());
        assertNull(saved.get(0).getImageUri());
        assertEquals(2, list(manage).getAdapter().getItemCount());
        // Saving a contact is expected to start the service.
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aSixthContactIsRefused() {
        // Five contacts, ids "0" to "4" with numbers "000" to "004", reach the limit before
        // anything is picked.
        for (int i = 0; i < 5; i++) db.addContact("" + i, "C" + i, "00" + i, null);
        ManageContacts manage = openManageContacts();

        pick(manage, 0);
        // A refusal leaves both the table and the list at five rows and starts no service.
        assertEquals("Free version limit reached", ShadowToast.getTextOfLatestToast());
        assertEquals(5, db.getAllContacts().size());
        assertEquals(5, list(manage).getAdapter().getItemCount());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theRemoveButtonDeletesTheContactAndRestartsTheService() {
        // Three rows, so the remove test can delete the middle one and then check which row moved
        // up.
        db.addContact("1", "First", "0100", null);
        db.addContact("2", "Second", "0200", null);
        db.addContact("3", "Third", "0300", null);
        RecyclerView rows = list(openManageContacts());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.button_remove_contact).getVisibility());

        View remove = rows.getChildAt(1).findViewById(R.id.button_remove_contact);
        remove.performClick();
        // A second quick tap, before the list is laid out again, removes nothing more.
        remove.performClick();
        // Idling runs work posted to the main thread, so the list reflects the deletion.
        shadowOf(Looper.getMainLooper()).idle();
        // Two quick taps removed exactly one row, Second.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The row that moved up removes itself, not the one that stood at its old place.
        rows.getChildAt(1).findViewById(R.id.button_remove_contact).performClick();
        // Third now sits at position 1, and its button deleted Third, leaving only First.
        List<Contact> saved = db.getAllContacts();
        assertEquals(1, saved.size());
        assertEquals("First", saved.get(0).getName());
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
