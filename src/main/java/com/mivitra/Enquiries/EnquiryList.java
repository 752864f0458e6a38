/*
 * Shows a searchable list of tuition enquiries filtered by status and lets the user act on one
 * enquiry at a time. LoadData reads rows from EnquiryRegisterDbAdapter off the main thread and
 * swaps them into the shared enquiries list and a new adapter. Tapping a row stores its id in
 * enquiryId and opens an option menu that leads to a detail dialog, the conversation screen, a
 * delete confirmation or conversion to a student. When AddStudentDetail returns RESULT_OK,
 * onActivityResult offers to delete the enquiry that was converted. The detail dialog writes
 * studentMobile, studentName, enquiryStatus, smsText and calendar before the click listeners that
 * later read them are triggered.
 */
package com.mivitra.Enquiries;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.PDF_Reports.EnquiryReportPDF;
import com.mivitra.db.EnquiryConversationRegisterDbAdapter;
import com.mivitra.db.EnquiryRegisterDbAdapter;
import com.mivitra.list_View_Adapter.EnquiryListModel;
import com.mivitra.list_View_Adapter.EnquiryListViewAdapter;
import com.mivitra.student_management.AddStudentDetail;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class EnquiryList extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Given a title and message in onCreate; no code shown here calls show() or dismiss() on it.
     */
    public ProgressDialog mProgress;

    /**
     * Backing list shared with the adapter; LoadData only replaces its contents on the main
     * thread, in onPostExecute.
     */
    public ArrayList<EnquiryListModel> enquiries=new ArrayList<>();
    public ListView enquiryListView;
    public EnquiryListViewAdapter enquiryAdapter;
    public static final String TAG = "EnquiryList";
    public SharedPreferences preferences;
    public String smsText;
    /**
     * Request code whose RESULT_OK in onActivityResult triggers a fresh LoadData.
     */
    public final int reloadRequestCode = 10;
    /**
     * Request code used by AddStudentDetail(); its RESULT_OK leads to the delete confirmation for
     * the current enquiryId.
     */
    public final int addStudentRequestCode = 11;
    /**
     * Set by showDialog from the cursor and read later by the dial, WhatsApp and SMS listeners.
     */
    public String studentMobile="";
    public String enquiryStatus="";
    public Calendar calendar;
    public String studentName="";
    /**
     * Id of the row last tapped, set in onItemClick and read by AddStudentDetail() and by
     * onActivityResult after a student is added.
     */
    public String enquiryId="";
    /**
     * Status passed to fetchAllEnquiryDetails; stays "OPEN" unless the launching intent carries
     * extras.
     */
    public String statusFilter="OPEN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        Bundle bundle = getIntent().getExtras();
        // Any extras bundle overrides the default with ENQUIRY_STATUS, so a bundle without that
        // key leaves statusFilter null for the query and the PDF export.
        if(bundle!=null){
            statusFilter = bundle.getString("ENQUIRY_STATUS");
        }

        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        // Sends the broadcast screen whatever bookAppData the current adapter holds when clicked;
        // after LoadData runs this is the new adapter's data.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(EnquiryList.this, EnquiryBroadcastSmsSend.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ENQUIRY_MODEL", enquiryAdapter.bookAppData);
                    intent.putExtra("ENQUIRY_BUNDLE", bundle);
                    startActivity(intent);
            }
        });
        floatingActionButton.setImageResource(R.drawable.ic_send_sms);
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        String loadingInfo = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loadingInfo);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        // The action bar is set from the toolbar just above; if the layout has no toolbar,
        // getSupportActionBar() returns null and the back arrow is skipped after logging.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e){
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        enquiryListView = findViewById(R.id.enquiryListview);
        // An empty adapter is attached first so the list is ready before LoadData's first result
        // arrives.
        enquiryAdapter= new EnquiryListViewAdapter(this,enquiries);
        enquiryListView.setAdapter(enquiryAdapter);
        enquiryListView.setOnItemClickListener(this);
        // The first load runs after the adapter and click listener are in place, because
        // onPostExecute replaces the adapter on the ListView.
        new LoadData().execute();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.enquiry_list_menu, menu);


        MenuItem searchItem = menu.findItem(R.id.search_patient);

        SearchView searchView = (SearchView) searchItem.getActionView();
        // Each keystroke filters through the adapter that is current at that moment, so a query
        // typed after a reload acts on the freshly built adapter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                enquiryAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false on submit leaves the SearchView's default handling in place;
                // filtering already happened as the text changed.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);


    }
    /**
     * Reloads the list for statusFilter; each instance collects rows into its own loaded list so
     * the background thread never touches the list the adapter is displaying.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<EnquiryListModel> loaded = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... voids) {
            EnquiryRegisterDbAdapter enquiryRegisterDbAdapter= new EnquiryRegisterDbAdapter(EnquiryList.this);
            enquiryRegisterDbAdapter.open();
            Cursor cursor = enquiryRegisterDbAdapter.fetchAllEnquiryDetails(statusFilter);
            // Builds one model per cursor row in query order; the enquiry date is turned from its
            // stored form into the app's display format before it reaches the model.
            while (cursor.moveToNext()){
                String enquiryId = cursor.getString(cursor.getColumnIndex("enquiry_id"));
                String studentName = cursor.getString(cursor.getColumnIndex("student_name"));
                String studentMobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
                String enquiryDate = MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("enquiry_date")), getApplicationContext());
                String enquiryTopic = cursor.getString(cursor.getColumnIndex("enquiry_topic"));
                String enquiryStatus = cursor.getString(cursor.getColumnIndex("enquiry_status"));
                loaded.add(new EnquiryListModel(enquiryId, studentName, studentMobile, enquiryTopic, enquiryStatus, enquiryDate));
            }
            cursor.close();
            enquiryRegisterDbAdapter.close();
            // Always reports success; a failure while reading the cursor would throw instead of
            // returning false.
            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // Clearing and refilling on the main thread keeps enquiries in step with what the
            // adapter shows; an empty result leaves an empty list.
            enquiries.clear();
            enquiries.addAll(loaded);
            // A new adapter is created on every reload, so any other code that holds
            // enquiryAdapter must read the field again to see the new data.
            enquiryAdapter= new EnquiryListViewAdapter(EnquiryList.this, enquiries);
            enquiryListView.setAdapter(enquiryAdapter);
            enquiryListView.invalidateViews();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;

            case R.id.send_broadcast:
                Intent intent = new Intent(this, EnquiryBroadcastSmsSend.class);
                Bundle bundle = new Bundle();
                // Same hand-off as the floating button: the broadcast screen receives the current
                // adapter's bookAppData under ENQUIRY_MODEL inside ENQUIRY_BUNDLE.
                bundle.putSerializable("ENQUIRY_MODEL", enquiryAdapter.bookAppData);
                intent.putExtra("ENQUIRY_BUNDLE", bundle);
                startActivity(intent);
                return true;


            case R.id.export_pdf:
                try {
                    EnquiryReportPDF enquiryReportPDF = new EnquiryReportPDF(EnquiryList.this);
                    // The report is built synchronously on the main thread with the same
                    // statusFilter as the list, so it covers the same enquiry status.
                    File file= enquiryReportPDF.createReport(statusFilter);
                    if(file.exists()) {

                        Uri path;
                        Intent openFile = new Intent(Intent.ACTION_VIEW);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            path = FileProvider.getUriForFile(EnquiryList.this,
                                    "com.mivitra.tuitionclassmanagementsystem.provider", file);
                            openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        else{
                            // Below API 24 a plain file Uri still works for the viewer.
                            path = Uri.fromFile(file);
                        }

                        openFile.putExtra(MediaStore.EXTRA_OUTPUT, path);
                        // Grants read and write on the Uri so the viewer can open the content Uri;
                        // on older versions these flags have no effect on a file Uri.
                        openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        openFile.setDataAndType(path, "application/pdf");
                        try {
                            startActivity(openFile);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(EnquiryList.this, "No application found to open the PDF", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Sends one SMS campaign through SendSMS and keeps the stored balance in step; strings[0] and
     * strings[1] are passed to sendCampaign in that order.
     */
    private class SENDSMSSINGLE extends AsyncTask<String,String,String>{

        public SENDSMSSINGLE() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {

            String msg="";
            // The balance is stored as a string; a missing key counts as 0, which skips sending.
            int sms_balance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));

            if(sms_balance>0) {
                try {
                    SendSMS sendSMS = new SendSMS(getApplicationContext());
                    String response = sendSMS.sendCampaign(strings[0], strings[1]);
                    JSONObject jsonObject = new JSONObject(response.toString());
                    msg = jsonObject.getString("message");
                    String status = jsonObject.getString("status");
                    // On success the count of sent messages is subtracted and written back with
                    // commit(), which writes synchronously on this background thread. Example:
                    // stored "10" and total-messages-sent "3" leave "7".
                    if (status.equals("success")) {
                        int newSMS_Balance = sms_balance - Integer.parseInt(jsonObject.getString("total-messages-sent"));
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("user_sms_balance", "" + newSMS_Balance);
                        editor.commit();

                    }
                    return msg;

                } catch (Exception e) {
                    return "Error";
                }
            }
            else {
                return "SMS Balance Low";
            }
        }

        @Override
        public void onPostExecute(String s) {
            }
        }

    /**
     * Deletes depth-first because File.delete() fails on a non-empty directory, so each subfolder
     * is emptied before its own entry is removed. Only the success of deleting the top-level path
     * is returned.
     */
    public boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            // listFiles() returns null when the path is not a readable directory.
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }
    /**
     * Builds, without showing, a confirmation that removes the enquiry row, its conversation rows
     * and its attachment folder, then reloads the list.
     */
    private AlertDialog AskOption(String enquiryId)
    {
        final AlertDialog myQuittingDialogBox;

        myQuittingDialogBox =new AlertDialog.Builder(this)
                //set message, title, and icon
                .setTitle("Do you want to Delete")
                .setMessage("This will delete enquiry record !!!")
                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The enquiry row and its conversation rows are deleted by the same id, so
                        // no conversation entry stays behind pointing at a removed enquiry.
                        EnquiryRegisterDbAdapter enquiryRegisterDbAdapter = new EnquiryRegisterDbAdapter(EnquiryList.this);
                        enquiryRegisterDbAdapter.open();
                        enquiryRegisterDbAdapter.deleteData(enquiryId);
                        enquiryRegisterDbAdapter.close();

                        EnquiryConversationRegisterDbAdapter enquiryConversationRegisterDbAdapter = new EnquiryConversationRegisterDbAdapter(EnquiryList.this);
                        enquiryConversationRegisterDbAdapter.open();
                        enquiryConversationRegisterDbAdapter.deleteData(enquiryId);
                        enquiryConversationRegisterDbAdapter.close();

                        // remove the enquiry's attachment folder
                        String path = Environment.getExternalStorageDirectory()+"/TCMS/Enquiry_Attach/"+enquiryId+"/";
                        // Attachments live under external storage at
                        // TCMS/Enquiry_Attach/<enquiryId>/; the folder is only removed if it
                        // exists, and the toast shows its full path first.
                        File file= new File(path);

                        if(file.exists()) {
                            Toast.makeText(getApplicationContext(), "" +file , Toast.LENGTH_LONG).show();
                            deleteDirectory(file);
                        }
                        // The reload runs after all three removals, so the deleted row disappears
                        // from the list.
                        new LoadData().execute();

                    }

                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }

                })
                .create();

        return myQuittingDialogBox;

    }


    /**
     * Reads name, address and mobile for the field enquiryId and opens the add-student form
     * pre-filled with them. If the cursor has several rows, the last one wins; with none, all
     * three extras are empty strings. The request code ties the result back to onActivityResult.
     */
    public void AddStudentDetail(){
        EnquiryRegisterDbAdapter enquiryRegisterDbAdapter = new EnquiryRegisterDbAdapter(this);
        enquiryRegisterDbAdapter.open();
        Cursor cursor = enquiryRegisterDbAdapter.fetchEnquiryDetails(enquiryId);
        String studentName="";
        String studentMobile="";
        String studentAddress="";
        while (cursor.moveToNext()) {
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            studentAddress = cursor.getString(cursor.getColumnIndex("student_address"));
            studentMobile= cursor.getString(cursor.getColumnIndex("student_mobile"));
        }
        cursor.close();
        enquiryRegisterDbAdapter.close();

        Intent intent= new Intent(this, AddStudentDetail.class);
        intent.putExtra("STUDENT_NAME", studentName);
        intent.putExtra("STUDENT_MOBILE", studentMobile);
        intent.putExtra("STUDENT_ADDRESS", studentAddress);
        startActivityForResult(intent, addStudentRequestCode);
    }
    /**
     * Each index in the switch matches the position of the label in options, so reordering the
     * array requires reordering the cases.
     */
    public void OptionSelection(String enquiryId){

        String[] options = {"Enquiry Detail", "Conversation", "Delete Enquiry", "Add Student"};
        // Copied into a final local so the anonymous listener can capture it.
        final String enquiry_id = enquiryId;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder( this);
        builder.setTitle("Select an option");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                switch(arg1){
                    case (0):
                        showDialog(enquiry_id);
                        break;
                    case (1):
                        Intent intent = new Intent(getApplicationContext(), EnquiryConversations.class);
                        intent.putExtra("ENQUIRY_ID", enquiry_id);
                        startActivity(intent);
                        break;
                    case (2):
                        askOptionDialog(EnquiryList.this, enquiry_id).show();
                        break;
                    case (3):
                        // Unlike the other options, this one uses the field enquiryId set in
                        // onItemClick rather than the parameter; both hold the same id when
                        // reached through a row tap.
                        AddStudentDetail();
                }
            }
        });

        builder.show();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The id is read from the tapped row's text view rather than from the adapter by position,
        // so it matches what the row displays even while a search filter is applied.
        TextView enquiryId = view.findViewById(R.id.studentIdTV);
        // Stored before the menu opens because AddStudentDetail and onActivityResult read the
        // field later.
        this.enquiryId=enquiryId.getText().toString();
        OptionSelection(enquiryId.getText().toString());

    }

    /**
     * Static entry point that delegates to the private AskOption for the given activity instance.
     */
    public static AlertDialog askOptionDialog(EnquiryList enquiryList, String enquiryId){
        return enquiryList.AskOption(enquiryId);
    }

    /**
     * Fills a full-width, non-cancelable dialog with one enquiry's details and wires its actions:
     * dial, follow-up date change, WhatsApp, SMS and status toggle. The enquiryId captured by the
     * listeners is this method's parameter, which hides the field of the same name.
     */
    public void showDialog(String enquiryId)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it; only the OK and status buttons dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_enquiry_info);



        TextView enquiryID =  dialog.findViewById(R.id.enquiryNumberTV);
        TextView studentNameTV =  dialog.findViewById(R.id.studentNameTV);
        TextView addressTV =  dialog.findViewById(R.id.addressTV);
        TextView mobileTV =  dialog.findViewById(R.id.mobileTV);
        TextView enquiryTopicTV =  dialog.findViewById(R.id.enquiryTopicTV);
        TextView enquiryCategoryTV =  dialog.findViewById(R.id.enquiryCategoryTV);
        TextView enquiryDateTV =  dialog.findViewById(R.id.enquiryDateTV);
        TextView enquiryFollowUpDateTV =  dialog.findViewById(R.id.enquiryFollowUpDateTV);
        TextView howDidTV =  dialog.findViewById(R.id.howDidTV);
        TextView enquiryCommentsTV =  dialog.findViewById(R.id.enquiryCommentsTV);

        ImageView whatsappImage = dialog.findViewById(R.id.whatsappIMG);
        ImageView smsImage = dialog.findViewById(R.id.smsIMG);
        Button okButton = dialog.findViewById(R.id.okBT);
        Button statusBT = dialog.findViewById(R.id.statusBT);

        // Underlined to mark the number as tappable; the tap dials the studentMobile field, which
        // is filled by the cursor loop below.
        mobileTV.setPaintFlags(mobileTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mobileTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);

                //Creates Uri which parses the number
                intent.setData(Uri.parse("tel:" + Uri.encode(studentMobile)));

                //Start the dialer in a new task
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        // Reset to today each time the dialog is built; after a date is picked it holds that date,
        // so reopening the picker in the same dialog starts there.
        calendar = Calendar.getInstance();
        enquiryFollowUpDateTV.setPaintFlags(enquiryFollowUpDateTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        enquiryFollowUpDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialog.OnDateSetListener onDateSetListener =
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view , int year ,
                                                  int monthOfYear , int dayOfMonth) {

                                // Builds a zero-padded year-month-day string with a 1-based month,
                                // for example monthOfYear 2 and dayOfMonth 7 give "-03-07" after
                                // the year; this stored form is also what formatDateApp turns into
                                // display text.
                                String dateset= year + "-" + String.format(Locale.US, "%02d",(monthOfYear + 1)) + "-" + String.format(Locale.US, "%02d",dayOfMonth);

                                enquiryFollowUpDateTV.setText(MyFunctions.formatDateApp(dateset, getApplicationContext() ));
                                calendar.set(year , monthOfYear , dayOfMonth);
                                EnquiryRegisterDbAdapter enquiryRegisterDbAdapter = new EnquiryRegisterDbAdapter(EnquiryList.this);
                                enquiryRegisterDbAdapter.open();
                                ContentValues values= new ContentValues();
                                values.put("next_followup_date", dateset);
                                // The new follow-up date is saved at once, but the list is not
                                // reloaded because it does not show this column.
                                enquiryRegisterDbAdapter.updateDetails(enquiryId, values);
                                enquiryRegisterDbAdapter.close();
                                Toast.makeText(EnquiryList.this, "Date Saved Successfully", Toast.LENGTH_LONG).show();
                            }
                        };
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        EnquiryList.this, onDateSetListener ,
                        calendar.get(Calendar.YEAR) ,
                        calendar.get(Calendar.MONTH) ,
                        calendar.get(Calendar.DATE));

                datePickerDialog.show();

            }
        });
        EnquiryRegisterDbAdapter enquiryRegisterDbAdapter = new EnquiryRegisterDbAdapter(this);
        enquiryRegisterDbAdapter.open();
        // The views are filled inside the loop, so with several rows the last one is shown; with
        // none, the views keep their layout text and the studentMobile, studentName and
        // enquiryStatus fields keep their earlier values.
        Cursor cursor = enquiryRegisterDbAdapter.fetchEnquiryDetails(enquiryId);

        while (cursor.moveToNext()){
            enquiryID.setText(cursor.getString(cursor.getColumnIndex("enquiry_id")));
            studentName= cursor.getString(cursor.getColumnIndex("student_name"));
            studentNameTV.setText(studentName);
            addressTV.setText(cursor.getString(cursor.getColumnIndex("student_address")));
            enquiryDateTV.setText(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("enquiry_date")), getApplicationContext() ));
            enquiryFollowUpDateTV.setText(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("next_followup_date")), getApplicationContext()));
            studentMobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
            mobileTV.setText(cursor.getString(cursor.getColumnIndex("student_mobile")));
            enquiryTopicTV.setText(cursor.getString(cursor.getColumnIndex("enquiry_topic")));
            enquiryCategoryTV.setText(cursor.getString(cursor.getColumnIndex("enquiry_category")));
            howDidTV.setText(cursor.getString(cursor.getColumnIndex("enquiry_reference")));
            enquiryCommentsTV.setText(cursor.getString(cursor.getColumnIndex("enquiry_comments")));
            // The field is kept separately because the button text is changed below and can no
            // longer be used to tell the current status.
            enquiryStatus = cursor.getString(cursor.getColumnIndex("enquiry_status"));
            statusBT.setText(cursor.getString(cursor.getColumnIndex("enquiry_status")));

        }
        cursor.close();
        enquiryRegisterDbAdapter.close();



        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Uses the saved template or a default and fills its placeholders after the cursor loop,
        // so the date and topic come from the text views already filled. Example: "Welcome
        // [STUDENT_NAME]" with name Asha becomes "Welcome Asha".
        smsText= preferences.getString("enquiry_add_sms", "Welcome [STUDENT_NAME] to [ACADEMY_NAME]\nYou came to our academy enquiry for [ENQUIRY_TOPIC] on [DATE]");
        smsText= smsText.replace("[STUDENT_NAME]",studentName);
        smsText= smsText.replace("[ACADEMY_NAME]",preferences.getString("user_academy_name",""));
        smsText= smsText.replace("[DATE]",enquiryDateTV.getText().toString());
        smsText= smsText.replace("[ENQUIRY_TOPIC]",enquiryTopicTV.getText().toString());

        whatsappImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PackageManager packageManager = getPackageManager();
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    // The message text is URL-encoded so spaces and newlines survive in the query
                    // string; the target package is read from preferences, defaulting to
                    // com.whatsapp.
                    String url = "https://api.whatsapp.com/send?phone=" + studentMobile + "&text=" + URLEncoder.encode(smsText, "UTF-8");
                    i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
                    i.setData(Uri.parse(url));
                    // resolveActivity returns null when that package cannot handle the link, which
                    // shows the same toast as an exception.
                    if (i.resolveActivity(packageManager) != null) {
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), "WhatsApp not installed or you check app settings", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), "WhatsApp not installed or you check app settings", Toast.LENGTH_LONG).show();
                }
            }
        });
        smsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // The smsto: scheme with the sms_body extra opens a messaging app with the
               // recipient and prefilled text, without sending anything itself.
               Uri smsUri = Uri.parse("smsto:"+studentMobile);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                intent.putExtra("sms_body", smsText);
                startActivity(intent);
            }
        });

        // The button names the status a tap will switch to, not the current one: an OPEN enquiry
        // shows a red CLOSED button, anything else shows a green OPEN button.
        if(statusBT.getText().toString().equals("OPEN")){
            statusBT.setText("CLOSED");
            statusBT.setBackgroundColor(getResources().getColor( R.color.main_red ) );
        }
        else{
            statusBT.setText("OPEN");
            statusBT.setBackgroundColor(getResources().getColor( R.color.main_green ) );
        }

        statusBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EnquiryRegisterDbAdapter enquiryRegisterDbAdapter = new EnquiryRegisterDbAdapter( EnquiryList.this);
                enquiryRegisterDbAdapter.open();
                ContentValues values = new ContentValues();
                // Decides from the stored enquiryStatus rather than the button label; any value
                // other than "OPEN" switches to OPEN.
                if(enquiryStatus.equals("OPEN")){
                    values.put("enquiry_status", "CLOSED");
                }
                else{
                    values.put("enquiry_status", "OPEN");
                }
                enquiryRegisterDbAdapter.updateDetails(enquiryId, values);
                enquiryRegisterDbAdapter.close();
                // Reloads because the change can move the enquiry out of the current statusFilter,
                // then closes the dialog, whose contents would now be out of date.
                new LoadData().execute();
                dialog.dismiss();
            }
        });

        // Must follow setContentView so the dialog spans the screen width instead of wrapping to
        // its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      // Any RESULT_OK for the reload code refreshes the list; other results leave it unchanged.
      if((requestCode==reloadRequestCode)&&(resultCode== Activity.RESULT_OK)){
                   new LoadData().execute();
                }
      // After a student is created from the enquiry, the delete confirmation for the same
      // enquiryId is offered; declining keeps the enquiry.
      if((requestCode==addStudentRequestCode)&&(resultCode== Activity.RESULT_OK)){
            //Delete Enquiry details after converted to Student
            AlertDialog alert = AskOption(enquiryId);
            alert.show();
        }

    }
    }
