/*
 * Builds one batch of content provider operations: first a raw contact with no account, then four
 * data rows (display name, work phone, work email and postal address). Each data row points back
 * at that raw contact. The batch is applied under the contacts authority. The constructor only
 * stores the values, and add does all the writing with the context it is given.
 */
package com.alledor.masjidi.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Log;

import java.util.ArrayList;

/**
 * Writes a masjid as a new contact: its name, phone, email and postal address.
 */
public class AddToContacts {

    /**
     * Held exactly as passed in; a null value goes straight into the matching inserted column.
     */
    private final String name, phone, email, street, city, state, zip;

    public AddToContacts(Context context, String name, String phone, String email, String street,
                         String city, String state, String zip) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    public void add(Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Must stay first in the list, because every data row takes its raw contact id from the
        // result at index 0 of this batch.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(data(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        ops.add(data(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.Phone.NUMBER, phone)
                .withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK).build());
        ops.add(data(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.Email.ADDRESS, email)
                .withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK).build());
        ops.add(data(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.StructuredPostal.STREET, street)
                .withValue(CommonDataKinds.StructuredPostal.CITY, city)
                .withValue(CommonDataKinds.StructuredPostal.REGION, state)
                .withValue(CommonDataKinds.StructuredPostal.POSTCODE, zip).build());
        // Any exception from applying the batch is logged and swallowed, so the caller gets no
        // signal that the contact was not added.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Log.e("AddToContacts", "Could not add " + name, e);
        }
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        // Back reference 0 fills RAW_CONTACT_ID with the id produced by the first operation. A
        // builder from here is only meaningful in a batch that starts with the raw contact insert.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }
}
