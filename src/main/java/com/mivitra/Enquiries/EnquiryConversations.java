/*
 * The conversation log of one enquiry (ENQUIRY_ID): every note recorded with the enquirer, oldest
 * first, and a field to add a new one.
 */
package com.mivitra.Enquiries;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.db.EnquiryConversationRegisterDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;

/**
 * Keeps one enquiry id from the intent. loadData reads its notes into the list, and saveButton
 * inserts a note and then calls loadData again.
 */
public class EnquiryConversations extends BaseActivity {

    public String enquiryId;
    public EditText messageEditText;
    public ListView conversationListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_conversations);
        setTitle("Conversation");
        enquiryId = getIntent().getStringExtra("ENQUIRY_ID");
        messageEditText = findViewById(R.id.messageET);
        conversationListView = findViewById(R.id.conversationListView);
        loadData();
    }

    /**
     * Each entry is the message, a newline, then its time formatted for the app. Entries appear in
     * the order fetchDetails returns them.
     */
    public void loadData() {
        ArrayList<String> messages = new ArrayList<>();
        EnquiryConversationRegisterDbAdapter db = new EnquiryConversationRegisterDbAdapter(this);
        db.open();
        Cursor cursor = db.fetchDetails(enquiryId);
        // A fresh cursor sits before the first row, so moveToNext reaches every row and stops
        // after the last.
        while (cursor.moveToNext()) {
            messages.add(cursor.getString(cursor.getColumnIndex("message")) + "\n"
                    + MyFunctions.formatDateTimeApp(cursor.getString(cursor.getColumnIndex("added_datetime")), this));
        }
        // The cursor is closed before its adapter.
        cursor.close();
        db.close();
        conversationListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages));
    }

    public void saveButton(View view) {
        // The trimmed check refuses blank input, but the stored text keeps its original spacing.
        if (messageEditText.getText().toString().trim().equals("")) {
            messageEditText.setError("Please Enter Conversation");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("enquiry_id", enquiryId);
        values.put("message", messageEditText.getText().toString());
        // Every note saved from this screen is stored as a TEXT message from ADMIN.
        values.put("message_type", "TEXT");
        values.put("message_from", "ADMIN");
        // The raw value from getDateTime is stored, and loadData formats it with formatDateTimeApp
        // for display.
        values.put("added_datetime", MyFunctions.getDateTime());
        EnquiryConversationRegisterDbAdapter db = new EnquiryConversationRegisterDbAdapter(this);
        db.open();
        db.insertData(values);
        db.close();
        // Clearing the field and reloading the whole list shows the new note together with the
        // rest.
        messageEditText.setText("");
        loadData();
    }
}
