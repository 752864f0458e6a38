/*
 * Shows the exam categories for the student's batch in a searchable list, fetched from the server
 * by a background task, and opens a per-category screen when a row is tapped. onCreate wires the
 * toolbar, the progress dialog and an adapter over the shared categories list, then starts
 * LoadData. LoadData posts a multipart request and parses the last response line as JSON into its
 * own list. Back on the UI thread, it copies that list into categories and installs a fresh
 * adapter. Deletion runs through OptionSelection and then AskOption, which stores the server query
 * in queryText before DeleteData sends it and reloads the list on success.
 */
package com.mivitra.OnlineExamStudent;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.OnlineExamsAdmin.AddExamCategory;
import com.mivitra.OnlineExamsAdmin.ExamsCategoryList;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.ExamCategoryListModel;
import com.mivitra.list_View_Adapter.ExamCategoryListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives list row clicks itself through the OnItemClickListener it implements.
 */
public class TeacherExamsCategoryList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public static final String TAG="TeacherExamsCategoryList";
    public ListView listView;
    /**
     * Backing list shared with every adapter; only LoadData's onPostExecute replaces its contents,
     * on the UI thread, so the background thread never touches it.
     */
    public ArrayList<ExamCategoryListModel> categories=new ArrayList<>();
    public ExamCategoryListViewAdapter adapter;
    public SharedPreferences prefs;
    private ProgressDialog mProgress;
    /**
     * Request code used when launching the add-category screen; onActivityResult compares against
     * it to decide whether to reload.
     */
    public final int requestCode=10;
    /**
     * Server query for DeleteData; AskOption must set it before executing the task, because the
     * task reads it on its background thread.
     */
    public String queryText="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams_category_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Main Category");
        FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.fab);
                myFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i=new Intent(TeacherExamsCategoryList.this, AddExamCategory.class);
                        startActivityForResult(i,requestCode);
                    }
                });
                // The button is hidden right after its listener is attached, so the add-category
                // launch cannot be triggered from it while it stays GONE.
                myFab.setVisibility(View.GONE);
        // Holds the batch id, user id and user code that each request sends; missing keys fall
        // back to "NA" or "0".
        prefs=getSharedPreferences("TuitionClassManagementSystem",MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        String loadingInfo=getResources().getString(R.string.loading_info);
        mProgress.setTitle(loadingInfo);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        // Not cancelable, so the user cannot close it while a task runs; each task dismisses it
        // when done or on a connection error.
        mProgress.setCancelable(false);
        // getSupportActionBar returns null when no action bar is set, which would throw here; the
        // exception is logged and the screen continues without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch(NullPointerException e)
        {
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }
        listView=(ListView)findViewById(R.id.categoryListview);
        adapter=new ExamCategoryListViewAdapter(TeacherExamsCategoryList.this,categories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The task constructor shows the progress dialog, so the dialog appears before the request
        // starts.
        new LoadData().execute();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);
        MenuItem searchViewItem = menu.findItem(R.id.search_patient);
        final SearchView searchViewAndroidActionBar = (SearchView) searchViewItem.getActionView();
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query)
            {
                // Reads the adapter field at call time, so after LoadData swaps in a new adapter,
                // typing filters the new one; returning false keeps SearchView's default handling.
                adapter.getFilter().filter(query);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu)
                ;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here; it closes the activity and returns to the
        // previous screen.
        if(item.getItemId()!=android.R.id.home){
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    public class LoadData extends AsyncTask<Void,Void,Boolean>{
        /**
         * Rows are gathered here on the background thread and copied into categories only in
         * onPostExecute, so the adapter's list is not changed off the UI thread.
         */
        private final ArrayList<ExamCategoryListModel> loaded=new ArrayList<>();
        public LoadData(){
            mProgress.show();
        }
        @Override
        public Boolean doInBackground(Void... voids) {
            loaded.clear();
            JSONObject json=null;
            try{
                MultipartUtility multipart=new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php","UTF-8");
                multipart.addFormField("action","get_data_new");
                // Builds the category query for the stored batch id, or "NA" when none is stored,
                // and uploads it as a file part named query.
                multipart.addFilePart("query",new QueryFile(getApplicationContext()).getFile(new CreateServerJson(TeacherExamsCategoryList.this).GetExamsCategory(prefs.getString("student_account_student_batch_id","NA"))));
                multipart.addFormField("salt",prefs.getString("user_id","0"));
                multipart.addFormField("academy",prefs.getString("user_code","0"));
                multipart.addFormField(MyFunctions.getDateTime(),MyFunctions.getDateTime());
                multipart.addFormField("close","close");
                List<String> response=multipart.finish();
                String line="";
                // Only the last response line is kept and parsed; for example, lines ["notice",
                // "{...}"] leave line holding the JSON object. An empty response leaves an empty
                // string, which JSONObject rejects, so it lands in the catch below.
                for(String s:response){
                    line=s;
                    Log.v("UPLOAD","Line : "+line);
                }
                json=new JSONObject(line);
            }catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.connection_error_message),Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }
            if(json!=null){
                try{
                    boolean responseValue=json.getBoolean("response");
                    String message=json.getString("message");
                    // A false response adds nothing, so the task still returns true with an empty
                    // list and onPostExecute shows the empty-list alert.
                    if(responseValue){
                        // optJSONArray returns null when data is missing or is not an array;
                        // length() then throws, which the catch below treats as a read failure.
                        JSONArray jsonArray=json.optJSONArray("data");
                        int len=jsonArray.length();
                        for(int i=0;i<len;i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            // optString yields an empty string for a missing key, so a row that
                            // lacks a field still produces a model.
                            String categoryId=jsonObject.optString("category_id").toString();
                            String categoryName=jsonObject.optString("category_name").toString();
                            String categoryBatchesId=jsonObject.optString("category_batches_id").toString();
                            String categoryStatus=jsonObject.optString("category_status").toString();
                            loaded.add(new ExamCategoryListModel(categoryId,categoryName,categoryBatchesId,categoryStatus));
                        }
                    }
                }catch (Exception e){
                    // When parsing fails partway, loaded keeps the rows added before the bad
                    // element, and onPostExecute still displays them.
                    Log.e("TeacherExamsCategory","Failed to read category list",e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.connection_error_message),Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }
            }
            return true;
        }
        @Override
        public void onPostExecute(Boolean type) {
            // Runs on the UI thread; the list is replaced even when the task returned false, so a
            // failed load clears the previous contents or leaves only rows parsed before the
            // failure.
            categories.clear();
            categories.addAll(loaded);
            // The empty-list alert appears only after a successful request with zero rows, such as
            // a false response flag or an empty data array.
            if(type && categories.size()==0){
                listEmptyAlert();
            }
            // A fresh adapter is built over the same categories list on each load and attached to
            // the list view; the search listener reaches it through the adapter field.
            adapter=new ExamCategoryListViewAdapter(TeacherExamsCategoryList.this, categories);
            listView.setAdapter(adapter);
            listView.invalidateViews();
            listView.refreshDrawableState();
            mProgress.dismiss();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the screen launched with this request code reports RESULT_OK;
        // cancelled results keep the current list.
        if(requestCode==this.requestCode){
            if(resultCode == RESULT_OK){
                new LoadData().execute();
            }
        }
    }
    /**
     * Sends the query held in queryText and reports whether the server's response flag was true.
     */
    public class DeleteData extends AsyncTask<Void,Void,Boolean>{
        public DeleteData(){
            mProgress.show();
        }
        @Override
        public Boolean doInBackground(Void... voids) {
            JSONObject json=null;
            try{
                MultipartUtility multipart=new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php","UTF-8");
                multipart.addFormField("action","set_query_new");
                multipart.addFilePart("query",new QueryFile(getApplicationContext()).getFile(queryText));
                multipart.addFormField("salt",prefs.getString("user_id","0"));
                multipart.addFormField("academy",prefs.getString("user_code","0"));
                multipart.addFormField(MyFunctions.getDateTime(),MyFunctions.getDateTime());
                multipart.addFormField("close","close");
                List<String> response=multipart.finish();
                String line="";
                for(String s:response){
                    line=s;
                }
                json=new JSONObject(line);
            }catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.connection_error_message),Toast.LENGTH_LONG).show();
                    }
                });
            }
            if(json!=null){
                try{
                    boolean responseValue=json.getBoolean("response");
                    String message=json.getString("message");
                    // Only the response flag decides the result; the message is read but not
                    // shown, and a missing key throws into the empty catch, giving false.
                    if(responseValue){
                        return true;
                    }
                    else{
                        return false;
                    }
                }catch (Exception e){}
            }
            return false;
        }
        @Override
        public void onPostExecute(Boolean type) {
            mProgress.dismiss();
            // On success the list is reloaded, and that task's constructor shows the dialog again
            // right after it was dismissed here.
            if(type==true){
                new LoadData().execute();
            }
            else{
                Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Values come from the clicked row's views rather than from categories by position, so the
        // id and name match what is shown even while the list is filtered.
        TextView categoryId=(TextView)view.findViewById(R.id.categoryIdTextView);
        TextView categoryName=(TextView)view.findViewById(R.id.categoryNameTextView);
        TextView categoryTime=(TextView)view.findViewById(R.id.categoryTimeTextView);

        String selected = "Selected  " +categoryId.getText().toString() + "    " + categoryName.getText().toString();
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(getApplicationContext(), selected, duration);
        toast.show();

         Intent specificExamListIntent=new Intent(TeacherExamsCategoryList.this, ExamsCategoryList.class);
        // The row's id and name text go to the next screen as CATEGORY_ID and CATEGORY_NAME
        // extras.
        specificExamListIntent.putExtra("CATEGORY_ID",categoryId.getText().toString());
        specificExamListIntent.putExtra("CATEGORY_NAME",categoryName.getText().toString());
        startActivity(specificExamListIntent);
    }

    /**
     * Builds the confirmation dialog without showing it. Delete turns the given id into a delete
     * query through CreateServerJson, stores it in queryText and starts DeleteData, while Cancel
     * only closes the dialog.
     */
    private AlertDialog AskOption( String homeworkId)
    {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                //set message, title, and icon
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        CreateServerJson object = new CreateServerJson(TeacherExamsCategoryList.this);
                        queryText=object.DeleteHomework(homeworkId);
                        new DeleteData().execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }
    /**
     * Shows a two-item chooser; only index 0, Delete, leads on to the confirmation dialog, and
     * choosing Cancel at index 1 just closes the list.
     */
    public void OptionSelection(final String homeworkId)
    {
        final String [] items={"Delete","Cancel"};
        android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(this);
        build.setTitle("Select an option");
        build.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0)
                {
                    AskOption(homeworkId).show();
                }
            }
        });
        build.show();
    }

    /**
     * Tells the user the list is empty; the alert cannot be cancelled by back or outside taps,
     * only by OK, whose listener adds nothing beyond the default close.
     */
    public void listEmptyAlert(){
        android.app.AlertDialog.Builder edited = new android.app.AlertDialog.Builder(this);
        edited
                .setMessage(getResources().getString(R.string.empty_list_alert2))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {

                    }
                });
        android.app.AlertDialog alertDialog = edited.create();
        alertDialog.show();
    }
}
