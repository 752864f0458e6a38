/*
 * Shows and edits the study-material entries for one material id, keeping them in memory as a JSON
 * array until the user uploads them. On creation LoadData posts a query to the server, replaces
 * materialArray with the array text found in the reply, and LoadList turns each entry into a
 * numbered row. Adding or editing goes through AddMaterial and comes back in onActivityResult,
 * while deleting goes through AskOption; both change materialArray and then rebuild the rows.
 * Nothing reaches the server until the update menu item runs UpdateData, which sends the whole
 * array and closes the screen on success.
 */
package com.mivitra.StudyMaterial;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.StudyMaterialListModel;
import com.mivitra.list_View_Adapter.StudyMaterialListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyMaterial extends AppCompatActivity implements AdapterView.OnItemClickListener {

    //Constant Variable
    public static final String TAG = "StudyMaterial";

    //SharedPreference Variable
    public SharedPreferences preferences;

    //Extras Variable
    public String materialId;
    public String materialName;

    //GUI Variable
    public ProgressDialog mProgress;
    public ListView listView;

    //List
    public ArrayList<StudyMaterialListModel> materials = new ArrayList<StudyMaterialListModel>();

    //Adapter
    public StudyMaterialListViewAdapter adapter;

    //Variable
    public final int requestCode = 10;

    //Create the array and objects
    public JSONArray materialArray;
    /**
     * Built by the update menu item and read by UpdateData on its background thread, so it must be
     * set before that task is executed.
     */
    public String updateQuery;

    /**
     * Builds the delete confirmation for a row but does not show it. number is the 1-based row
     * label from LoadList, so the label "3" removes index 2 from materialArray. LoadList then
     * rebuilds the rows, which renumbers every entry after the removed one.
     */
    private AlertDialog AskOption(final String number) {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int position = Integer.parseInt(number);
                        position = position - 1;
                        // JSONArray.remove exists only from API 19. Below that nothing is removed,
                        // but LoadList still runs and the list is redrawn unchanged.
                        if (Build.VERSION.SDK_INT >= 19)
                            materialArray.remove(position);
                        LoadList();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;

    }

    /**
     * Rebuilds the rows from materialArray. It clears materials and makes one model per entry,
     * holding the entry's 1-based index as a label, its U, D and T fields as unit, subject and
     * topic, and the full entry text. A new adapter is then built over the refreshed list,
     * attached, and the view is redrawn.
     */
    public void LoadList() {
        materials.clear();
        try {
            int length = materialArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = materialArray.getJSONObject(i);
                // This label is what onItemClick and AskOption later turn back into an array
                // index, so it must stay i + 1.
                String number = "" + (i + 1);
                String unit = object.optString("U").toString();
                String subject = object.optString("D").toString();
                String topic = object.optString("T").toString();
                materials.add(new StudyMaterialListModel(number, unit, subject, topic, object.toString()));
            }
        } catch (Exception e) {
        }
        // The alert appears only when no row was built, which happens when the array is empty or
        // reading fails on the first entry. The adapter is reset below in either case.
        if (materials.size() == 0) {
            listEmptyAlert();
        }
        adapter = new StudyMaterialListViewAdapter(this, materials);
        listView.setAdapter(adapter);
        listView.invalidateViews();
        listView.refreshDrawableState();
    }

    /**
     * Information-only dialog that cannot be cancelled by touching outside it. OK only closes it.
     */
    public void listEmptyAlert() {
        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(this);
        builder1.setMessage("Empty List")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        android.app.AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Merges an entry returned by AddMaterial. MATERIAL carries the entry as JSON text and NUMBER
     * carries the row label. An empty label appends the entry, and a label such as "2" replaces
     * index 1. Any failure, including an absent extra or text that is not JSON, is only logged and
     * the list stays as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                String number = data.getStringExtra("NUMBER");
                String question = data.getStringExtra("MATERIAL");
                try {
                    JSONObject jsonObject = new JSONObject(question);
                    if (number.equals("")) {
                        materialArray.put(jsonObject);
                    } else {
                        int position = Integer.parseInt(number);
                        position = position - 1;
                        // put with an index overwrites that slot. An index past the end pads the
                        // array with nulls up to that index.
                        materialArray.put(position, jsonObject);
                    }
                    LoadList();
                } catch (Exception e) {
                    e.getStackTrace();
                    Log.i("Question", e.toString());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory_list);
        //SetToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Study Material");
        //Get the intent extras
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            materialId = bundle.getString("MATERIAL_ID");
            materialName = bundle.getString("MATERIAL_NAME");
        }
        //JsonArray
        materialArray = new JSONArray();
        //FloatingActionButton
        FloatingActionButton fab = findViewById(R.id.fab);
        // AddMaterial is started with requestCode, so its reply is routed into onActivityResult.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudyMaterial.this, AddMaterial.class);
                startActivityForResult(intent, requestCode);
            }
        });
        //SharedPreference Initialize
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        //Progress Alert Initialized
        mProgress = new ProgressDialog(this);
        String title = getResources().getString(R.string.loading_info);
        mProgress.setTitle(title);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);
        //SetSupport ActionBar
        try {
            // getSupportActionBar can return null. The catch only logs that case, and the screen
            // still opens.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        //Initialize The List view
        listView = (ListView) findViewById(R.id.examsListview);
        // An adapter is attached over the still-empty list, so the view and the search filter
        // exist before LoadData finishes.
        adapter = new StudyMaterialListViewAdapter(this, materials);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //CallAsynchronized Task
        LoadData loadData = new LoadData();
        // LoadData's constructor shows the progress dialog, so the task is created here on the UI
        // thread.
        loadData.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.questions_list_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering acts only on the adapter's rows. materialArray and the row labels are
                // untouched, so a filtered row still refers to the right entry.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
        // The row's number label is used instead of position. position counts only the rows left
        // after a search filter, while the label is the index into the full array.
        TextView textView = (TextView) view.findViewById(R.id.materialIdTV);
        String number = textView.getText().toString();
        AlertDialog alertDialog = AskOption(number);
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home does not leave directly. updateAlert asks whether to stay or go back.
                updateAlert();
                return true;
            case R.id.update_data:
                MySqlEscape mySqlEscape = new MySqlEscape();
                // The whole array is sent as one string. It is escaped by MySqlEscape before
                // CreateServerJson builds the update from it and materialId.
                String questions = mySqlEscape.escapeStringForMySQL(materialArray.toString());
                CreateServerJson createServerJson = new CreateServerJson(this);
                updateQuery = createServerJson.UpdateMaterial(materialId, questions);
                UpdateData updateData = new UpdateData();
                updateData.execute();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * OK keeps the user on this screen so they can press update. Back finishes without uploading,
     * so edits that were not sent are lost.
     */
    public void updateAlert() {
        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(this);
        builder1.setMessage("Please update if you change anything in questions")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        android.app.AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Empty override, so the back key does nothing. The screen closes only through updateAlert's
     * Back, a successful update, or a failed load.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Fetches the stored material for materialId. CreateServerJson builds the query text,
     * QueryFile writes it to a file, and the file is posted as the query part. The user id and
     * user code from preferences go with it, each defaulting to "0".
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        JSONObject resultObject;

        public LoadData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "get_data_new");
                CreateServerJson createServerJson = new CreateServerJson(StudyMaterial.this);
                String data = createServerJson.GetStudyMaterialDetail(materialId);
                QueryFile queryFile = new QueryFile(getApplicationContext());
                File file = queryFile.getFile(data);
                multipart.addFilePart("query", file);
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // The same date-time string is used as both the field name and its value.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                String uploadResponse = "";

                // Only the last line of the reply is kept and parsed. If the reply has lines A and
                // B, only B must be the JSON object.
                List<String> response = multipart.finish();
                for (String line : response) {
                    uploadResponse = line;
                    Log.v("UPLOAD", "Line : " + line);
                }
                resultObject = new JSONObject(uploadResponse);
            } catch (Exception e) {
                resultObject = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                    }
                });
                // After a network or parse failure the dialog is dismissed here. onPostExecute
                // then shows the error toast and closes the screen.
                return false;
            }
            if (resultObject != null) {
                try {
                    boolean success = resultObject.getBoolean("response");
                    String message = resultObject.getString("message");
                    // When response is false the task still returns true. LoadList then shows
                    // whatever materialArray already held, which after onCreate is an empty array.
                    if (success) {
                        JSONArray resultJSONArray = resultObject.optJSONArray("data");
                        int size = resultJSONArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = resultJSONArray.getJSONObject(i);
                            String questionText = object.optString("material").toString();
                            // Each row's material field is itself JSON array text. Every row
                            // replaces materialArray, so when there are several rows the last one
                            // is what is shown.
                            materialArray = new JSONArray(questionText);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to read materials", e);
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // A false result closes the activity after the connection-error toast, so a failed
            // load does not leave the list on screen.
            if (!result) {
                mProgress.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            LoadList();
            mProgress.dismiss();
        }
    }

    /**
     * Static accessor that returns the given activity's progress dialog.
     */
    public static ProgressDialog getProgress(StudyMaterial studyMaterial) {
        return studyMaterial.mProgress;
    }

    /**
     * Uploads updateQuery with the set_query_new action. It returns true only when the reply's
     * response flag is true.
     */
    public class UpdateData extends AsyncTask<Void, Void, Boolean> {
        JSONObject resultObject;

        public UpdateData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "set_query_new");
                QueryFile queryFile = new QueryFile(getApplicationContext());
                File file = queryFile.getFile(updateQuery);
                multipart.addFilePart("query", file);
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                String uploadResponse = "";
                List<String> response = multipart.finish();
                for (String line : response) {
                    uploadResponse = line;
                }
                resultObject = new JSONObject(uploadResponse);
            } catch (Exception e) {
                resultObject = null;
                // After a transport failure this toast is shown and the method goes on to return
                // false. onPostExecute then adds its own failure toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (resultObject != null) {
                try {
                    boolean success = resultObject.getBoolean("response");
                    // A reply without a message key throws here, and that counts as a failure.
                    String message = resultObject.getString("message");
                    if (success) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Success closes the screen. Failure keeps it open with the edits still in
            // materialArray, so the update can be tried again.
            mProgress.dismiss();
            if (result) {
                Toast.makeText(getApplicationContext(), "Updated Successfully", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }
}
