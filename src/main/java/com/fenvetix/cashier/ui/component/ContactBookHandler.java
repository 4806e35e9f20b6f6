package com.fenvetix.cashier.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.fenvetix.cashier.util.CommonUtils2;

/**
 * Picks a phone number from the contacts: onContactBookClick opens the picker, and the picked
 * entry (the result's data) fills the field.
 */
public class ContactBookHandler {
    /**
     * Callers match onActivityResult against this code to hand the result's data here.
     */
    public static final int REQUEST_CODE = 0;

    private final Activity activity;
    private final EditText editText;
    private final Intent data;
    /** The number as the contact book gave it, without blanks. */
    public String numberFromPhoneBook = "";

    public ContactBookHandler(Activity activity, EditText editText, Intent data) {
        this.activity = activity;
        this.editText = editText;
        this.data = data;
    }

    public static void onContactBookClick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void setPhoneNumberToEditText() {
        // A cancelled pick gives no data or no uri. The field is then left as it was.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // Only the first row is read.
            if (cursor.moveToFirst()) {
                // Every "+86" is dropped, e.g. "+8613800138000" becomes "13800138000".
                numberFromPhoneBook = CommonUtils2.removeSeparators(cursor.getString(0)).replace("+86", "");
                editText.setText(numberFromPhoneBook);
            }
        } finally {
            // Closed even if setText throws.
            cursor.close();
        }
    }
}
