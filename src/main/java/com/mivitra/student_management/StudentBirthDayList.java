/*
 * Lists the students whose birthday is today and offers per-student actions: show their details,
 * send wishes over WhatsApp, or send an SMS. LoadData runs on every onResume, and also after
 * AddStudentDetail returns RESULT_OK. It reads today's birthdays into the students list off the
 * main thread, then binds a new StudentListViewAdapter, and an empty result raises an alert.
 * Tapping a row reads the id, name and mobile from that row's text views and opens
 * OptionSelection. The SMS option runs SENDSMS, which sends through SendSMS and lowers the stored
 * balance, or falls back to WhatsAppMessage, depending on a preference flag.
 */
package com.mivitra.student_management;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StudentListModel;
import com.mivitra.list_View_Adapter.StudentListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.WhatsAppMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudentBirthDayList extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "StudentBirthDayList";
    public ListView studentsListView;
    public StudentListViewAdapter adapter;
    /**
     * Preferences that hold the SMS enable flag, the SMS balance, the message template and the
     * academy name, all read by OptionSelection and SENDSMS.
     */
    public SharedPreferences preferences;
    public ProgressDialog mProgress;
    public WhatsAppMessage whatsAppMessage;




    /**
     * Set by OptionSelection and read later by SENDSMS on a background thread, so they always
     * describe the most recently tapped student.
     */
    public String selectedMobile;
    public String studentName;

    /**
     * Filled by LoadData.onPostExecute; the adapter bound in onCreate and each adapter built in
     * onPostExecute receive this same list.
     */
    public ArrayList<StudentListModel> students = new ArrayList<>();















    /**
     * The position in options is the which index used by the switch (0 info, 1 WhatsApp, 2 SMS, 3
     * Cancel), so reordering the array means changing the cases too.
     */
    public void OptionSelection(final String studentId, final String name, final String mobile){
        selectedMobile = mobile;
        studentName = name;
        final String[] options = new String[] {"Student Info", "WhatsApp Wishes", "SMS Wishes","Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(StudentBirthDayList.this);
        builder.setTitle("Select an option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){

                    case 0:

                        StudentInfoDialog studentInfoDialog = new StudentInfoDialog();
                        studentInfoDialog.showDialog(StudentBirthDayList.this,studentId);

                        break;
                    case 1:
                        whatsAppMessage.BirthdayWishes(studentId,name);
                        break;
                    case 2:


                        // When birthday_sms_enable is true the SMS goes straight out through
                        // SENDSMS. When the flag is false or was never saved, it defaults to false
                        // and the wishes go through WhatsAppMessage.BirthdayWishesSMS.
                        if (preferences.getBoolean("birthday_sms_enable",false)){
                            // A new task is built per tap because an AsyncTask instance runs only
                            // once; it reads selectedMobile and studentName, set at the start of
                            // OptionSelection.
                            SENDSMS sendsms = new SENDSMS();
                            sendsms.execute();
                        }else{
                            whatsAppMessage.BirthdayWishesSMS(studentId,name);
                        }


                        break;
                    case 3:

                        // Cancel needs no action, since a list dialog closes itself when any item
                        // is tapped.
                        break;

                }

            }
        });
        builder.show();

    }





    //Sends the birthday SMS in the background
    private class SENDSMS extends AsyncTask<String, String, String> {



        public SENDSMS() {

        }

        public void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Sending the message to user
         * */


        public String doInBackground(String... args) {

            // The balance is stored as text, and a missing value defaults to "0", which sends
            // nothing and returns "SMS Balance Low".
            final int preSMSBalance = Integer.parseInt(preferences.getString("user_sms_balance","0"));
            if(preSMSBalance > 0){
                try {
                    // The [STUDENT_NAME] and [ACADEMY_NAME] placeholders are replaced with the
                    // selected name and the stored academy name; the built-in text is used when no
                    // template has been saved.
                    String birthdaySMSFormat = preferences.getString("birthday_sms","Dear [STUDENT_NAME] on your special day\nI want you to know\nYou’ve made me proud in every way\nAnd you will where ever you go\nHappy Birthday\nFrom : [ACADEMY_NAME]");
                    String birthdaySMSDetail = birthdaySMSFormat.replace("[STUDENT_NAME]", studentName)
                            .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""));

                    SendSMS sendSMS = new SendSMS(getApplicationContext());
                    String jsonStr = sendSMS.sendCampaign(selectedMobile, birthdaySMSDetail);

                    // The response must be JSON with message and status keys. A parse error or a
                    // missing key ends in the catch block, and the toast then shows "Error".
                    JSONObject jsonObjectConfirmation = new JSONObject(jsonStr.toString());
                    String message = jsonObjectConfirmation.getString("message");


                    if((jsonObjectConfirmation.getString("status")).equals("success")){
                        // The balance drops by the count the server reports: a balance of 50 and a
                        // total-messages-sent of "1" store "49". commit writes synchronously,
                        // which is acceptable here because this runs off the main thread.
                        int remainingSMS = preSMSBalance - Integer.parseInt(jsonObjectConfirmation.getString("total-messages-sent"));
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("user_sms_balance", remainingSMS + "");
                        editor.commit();
                    }



                    // The server's message is returned whether or not status was success, so the
                    // toast shows it in both cases.
                    return message;

                } catch (Exception e) {
                    Log.i("JDOE",   selectedMobile + " "+e);
                    return "Error";
                }

            }else{
                return "SMS Balance Low";
            }

        }

        /**
         * Runs on the main thread with the string from doInBackground, which is the server
         * message, "Error" or "SMS Balance Low".
         */
        public void onPostExecute(String responseMessage) {
            // Show the response on screen
            Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_LONG).show();

        }
    }






    public class LoadData extends AsyncTask<Void, Void, Boolean> {


        private final ArrayList<StudentListModel> loaded = new ArrayList<>();

        // Construction of class.
        public LoadData() {
        }

        //Background work for Load Resources
        @Override
        public Boolean doInBackground(Void... voids) {
            // Clear the Lists before adding data
            loaded.clear();

            // Uses the activity as its context; the adapter is opened and closed within this one
            // background run.
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(StudentBirthDayList.this);
            Cursor cursor;

            String studentId,studentName,studentBatchName,studentCS,studentMobile,studentDOB;




            // Fetch the student details from the .db file
            studentDetailsDbAdapter.open();

            // Fetch the students whose birthday is today
            cursor = studentDetailsDbAdapter.fetchAllStudentTodayBirthday();
            while (cursor.moveToNext())
            {
                studentId = cursor.getString(cursor.getColumnIndex("student_id"));
                studentName = cursor.getString(cursor.getColumnIndex("student_name"));
                studentBatchName = cursor.getString(cursor.getColumnIndex("student_batch_name"));
                studentCS = cursor.getString(cursor.getColumnIndex("student_class_subject"));
                studentMobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
                // The stored date of birth is converted to the app's display format before it goes
                // into the model.
                studentDOB = MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("student_dob")), getApplicationContext());




                // The constructor arguments are id, name, mobile, class/subject, batch name and
                // formatted date of birth, in that order.
                loaded.add(new StudentListModel(studentId, studentName, studentMobile,studentCS,studentBatchName,studentDOB));


            }

            cursor.close();
            studentDetailsDbAdapter.close();



            return true;
        }

        // Call after doInBackground method
        @Override
        public void onPostExecute(Boolean result) {


            // When there are no birthdays today the alert is shown, but a new adapter is still
            // bound below, so the list appears empty.
            students.clear();
            students.addAll(loaded);
            if (students.size() == 0){
                listEmptyAlert();
            }


            // Update the UI
            studentsListView.requestLayout();
            // Update the ListView
            adapter = new StudentListViewAdapter(StudentBirthDayList.this, students);
            // The adapter field is replaced, so search queries typed after this filter the newly
            // loaded list.
            studentsListView.setAdapter(adapter);

        }
    }

    public String searchText = "";

    public List<String> pendingNames = new ArrayList<String>();
    public List<String> pendingIds = new ArrayList<String>();


    /**
     * setCancelable(false) leaves OK as the only way to close the alert, and its handler does
     * nothing beyond the dismissal.
     */
    public void listEmptyAlert(){

        AlertDialog.Builder builder = new AlertDialog.Builder(StudentBirthDayList.this);
        builder.setMessage("Sorry it's not a party day")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {



                        }

                });



        AlertDialog alert = builder.create();
        alert.show();
    }

    public final int requestCode = 10;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code used by the fab's startActivityForResult together with RESULT_OK
        // triggers a reload here; onResume reloads as well when the activity returns.
        if (requestCode == this.requestCode && resultCode == RESULT_OK){
            new LoadData().execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Today's Birthday");
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent inviteCardActivity = new Intent(StudentBirthDayList.this, AddStudentDetail.class);
                startActivityForResult(inviteCardActivity, requestCode);



            }
        });
        // The click handler stays attached, but hiding the button keeps the add-student action off
        // this screen.
        fab.hide();




        // Mode 0 is MODE_PRIVATE; the same file name must be used wherever these preference keys
        // are written.
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        whatsAppMessage = new WhatsAppMessage(StudentBirthDayList.this);


        mProgress = new ProgressDialog(this);
        String loadingTitle = getResources().getString(R.string.loading_info);

        mProgress.setTitle(loadingTitle);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);



        // Initialize activity
        try {
            // getSupportActionBar() can return null; the NullPointerException is caught and logged
            // instead of crashing the screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Set up the student list
        studentsListView = (ListView) findViewById(R.id.studentsListview);
        // An adapter is bound at once over the still-empty list, so the ListView has an adapter
        // before LoadData finishes.
        adapter = new StudentListViewAdapter(this, students);
        studentsListView.setAdapter(adapter);

        // OnClick Listener on all list items
        studentsListView.setOnItemClickListener(this);


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);


        MenuItem searchItem = menu.findItem(R.id.search_patient);

        // Every text change filters the current adapter; returning false from both callbacks
        // leaves the SearchView's default handling in place.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new
                SearchView.OnQueryTextListener() {
                    public boolean onQueryTextChange(String newText) {
                        adapter.getFilter().filter(newText);
                        return false;
                    }
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                });



        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){




            case android.R.id.home:

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume covers the first display and every return from another screen.
        LoadData loadData = new LoadData();
        loadData.execute();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Values come from the tapped row's own text views rather than from
        // students.get(position), so they stay correct when the search filter has reordered the
        // rows.
        TextView studentIdTV = (TextView) view.findViewById(R.id.studentIdTV);
        TextView studentNameTV = (TextView) view.findViewById(R.id.studentNameTV);
        TextView mobileNumberTV = (TextView) view.findViewById(R.id.mobileNumberTV);

        OptionSelection(studentIdTV.getText().toString(), studentNameTV.getText().toString(), mobileNumberTV.getText().toString());


    }
}
