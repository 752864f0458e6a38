/*
 * The homework of one batch for a day, from the server's homework register. Started with BATCH_ID
 * and BATCH_NAME (teacher) or without them (admin: the batch is picked first). The floating button
 * adds homework (AddHomework), the menu opens TakeHomeworkStatus, a tapped row can be deleted.
 */
package com.mivitra.homework;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.list_View_Adapter.HomeworkListModel;
import com.mivitra.list_View_Adapter.HomeworkListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HomeworkList extends BaseActivity {

    /**
     * Request code for AddHomework. onActivityResult does not check it and reloads on any
     * RESULT_OK.
     */
    public final int requestCode = 10;
    /**
     * Null until it comes from the intent or is picked in selectBatch; load and the status menu
     * both depend on it.
     */
    public String batchId, batchName;
    public ArrayList<HomeworkListModel> homeworkList = new ArrayList<>();
    public ListView listView;
    public Button selectDateButton;
    /**
     * Holds the day being viewed. It starts at today and is moved by the picker and the arrow
     * buttons, each of which reloads.
     */
    public Calendar calendar = Calendar.getInstance();
    public SharedPreferences prefs;
    public ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        listView = findViewById(R.id.homeworkListview);
        // The row position indexes homeworkList directly. This matches because the adapter is
        // always built from this same list after each reload.
        listView.setOnItemClickListener((parent, view, i, l) -> askDelete(homeworkList.get(i).getHomeworkID()));
        selectDateButton = findViewById(R.id.selectDateBT);
        selectDateButton.setOnClickListener(v -> new DatePickerDialog(this, (picker, y, m, d) -> {
            calendar.set(y, m, d);
            load();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());
        findViewById(R.id.previousDateBT).setOnClickListener(v -> moveDate(-1));
        findViewById(R.id.nextDateBT).setOnClickListener(v -> moveDate(1));
        findViewById(R.id.fab).setOnClickListener(v -> startActivityForResult(batchIntent(AddHomework.class), requestCode));
        batchId = getIntent().getStringExtra("BATCH_ID");
        batchName = getIntent().getStringExtra("BATCH_NAME");
        // Only one path runs load, so nothing is fetched before a batch is known.
        if (batchId == null) selectBatch(); else load();
    }

    /** The admin has no working batch: the active batches are offered, the list closes without one. */
    public void selectBatch() {
        final List<String[]> batches = new ArrayList<>();
        BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(this).open();
        Cursor cursor = batchDetailsDbAdapter.fetchActiveBatchDetails();
        while (cursor.moveToNext())
            batches.add(new String[]{cursor.getString(cursor.getColumnIndex("batch_id")), cursor.getString(cursor.getColumnIndex("batch_name"))});
        cursor.close();
        batchDetailsDbAdapter.close();
        String[] names = new String[batches.size()];
        for (int i = 0; i < names.length; i++) names[i] = batches.get(i)[1];
        // Cancelling the picker closes the screen, since the list cannot be shown without a batch.
        // With no active batches the dialog has no items and only cancelling leaves it.
        new AlertDialog.Builder(this).setTitle("Select Batch").setOnCancelListener(dialog -> finish())
                .setItems(names, (dialog, which) -> {
                    batchId = batches.get(which)[0];
                    batchName = batches.get(which)[1];
                    load();
                }).show();
    }

    public Intent batchIntent(Class<?> screen) {
        return new Intent(this, screen).putExtra("BATCH_ID", batchId).putExtra("BATCH_NAME", batchName);
    }

    public String selectedDate() {
        // Calendar months start at zero, hence the +1. Month and day are zero-padded, giving the
        // yyyy-MM-dd form that is passed to GetHomework.
        return String.format(Locale.US, "%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void moveDate(int days) {
        // Calendar.add rolls over month and year ends, so stepping back from the first of a month
        // lands on the last day of the month before.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        load();
    }

    public void load() {
        setTitle(batchName);
        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate(), this));
        // Each call shows the progress dialog and starts a new fetch; the list is replaced only
        // when the result arrives.
        new ServerTask("get_data_new", new CreateServerJson(this).GetHomework(batchId, selectedDate())).execute();
    }

    public void askDelete(final String homeworkId) {
        new AlertDialog.Builder(this).setTitle("Delete Alert").setMessage("Do you want to Delete ?")
                .setPositiveButton("Delete", (dialog, which) -> new ServerTask("set_query_new", new CreateServerJson(this).DeleteHomework(homeworkId)).execute())
                .setNegativeButton("Cancel", null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Homework Status");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's only other item is the added "Homework Status" entry, so any item that is not
        // home opens the status screen, but only once a batch is set.
        if (item.getItemId() == android.R.id.home) finish();
        else if (batchId != null) startActivity(batchIntent(TakeHomeworkStatus.class));
        return true;
    }

    /** Sends one query to the server; a read fills the list, a change reloads it. */
    public class ServerTask extends AsyncTask<Void, Void, JSONObject> {
        public final String action, query;

        public ServerTask(String action, String query) {
            this.action = action;
            this.query = query;
            // Shown from the constructor, on the UI thread before execute; onPostExecute dismisses
            // it whatever the outcome.
            mProgress.show();
        }

        @Override
        public JSONObject doInBackground(Void... voids) {
            try {
                MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", action);
                // The query text is written to a file by QueryFile and uploaded as a file part,
                // not as a form field.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(query));
                // Both values come from preferences and fall back to "0" when they were never
                // stored.
                multipart.addFormField("salt", prefs.getString("user_id", "0"));
                multipart.addFormField("academy", prefs.getString("user_code", "0"));
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                // Only the last line of the response is parsed as JSON. Any exception, from the
                // network or from parsing, returns null, which onPostExecute reports as a
                // connection error.
                return new JSONObject(response.get(response.size() - 1));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject result) {
            mProgress.dismiss();
            // A failure only shows a toast, and processing goes on: a change still reloads, and a
            // failed read leaves the list empty.
            if (result == null || !result.optBoolean("response"))
                Toast.makeText(HomeworkList.this, result == null ? getResources().getString(R.string.connection_error_message) : result.optString("message"), Toast.LENGTH_LONG).show();
            // After a change the day is fetched again instead of the list being edited in place,
            // so the rows match the server.
            if (action.equals("set_query_new")) {
                load();
                return;
            }
            homeworkList.clear();
            // A null result or a missing data array skips the loop and leaves the list empty.
            JSONArray array = result == null ? null : result.optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                homeworkList.add(new HomeworkListModel(o.optString("homework_id"), o.optString("homework_subject"), o.optString("homework_topic"),
                        o.optString("homework_note"), o.optString("homework_type"), MyFunctions.formatDateApp(o.optString("homework_date"), HomeworkList.this),
                        MyFunctions.formatDateApp(o.optString("submission_date"), HomeworkList.this)));
            }
            listView.setAdapter(new HomeworkListViewAdapter(HomeworkList.this, homeworkList));
        }
    }
}
