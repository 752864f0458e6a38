/*
 * Shows the logged-in student's fee payments as a list with paid and pending totals. onCreate
 * reads the student account from the app's shared preferences and wires the views, then starts
 * LoadFeesData. That task posts a multipart request in the background, parses the JSON reply into
 * feesList and totalPaid, and onPostExecute then puts them into the views. The activity's fields
 * are the state shared between the background step and the UI-thread step, so onPostExecute must
 * only run after doInBackground has filled them.
 */
package com.mivitra.StudentSection;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.FeesHistoryListModel;
import com.mivitra.list_View_Adapter.FeesHistoryListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentFeesHistory extends AppCompatActivity {

    public SharedPreferences preferences;
    public String studentId;

    public String fromDate = "2000-12-01", toDate = "3000-01-01";
    public String label = "";
    public Map<Date, String> dateMap = new HashMap<>();
    public int paidCount = 0, pendingCount = 0;

    /**
     * Filled by doInBackground and handed to the adapter in onPostExecute; cleared at the start of
     * every load so repeated runs do not duplicate rows.
     */
    public ArrayList<FeesHistoryListModel> feesList = new ArrayList<>();
    /**
     * Running sums of net amounts, reset to 0 before each load.
     */
    public double totalPaid = 0, totalPending = 0;

    public TextView totalPaidTextView, totalPendingTextView;

    public LinearLayout mainLayout;

    public FeesHistoryListViewAdapter feesAdapter;
    public ListView feesListView;

    /**
     * Shown as soon as LoadFeesData is constructed and dismissed when it ends, or earlier on a
     * connection error.
     */
    public ProgressDialog mProgress;
    public boolean isViewShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_fees_history);

        // getSupportActionBar() returns null when the theme has no action bar; catching the
        // exception lets the screen open without the up arrow instead of crashing.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        setTitle("Fees History");

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        mProgress = new ProgressDialog(this);
        String mProgressTitle = getResources().getString(R.string.loading_info);
        mProgress.setTitle(mProgressTitle);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        // An empty string here means no student account is stored.
        studentId = preferences.getString("student_account_student_id", "");

        totalPaidTextView = (TextView) findViewById(R.id.totalPaidTV);
        totalPendingTextView = (TextView) findViewById(R.id.totalPendingTV);

        mainLayout = (LinearLayout)findViewById(R.id.main_layout);

        feesListView = (ListView) findViewById(R.id.feesListview);
        // The listener only looks up the id and status views of the tapped row.
        feesListView.setOnItemClickListener(feesListener);


        // Must run after the views are bound, because onPostExecute writes straight into them.
        new LoadFeesData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen and returns to whatever opened it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public AdapterView.OnItemClickListener feesListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){

            TextView feesIdTextView = (TextView)view.findViewById(R.id.feesIdTextView);
            TextView feesStatusTextView = (TextView)view.findViewById(R.id.paymentStatusTextView);

        }
    };

    public class LoadFeesData extends AsyncTask<Void, Void, Boolean> {

        /**
         * AsyncTask instances are built on the UI thread, so showing the dialog here happens
         * before any network work starts.
         */
        public LoadFeesData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... arg0) {
            feesList.clear();
            totalPaid = 0;
            totalPending = 0;
            JSONObject json = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://backend.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                QueryFile queryFile = new QueryFile(getApplicationContext());
                CreateServerJson createServerJson = new CreateServerJson(StudentFeesHistory.this);
                String feesQuery = createServerJson.GetFeesHistory();

                // The query body is built by CreateServerJson and sent as a file part, while the
                // other fields carry the account from preferences; a missing key is sent as "0".
                multipart.addFormField("action", "get_data_new");
                multipart.addFilePart("query", queryFile.getFile(feesQuery));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // A field whose name and value are both the current date-time from MyFunctions.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                String jsonString = "";
                // Only the last response line is kept as the JSON text; an empty response leaves
                // "", which fails to parse and takes the connection-error path with json still
                // null.
                List<String> response = multipart.finish();
                for (String line : response) {
                    jsonString = line;
                    Log.v("UPLOAD", "Line : " + line);
                }

                json = new JSONObject(jsonString);

            } catch (Exception e) {
                //Connection error
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // When json is null, or response is false, the list stays empty and onPostExecute
            // shows totals of 0.
            if (json != null) {
                try {
                    // getBoolean throws when the key is absent, which skips the whole result
                    // through the catch below.
                    boolean response = json.getBoolean("response");
                    String message = json.getString("message");

                    if (response) {
                        //Success
                        JSONArray data = json.optJSONArray("data");
                        // optJSONArray yields null for a missing "data" key; length() then throws
                        // and the catch leaves an empty list.
                        int size = data.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = data.getJSONObject(i);

                            // These locals shadow the activity's fromDate and toDate fields for
                            // the length of the loop.
                            String feesId, fromDate, toDate, status,
                                    amount, discount, netAmount, submitTimestamp;

                            Double tempAmount = 0d, tempDiscount = 0d, tempNetAmount = 0d;

                            feesId = object.optString("fees_id").toString();
                            fromDate = MyFunctions.formatDateApp(object.optString("fees_from_date").toString(), StudentFeesHistory.this);
                            toDate = MyFunctions.formatDateApp(object.optString("fees_to_date").toString(), StudentFeesHistory.this);
                            // Every returned row is labelled PAID and counted in totalPaid, so
                            // totalPending stays 0.
                            status = "PAID";

                            // Prefixing "0" turns a missing value into 0 and leaves plain numbers
                            // unchanged: "" gives 0.0, "150" gives "0150" = 150.0, "12.5" gives
                            // "012.5" = 12.5; a value that still fails to parse throws and ends
                            // the loop, discarding the rows added so far.
                            tempAmount = Double.parseDouble("0"+object.optString("amount").toString());
                            amount = ""+tempAmount;

                            tempDiscount = Double.parseDouble("0"+object.optString("discount").toString());
                            discount = ""+tempDiscount;

                            // Example: amount 500 and discount 50 give a net of 450.0, which is
                            // shown and added to totalPaid.
                            tempNetAmount = tempAmount - tempDiscount;
                            netAmount = ""+tempNetAmount;

                            submitTimestamp = MyFunctions.formatDateTimeApp(object.optString("added_datetime").toString(), StudentFeesHistory.this);

                            totalPaid += tempNetAmount;
                            feesList.add(new FeesHistoryListModel(feesId, fromDate, toDate, status,
                                    amount, discount, netAmount, submitTimestamp));
                        }
                    }
                } catch (Exception e) {
                    Log.e("StudentFeesHistory", "Could not read fees data", e);
                    feesList.clear();
                    totalPaid = 0;
                    totalPending = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Always true; failures show up only as an empty list or the connection toast.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            int listSize = feesList.size();
            // Totals are shown as raw double text, so 450 appears as "450.0".
            totalPaidTextView.setText(""+totalPaid);
            totalPendingTextView.setText(""+totalPending);

            feesListView.requestLayout();
            // A new adapter is built over feesList on every load rather than refreshing the old
            // one.
            feesAdapter = new FeesHistoryListViewAdapter(StudentFeesHistory.this, feesList);
            feesListView.setAdapter(feesAdapter);

            mProgress.dismiss();

        }

    }


}
