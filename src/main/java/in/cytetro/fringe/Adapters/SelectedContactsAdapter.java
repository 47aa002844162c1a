/*
 * Shows a list of Contact objects as rows with an image, a name, a number and a remove button.
 * Tapping remove deletes that contact from the SQLite store and from the list, animates the row
 * away, and then restarts AppService. The adapter keeps the list it is given, so the list is
 * shared with the caller. Each removal creates a new SQLiteHandler and stops and starts the
 * service again.
 */
package in.cytetro.fringe.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.cytetro.fringe.AppService;
import in.cytetro.fringe.Helpers.RunningPrefs;
import in.cytetro.fringe.Helpers.SQLiteHandler;
import in.cytetro.fringe.Models.Contact;
import in.cytetro.fringe.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactsAdapter extends RecyclerView.Adapter<SelectedContactsAdapter.ConViewHolder> {
    /**
     * The empty list is replaced by whatever the constructor receives.
     */
    List<Contact> contacts = new ArrayList<>();
    SQLiteHandler sqLiteHandler;

    /**
     * This stores a reference to the caller's list, not a copy. Changes made here or by the caller
     * are seen by both, and the adapter must be notified of outside changes.
     */
    public SelectedContactsAdapter(List<Contact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public SelectedContactsAdapter.ConViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_select_contact, parent, false);

        return new SelectedContactsAdapter.ConViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ConViewHolder holder, final int position) {
        holder.name.setText(contacts.get(position).getName());
        holder.number.setText(contacts.get(position).getNumber());
        // This is set on every bind, so a recycled row always shows its remove button.
        holder.remove.setVisibility(View.VISIBLE);
        // A contact with no image URI gets the default drawable. Setting it explicitly stops a
        // recycled row from keeping the previous contact's image.
        if(contacts.get(position).getImageUri()!=null) {
            holder.profile_image.setImageURI(Uri.parse(contacts.get(position).getImageUri()));
        } else {
            holder.profile_image.setImageResource(R.drawable.moustache_cirle_green);
        }
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, as the bound one goes stale once a row is
                // removed; a row already removed has none.
                int position = holder.getAdapterPosition();
                if(position == RecyclerView.NO_POSITION)
                    return;
                // The contact is read before contacts.remove runs. After the removal, the same
                // index points at the next row.
                removeFromDB(contacts.get(position), holder.remove.getContext());
                contacts.remove(position);
                // Later rows shift down by one. notifyItemRemoved updates their positions without
                // rebinding the whole list.
                notifyItemRemoved(position);
                restartService(holder.remove.getContext());
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public static class ConViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profile_image;
        TextView name;
        TextView number;
        ImageView remove;

        public ConViewHolder(View itemView) {
            super(itemView);
            profile_image = (CircleImageView) itemView.findViewById(R.id.contact_image);
            name = (TextView) itemView.findViewById(R.id.contact_name);
            number = (TextView) itemView.findViewById(R.id.contact_number);
            remove = (ImageView) itemView.findViewById(R.id.button_remove_contact);
        }
    }

    private void removeFromDB(Contact contact, Context context) {
        // A fresh handler is built per removal and kept in the field, replacing the previous one.
        sqLiteHandler = new SQLiteHandler(context);
        sqLiteHandler.deleteContact(contact);
    }

    private void restartService(Context context) {
        Intent i = new Intent(context, AppService.class);
        // A stop is issued only when the static flag says the service is running. startService
        // then runs in either case.
        if(RunningPrefs.isServiceRuning) {
            context.stopService(i);
        }
        context.startService(i);
    }

}
