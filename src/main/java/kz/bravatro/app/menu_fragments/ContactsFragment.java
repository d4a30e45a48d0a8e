/*
 * Reads the stored Contact and writes its two sets of mobile, phone, e-mail and address into the
 * layout. setText returns the view it filled, so each address can get its click listener in the
 * same step. That listener turns the matching stored coordinates into doubles and starts
 * MapActivity with them. With no stored contact, the inflated layout comes back with its texts
 * unchanged.
 */
package kz.bravatro.app.menu_fragments;

import Classes.Contact;

import Utils.DataBaseHelper;

import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.bravatro.app.MapActivity;
import kz.bravatro.app.R;

/**
 * Both offices' phones, e-mail and address, as the last sync stored them. An address opens the
 * map at its office.
 */
public class ContactsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts, null);
        DataBaseHelper dbHelper = new DataBaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The database is closed before the views are filled; from here on, only the loaded object
        // is read.
        Contact contact = Contact.getFromDb(db);
        db.close();
        dbHelper.close();
        if (contact != null) {
            setText(rootView, R.id.txvMobile, contact.mobilephone);
            setText(rootView, R.id.txvPhone, contact.phone);
            setText(rootView, R.id.txvEmail, contact.email);
            // The first address uses latitude and longitude; the second, below, uses latitude2 and
            // longitude2.
            setText(rootView, R.id.txvAddress, contact.address).setOnClickListener(mapClick(contact.latitude, contact.longitude));
            setText(rootView, R.id.txvMobile2, contact.mobilephone2);
            setText(rootView, R.id.txvPhone2, contact.phone2);
            setText(rootView, R.id.txvEmail2, contact.email2);
            setText(rootView, R.id.txvAddress2, contact.address2).setOnClickListener(mapClick(contact.latitude2, contact.longitude2));
        }
        return rootView;
    }

    TextView setText(View rootView, int id, String text) {
        TextView textView = rootView.findViewById(id);
        textView.setText(text);
        return textView;
    }

    /**
     * The coordinates stay strings until the tap. Double.parseDouble runs only then, so a null
     * string throws a NullPointerException and a non-numeric one a NumberFormatException inside
     * the click, not while the screen is built. For example, "43.2567" becomes 43.2567.
     */
    View.OnClickListener mapClick(final String latitude, final String longitude) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MapActivity.class);
                intent.putExtra("latitude", Double.parseDouble(latitude));
                intent.putExtra("longitude", Double.parseDouble(longitude));
                startActivity(intent);
            }
        };
    }
}
