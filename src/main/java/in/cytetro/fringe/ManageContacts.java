/*
 * Lists the saved quick contacts from SQLiteHandler in a RecyclerView and lets the user add more
 * through SelectContact. A picked contact comes back in onActivityResult, where it is appended to
 * the list, stored in the database and shown. The service is then restarted so its overlay reloads
 * the contacts. At most five contacts are accepted.
 */
package in.cytetro.fringe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import in.cytetro.fringe.Adapters.SelectedContactsAdapter;
import in.cytetro.fringe.Helpers.PrefsManager;
import in.cytetro.fringe.Helpers.RunningPrefs;
import in.cytetro.fringe.Helpers.SQLiteHandler;
import in.cytetro.fringe.Models.Contact;

import java.util.ArrayList;
import java.util.List;

public class ManageContacts extends AppCompatActivity {

    RecyclerView recyclerView;

    SelectedContactsAdapter selectedContactsAdapter;

    List<Contact> contacts = new ArrayList<>();

    SQLiteHandler sqLiteHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_contacts);

        sqLiteHandler = new SQLiteHandler(getApplicationContext());

        recyclerView = (RecyclerView)findViewById(R.id.selected_contacts_list);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);

        contacts = getContacts();
        selectedContactsAdapter = new SelectedContactsAdapter(contacts);
        recyclerView.setAdapter(selectedContactsAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_contacts_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        if (item.getItemId() == R.id.action_add){
            Intent i = new Intent(getApplicationContext(), SelectContact.class);
            startActivityForResult(i, 1);
        }
        else {
            b = super.onOptionsItemSelected(item);
        }

        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 is acted on. The contact's id, name, number and image URI are
        // read from the returned extras.
        if(resultCode == 1){
            // The limit counts the contacts already in the list: with five stored, a sixth pick
            // only shows the toast and nothing is saved.
            if(contacts.size() < 5) {
                Contact contact = new Contact(data.getStringExtra("contact_id"),data.getStringExtra("contact_name"), data.getStringExtra("contact_number"), data.getStringExtra("contact_imageUri") );
                contacts.add(contact);
                addToDB(contact);
                selectedContactsAdapter.notifyDataSetChanged();
                // The service reads contacts only when it is created, so the new contact appears
                // in the overlay only after this restart.
                restartService(getApplicationContext());
            }
            else{
                Toast.makeText(getApplicationContext(), "Free version limit reached", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void addToDB(Contact contact){
        sqLiteHandler.addContact( contact.getId(), contact.getName(), contact.getNumber(), contact.getImageUri());
    }

    private List<Contact> getContacts(){
        return sqLiteHandler.getAllContacts();
    }

    private void restartService(Context context){
        PrefsManager prefsManager = new PrefsManager(getApplicationContext());
        // Nothing happens while the overlay is disabled, and the stored contact is read when the
        // service next starts.
        if(prefsManager.isEnabled()) {
            Intent i = new Intent(context, AppService.class);
            if (RunningPrefs.isServiceRuning) {
                context.stopService(i);
            }
            context.startService(i);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
