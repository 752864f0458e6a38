/*
 * A form screen that records a new enquiry. A background task fills the category spinner with
 * batch names plus a trailing "Not Applicable". Two date pickers write zero-padded year-month-day
 * strings, and a tap on the mobile field's right icon imports a contact's number. saveButton
 * validates the fields, copies them into instance fields, and shows a Yes/No dialog. Both answers
 * call InsertData, which stores the row, opens EnquiryConversations and, for Yes, sends a welcome
 * message through the SENDSMS task or the device messaging app before closing the form.
 */
package com.mivitra.Enquiries;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.EnquiryRegisterDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AddEnquiryDetail extends BaseActivity {

    //Declare Preferences
    public SharedPreferences preferences;

    //Declare Variables
    public Calendar calendar;
    /**
     * selectedYear/Month/Day hold the last picker choice, with the month 1-based. They and the
     * calendar field are shared by both date pickers.
     */
    public int selectedYear = 0,selectedMonth = 0,selectedDay = 0;

    public EditText nameEditText;
    public EditText mobileEditText;
    public EditText addressEditText;
    public EditText enquiryTopicEditText;
    public EditText enquiryDateEditText;
    public EditText followUpDateEditText;
    public EditText commentsEditText;

    /**
     * Only enquiryReference has an initializer. The others stay null until saveButton or a picker
     * sets them, so followUpDate stays null if the follow-up picker is never used.
     */
    public String studentName,studentMobile,studentAddress,enquiryTopic,enquiryDate,followUpDate,
            enquiryComments,enquiryReference ="";

    public Spinner categorySpinner;
    public Spinner referenceSpinner;
    /**
     * Filled by LoadBatchData off the UI thread, then bound to categorySpinner in onPostExecute.
     */
    public List<String> batchNames = new ArrayList<String>();

    /**
     * These codes tell apart the contact-pick result, the contacts permission answer and the
     * finish result in the callbacks below.
     */
    public static final int REQUEST_CODE_CONTACT = 3;
    public final int permissionRequestCode = 4;
    public final int finishRequestCode = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_enquiry_detail);

        //Get preferences
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        try {
            // getSupportActionBar returns null when the theme has no action bar. That case is
            // caught and logged.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//back button in toolbar
        } catch (NullPointerException ex) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        //Find Views
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        mobileEditText = (EditText) findViewById(R.id.mobileEditText);
        addressEditText = (EditText) findViewById(R.id.addressEditText);
        enquiryTopicEditText = (EditText) findViewById(R.id.enquiryTopicEditText);
        enquiryDateEditText = (EditText) findViewById(R.id.enquiryDateEditText);
        followUpDateEditText = (EditText) findViewById(R.id.enquiryFollowUpDateET);
        commentsEditText = (EditText) findViewById(R.id.enquiryCommentsEditText);
        categorySpinner = (Spinner) findViewById(R.id.enquiryCategorySpinner);
        referenceSpinner = (Spinner) findViewById(R.id.enquiryReferenceSpinner);

        //Prefill Mobile number with country calling code
        mobileEditText.setText(preferences.getString("country_calling_code", ""));

        // on below line we are getting calendar.
        calendar = Calendar.getInstance();
        // on below line we are adding click listener for our pick date button
        enquiryDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // on below line we are creating a variable for date picker dialog.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        // on below line we are passing context.
                        AddEnquiryDetail.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                // DatePicker months are 0-based, so one is added for the stored
                                // text. For example, monthOfYear 2 and dayOfMonth 5 give "-03-05"
                                // after the year.
                                selectedYear = year;
                                selectedMonth = monthOfYear+1;
                                selectedDay = dayOfMonth;
                                // The raw year-MM-dd string is kept for the database, while the
                                // field shows it reformatted by MyFunctions.formatDateApp.
                                enquiryDate =  selectedYear+"-"+String.format(Locale.US, "%02d", selectedMonth)+"-"+String.format(Locale.US, "%02d", selectedDay);
                                enquiryDateEditText.setText(MyFunctions.formatDateApp(enquiryDate,getApplicationContext()));

                                // Moving the shared calendar makes the next opening of either
                                // picker start at this date.
                                calendar.set(selectedYear, monthOfYear, selectedDay);

                            }
                        },
                        // on below line we are passing year,
                        // month and day for selected date in our date picker.
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // at last we are calling show to
                // display our date picker dialog.
                datePickerDialog.show();
            }
        });

        //Pre-Fill with current date
        enquiryDate =  calendar.get(Calendar.YEAR)+"-"+String.format(Locale.US, "%02d", (calendar.get(Calendar.MONTH)+1))+"-"+String.format(Locale.US, "%02d", calendar.get(Calendar.DATE));
        // Only the enquiry date is pre-filled with today. The follow-up date starts empty.
        enquiryDateEditText.setText(MyFunctions.formatDateApp(enquiryDate,getApplicationContext()));

        //Listener for Follow Up Date Button
        followUpDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // on below line we are creating a variable for date picker dialog.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        // on below line we are passing context.
                        AddEnquiryDetail.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                selectedYear = year;
                                selectedMonth = monthOfYear+1;
                                selectedDay = dayOfMonth;
                                // Same conversion as the enquiry date, but stored in followUpDate.
                                followUpDate =  selectedYear+"-"+String.format(Locale.US, "%02d", selectedMonth)+"-"+String.format(Locale.US, "%02d", selectedDay);
                                followUpDateEditText.setText(MyFunctions.formatDateApp(followUpDate,getApplicationContext()));

                                calendar.set(selectedYear, monthOfYear, selectedDay);

                            }
                        },
                        // on below line we are passing year,
                        // month and day for selected date in our date picker.
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // at last we are calling show to
                // display our date picker dialog.
                datePickerDialog.show();
            }
        });


        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
        // icon.
        final int DRAWABLE_RIGHT = 2;//right
        mobileEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A release whose x lies within the icon's width of the field's right edge
                    // counts as an icon tap. That opens the contact flow and returns true to
                    // consume the event. Other touches return false so normal text editing still
                    // works.
                    if (event.getX() >= (mobileEditText.getWidth() - mobileEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // your action for drawable click event

                        pickContact();
                        return true;
                    }

                }

                return false;
            }
        });

       // Batch names are loaded off the UI thread. The spinner stays empty until onPostExecute
       // runs.
       new LoadBatchData().execute();

    }//End of OnCreate

    //Loading Batch List
    public class LoadBatchData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... strings) {

            // Cleared first so running the task again does not duplicate names.
            batchNames.clear();

            BatchDetailsDbAdapter db = new BatchDetailsDbAdapter(AddEnquiryDetail.this);
            db.open();

            Cursor batches = db.fetchAllBatchDetails();

            while (batches.moveToNext()) {// If records are present in table this loop will run

                String batchName = batches.getString(batches.getColumnIndex("batch_name"));
                batchNames.add(batchName);
            }


            batches.close();
            db.close();
            // Appended after the database rows, so the list always has at least one entry and "Not
            // Applicable" is always last.
            batchNames.add("Not Applicable");
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // onPostExecute runs on the UI thread, which is where the adapter may be attached to
            // the spinner.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddEnquiryDetail.this, android.R.layout.simple_spinner_item,batchNames);
            adapter.setDropDownViewResource(R.layout.drpdown_item);
            categorySpinner.setAdapter(adapter);

        }
    }


    /**
     * Both buttons save the enquiry. They differ only in whether InsertData is asked to send the
     * welcome message.
     */
    private AlertDialog AskOption()
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(this)
                //set message and title
                .setTitle("Alert")
                .setMessage("Do you want to send notification message")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        InsertData(true);

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        InsertData(false);
                        dialog.dismiss();

                    }
                })
                .create();
        return myQuittingDialogBox;

    }

    /**
     * Writes the enquiry from the fields set in saveButton, opens the conversation screen for the
     * new id, optionally sends the welcome message, and always closes the form.
     */
    public void InsertData(boolean sendSms) {

        EnquiryRegisterDbAdapter db = new EnquiryRegisterDbAdapter(AddEnquiryDetail.this);

        db.open();//Open DataBase Connection  to write data

        GregorianCalendar.getInstance();

        ContentValues values = new ContentValues();//Creating new object of ContentValues
        values.put("student_name", studentName);//PassValues to database Using Object
        values.put("student_mobile", studentMobile);
        values.put("student_address", studentAddress);
        values.put("enquiry_topic", enquiryTopic);
        values.put("enquiry_date", enquiryDate);
        values.put("next_followup_date", followUpDate);
        values.put("enquiry_reference", enquiryReference);
        // The category is the spinner's current text at save time, either a batch name or "Not
        // Applicable".
        values.put("enquiry_category", categorySpinner.getSelectedItem().toString());
        values.put("enquiry_comments", enquiryComments);
        // Every new enquiry starts with status OPEN and an added_datetime from
        // MyFunctions.getDateTime.
        values.put("enquiry_status", "OPEN");
        values.put("added_datetime",  MyFunctions.getDateTime() );

        // The insert returns a long row id, which is narrowed to int and passed on as a string
        // extra.
        int enquiry_id = (int) db.insertEquiryData(values);

        db.close();//Close Database Connection

        Toast.makeText(AddEnquiryDetail.this, "Enquiry Added Successfully", Toast.LENGTH_LONG).show();

        //Start Comments Activity
        Intent i = new Intent(getApplicationContext(), EnquiryConversations.class);
        i.putExtra("ENQUIRY_ID",""+enquiry_id);
        // Started before finish, so the conversation screen stays in front once this form closes.
        startActivity(i);

        if(sendSms) {
            // When enquiry_add_sms_enable is true, the message goes through SENDSMS in the
            // background. Otherwise the device messaging app is opened with the composed text.
            if (preferences.getBoolean("enquiry_add_sms_enable", false)) {
                //Send Enquiry Add SMS
                new SENDSMS().execute();
            }else {//SEND AUTO SMS
                //FIND MESSAGE TEMPLATE
                String autoMsg = preferences.getString("enquiry_add_sms", "Welcome [STUDENT_NAME] to [ACADEMY_NAME]\nYou came to our academy enquiry for [ENQUIRY_TOPIC] on [DATE]")
                        .replace("[STUDENT_NAME]", studentName)
                        .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""))
                        .replace("[DATE]", MyFunctions.getDateTime(getApplicationContext()))
                       .replace("[ENQUIRY_TOPIC]", enquiryTopic);

                // The placeholders in the template were replaced above. For example,
                // [STUDENT_NAME] becomes studentName and [DATE] becomes the current date-time
                // text.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:" + studentMobile));
                smsIntent.putExtra("sms_body", autoMsg);

                // If no installed app handles smsto, a toast says so and the save still
                // completes.
                if (smsIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(smsIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "No SMS app found to send the message", Toast.LENGTH_LONG).show();
                }
            }//END OF SEND AUTO SMS

        }

        // Reached on every path, even while SENDSMS is still running. That task toasts with the
        // application context so its result still shows after the form closes.
        finish();

    }



    public void pickContact() {

        // With the permission already granted, the picker opens at once. Otherwise, on API 23 and
        // later, the permission is requested and onRequestPermissionsResult opens the picker. On
        // older versions no request is made.
        if (ContextCompat.checkSelfPermission(AddEnquiryDetail.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            Uri contacts = Uri.parse("content://contacts");
            Intent intent = new Intent(Intent.ACTION_PICK, contacts);
            // Setting the phone content type makes the picker list phone entries, so the returned
            // URI points at one phone row that onActivityResult can query.
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, REQUEST_CODE_CONTACT);

        }else{

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
                }
            }
    }


    /**
     * Closes the form without saving anything.
     */
    public void cancelButton(View view){
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // permissionRequestCode is a final int with a constant initializer, which lets it
            // serve as a case label. The picker is launched here for any answer to that request.
            case permissionRequestCode:
                Uri contacts = Uri.parse("content://contacts");
                Intent intent = new Intent(Intent.ACTION_PICK, contacts);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Start an activity for the user to pick a phone number from contacts
                startActivityForResult(intent, REQUEST_CODE_CONTACT);

                break;
        }
    }



    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case REQUEST_CODE_CONTACT:
                if ((resultCode == RESULT_OK)) {
                    // Get the URI that points to the selected contact
                    Uri contactUri = data.getData();
                    // We need the NUMBER and DISPLAY_NAME columns
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};

                    // Perform the query on the contact to get the NUMBER column
                    // We don't need a selection or sort order (there's only one result for the given URI)
                    // CAUTION: The query() method should be called from a separate thread to avoid blocking
                    // your app's UI thread.
                    String phoneNumber = "";
                    String contactName = "";
                    // Only the number and display name are requested. A null cursor returns early
                    // and leaves the field unchanged.
                    Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor == null){
                        return;
                    }
                    try {
                        //If the cursor returned is valid, get the phone number
                        while (cursor.moveToNext()) {
                            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            phoneNumber = cursor.getString(column);

                            int column1 = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            contactName = cursor.getString(column1);

                        }
                    } finally {
                        // The finally block closes the cursor even if reading a column throws.
                        cursor.close();
                    }

                    // Remove brackets, white space and dashes from the number
                    String str0 = phoneNumber.replaceAll("[()\\s-]", "");

                    // Parentheses, whitespace and dashes are stripped, so "(12) 34-56" becomes
                    // "123456". This replaces any prefilled calling code.
                    mobileEditText.setText(str0);

                }
                break;

            case finishRequestCode:
                if ((resultCode == RESULT_OK)) {

                    // A RESULT_OK answer for finishRequestCode closes this form as well.
                    finish();

                }
                break;

        }
    }


    /**
     * Checks the fields in order: name, mobile, address, topic. The first failure shows an error
     * on its field, focuses it and stops, so nothing is saved until all four pass.
     */
    public void saveButton(View v) {

        //Error Handling
        if (nameEditText.getText().toString().equals("")) {
            nameEditText.setError(getResources().getString(R.string.valid_name));
            nameEditText.requestFocus();
            return;
        }

        // Only the presence of '+' is checked. For example, "+91…" passes and "9199…" fails. The
        // field starts prefilled with the stored country calling code.
        if (!mobileEditText.getText().toString().contains("+")) {
            mobileEditText.setError("Mobile Number must have Country Code. eg +9199XXXXXXXX");
            mobileEditText.requestFocus();
            return;
        }

        if (addressEditText.getText().toString().equals("")){
            addressEditText.setError(getResources().getString(R.string.valid_address));
            addressEditText.requestFocus();
            return;
        }


        //  VALIDATE ENQUIRY TOPIC
        if (enquiryTopicEditText.getText().toString().equals("")){
            enquiryTopicEditText.setError(getResources().getString(R.string.valid_enquiry_topic));
            enquiryTopicEditText.requestFocus();
            return;
        }
        // Copied into fields only after validation, because InsertData and SENDSMS read these
        // fields rather than the views.
        studentName = nameEditText.getText().toString();
        studentMobile = mobileEditText.getText().toString();
        studentAddress = addressEditText.getText().toString();
        enquiryTopic = enquiryTopicEditText.getText().toString();
        enquiryComments = commentsEditText.getText().toString();
        enquiryReference = referenceSpinner.getSelectedItem().toString();

        // Saving happens only from the dialog's buttons, not here.
        AlertDialog diaBox = AskOption();
        diaBox.show();



    }//End of saveButton

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow closes the form without saving.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);


    }//End of onOptionsItemSelected


    /**
     * Sends the welcome message through SendSMS, subtracts the server-reported count from the
     * stored balance, and shows the server's message as a toast.
     */
    private class SENDSMS extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public String doInBackground(String... strings) {

            // The balance is stored as text, and the default "0" means no message is sent.
            int balance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));
            if (balance > 0) {

                // Any failure inside, such as a null response, bad JSON or a missing key, returns
                // "Error" and leaves the balance unchanged.
                try {


                    //FIND MESSAGE TEMPLATE
                    String autoMsg = preferences.getString("enquiry_add_sms", "Welcome [STUDENT_NAME] to [ACADEMY_NAME]\nYou came to our academy enquiry for [ENQUIRY_TOPIC] on [DATE]")
                            .replace("[STUDENT_NAME]", studentName)
                            .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""))
                            .replace("[DATE]", MyFunctions.getDateTime(getApplicationContext()))
                            .replace("[ENQUIRY_TOPIC]", enquiryTopic);


                    String response = null;
                    String message = "";

                    SendSMS smpp = new SendSMS(getApplicationContext());
                    // The response is parsed as a JSON object that is expected to have message and
                    // status keys.
                    response = smpp.sendCampaign(studentMobile, autoMsg);

                    JSONObject responseObj = new JSONObject(response.toString());

                    message = responseObj.getString("message");
                    String status = responseObj.getString("status");

                    // Only a "success" status changes the balance. For example, a balance of 10
                    // with total-messages-sent 1 stores "9".
                    if (status.equals("success")) {
                        int totalMsgSend = Integer.parseInt(responseObj.getString("total-messages-sent"));
                        int newBalance = balance - totalMsgSend;
                        //SAVE TO PREFERENCES
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("user_sms_balance", "" + newBalance);
                        // commit writes synchronously, which is acceptable here because
                        // doInBackground runs off the UI thread.
                        editor.commit();

                    }
                    return message;

                } catch (Exception ex) {
                    return "Error";
                }



            } else {
                return "SMS Balance Low";
            }

        }

        @Override
        public void onPostExecute(String result) {

            // Shows the server message, "Error" or "SMS Balance Low" on the UI thread.
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }
    }

}//End of AddEnquiryDetail
