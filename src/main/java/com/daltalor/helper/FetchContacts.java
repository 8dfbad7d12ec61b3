/*
 * Runs a single ContentResolver query for phone rows in doInBackground, sorted by display name
 * ascending, and builds one ContactsModel per distinct normalised number. onPostExecute then
 * passes the list to the OnContactReceived callback. Only the application context is held. A
 * SecurityException from a missing contacts permission is logged, and the callback gets an empty
 * list.
 */
package com.daltalor.helper;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.daltalor.models.ContactsModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the device's phone contacts off the main thread, sorted by name and each number once, and
 * hands them to the callback on the main thread.
 */
public class FetchContacts extends AsyncTask<Void, Void, List<ContactsModel>> {
    private final OnContactReceived callback;
    private final Context context;

    public interface OnContactReceived {
        void onContactResult(List<ContactsModel> result);
    }

    public FetchContacts(OnContactReceived callback, Context context) {
        this.callback = callback;
        this.context = context.getApplicationContext();
    }

    @Override
    protected List<ContactsModel> doInBackground(Void... voids) {
        List<ContactsModel> contacts = new ArrayList<>();
        Set<String> numbers = new HashSet<>();
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                columns, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            // query can return null, in which case the loop ends at once with an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                // Keeps only digits and '+', so "+1 (555) 010-2000" becomes "+15550102000" and
                // differently formatted copies of one number collapse into one.
                number = number.replaceAll("[^0-9+]", "");
                // Set.add returns false for a number already seen, so the first contact in name
                // order keeps a shared number. Numbers made only of symbols end up empty and are
                // dropped.
                if (number.length() > 0 && numbers.add(number)) {
                    // A contact with no display name is listed under its number.
                    contacts.add(new ContactsModel(name == null ? number : name, number));
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    @Override
    protected void onPostExecute(List<ContactsModel> contacts) {
        callback.onContactResult(contacts);
    }
}
