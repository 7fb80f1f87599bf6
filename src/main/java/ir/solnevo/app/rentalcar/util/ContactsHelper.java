/*
 * Looks up and inserts phone contacts through the system contacts provider. isExistInContacts asks
 * the phone-lookup filter URI whether any row matches a number and reads only the row count.
 * addToContacts builds one batch of inserts, a raw contact first and then data rows that refer
 * back to it, and applies it in a single applyBatch call. ContactModel only carries the three
 * values that addToContacts copies into the data rows, and the two methods share no state.
 */
package ir.solnevo.app.rentalcar.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Reads and writes the phone's contacts through the ContactsContract provider. The caller must
 * hold READ_CONTACTS and WRITE_CONTACTS.
 */
public class ContactsHelper {

    /**
     * True when some contact has this phone number. The provider matches numbers loosely, so
     * "09121234567" also finds "+98 912 123 4567".
     */
    public static boolean isExistInContacts(Context context, String number) {
        // A null, empty or all-space number returns false before any provider query is made.
        if (number == null || number.trim().isEmpty()) {
            return false;
        }
        // Uri.encode escapes characters such as '+' and spaces, so the whole number stays one path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Only the _ID column is requested, because the result is used just for its row count.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        // A null cursor is treated as no match rather than as an error.
        if (cursor == null) {
            return false;
        }
        // The cursor is closed in finally, so it is released even if getCount throws.
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds one device-local contact with the model's name, mobile number and company. Returns
     * true when the provider created the contact.
     */
    public static boolean addToContacts(Context context, ContactModel contact) throws RemoteException, OperationApplicationException {
        // The operations run in list order inside one batch, so the raw contact must stay at index
        // 0 for the back-references below to resolve.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // Every data row points back at the raw contact inserted first, operation 0.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.name)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        // The organization row is added only for a non-empty company, so a contact with a null or
        // "" company gets just the name and phone rows.
        if (contact.company != null && !contact.company.isEmpty()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }

        // Provider failures surface as RemoteException or OperationApplicationException and
        // propagate to the caller; they do not turn into a false return.
        ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        // Success is judged by the first result alone, the raw contact insert, whose uri is set
        // when a row was created; the data-row results are not checked.
        return results != null && results.length > 0 && results[0].uri != null;
    }

    /**
     * A plain value holder for addToContacts; its fields are private, but the enclosing class can
     * still read them directly.
     */
    public static class ContactModel {
        private final String name;
        private final String number;
        private final String company;

        public ContactModel(String name, String number, String company) {
            this.name = name;
            this.number = number;
            this.company = company;
        }
    }
}
