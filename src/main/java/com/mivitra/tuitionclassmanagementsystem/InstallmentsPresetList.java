/*
 * Shows the saved installment presets in a searchable list and lets the user edit, delete or pick
 * one. LoadData reads every preset row on a background thread into categoryItems, then binds a new
 * adapter on the UI thread. onCreate, a confirmed delete and an OK result from the editor all run
 * LoadData again. Tapping a row reads its id, name and installments back from the row's text views
 * and offers three actions through OptionSelection. "Select Preset" returns the installments text
 * and id to the calling activity as an OK result and closes this screen.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Settings.InstallmentsPreset;
import com.mivitra.db.InstallmentsPresetDbAdapter;
import com.mivitra.list_View_Adapter.ExamCategoryListModel;
import com.mivitra.list_View_Adapter.ExamCategoryListViewAdapter;

import java.util.ArrayList;

public class InstallmentsPresetList extends AppCompatActivity implements ListView.OnItemClickListener {
    public ListView categoryListView;
    public static final String TAG = InstallmentsPresetList.class.getSimpleName();
    /**
     * LoadData fills this list in the background, and the adapters take it directly, so every
     * reload repopulates the same list object they display.
     */
    public ArrayList<ExamCategoryListModel> categoryItems = new ArrayList<>();
    public ExamCategoryListViewAdapter adapter;
    public SharedPreferences preferences;
    public ProgressDialog mProgress;


    /**
     * Builds the delete confirmation without showing it; the caller shows it. Only "Delete"
     * touches the database: it opens the adapter, removes the row by id, closes it and reloads the
     * list.
     */
    private AlertDialog AskOption(final String installmentId) {
        return new AlertDialog.Builder(this)
                .setTitle("Do you want to Delete")
                .setMessage("This will delete preset installment !!!")
                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        InstallmentsPresetDbAdapter dbAdapter = new InstallmentsPresetDbAdapter(InstallmentsPresetList.this);
                        dbAdapter.open();
                        dbAdapter.deleteIndex(installmentId);
                        dbAdapter.close();
                        // Reloads so the deleted preset disappears from the list right away.
                        new LoadData().execute();
                    }
                })



                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                })
                .create();

    }

    /**
     * The dialog item index picks the action: 0 opens the editor for this preset, 1 asks to
     * confirm a delete, and 2 returns the preset to the caller.
     */
    public void OptionSelection(final String installmentId, final String installmentName, final String installments) {


        final String[] items = {"Edit", "Delete","Select Preset"};


        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle("Select an option");

        dialog.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case 0:
                        Intent intent = new Intent(InstallmentsPresetList.this, InstallmentsPreset.class);
                        intent.putExtra("INSTALLMENT_ID",installmentId);
                        intent.putExtra("INSTALLMENT_NAME",installmentName);
                        // Uses the requestCode field (10), so onActivityResult reloads the list
                        // only when the editor comes back with RESULT_OK.
                        startActivityForResult(intent, requestCode);

                        break;

                    case 1:

                        AskOption(installmentId).show();

                        break;


                    case 2:

                        // The result carries the installments text read from the row's
                        // categoryTimeTextView under "INSTALLMENTS" and the id under
                        // "INSTALLMENTS_ID". The caller reads these after finish().
                        Intent select = new Intent();
                        select.putExtra("INSTALLMENTS", installments);
                        select.putExtra("INSTALLMENTS_ID", installmentId);
                        setResult(RESULT_OK, select);
                        finish();

                        break;

                }

            }
        });

        dialog.show();
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... cat) {
            // Clearing before refilling keeps repeated loads from adding the same presets twice.
            categoryItems.clear();
            InstallmentsPresetDbAdapter dbAdapter = new InstallmentsPresetDbAdapter(InstallmentsPresetList.this);
            dbAdapter.open();
            Cursor categoryCursor = dbAdapter.fetchAll();
            while (categoryCursor.moveToNext()) {

                // The column names must match the preset table's columns; getColumnIndex gives -1
                // for a missing name.
                String installmentId = categoryCursor.getString(categoryCursor.getColumnIndex("installment_preset_id"));
                String installmentName = categoryCursor.getString(categoryCursor.getColumnIndex("installment_preset_name"));
                String installments = categoryCursor.getString(categoryCursor.getColumnIndex("installments"));

                // The model's fourth field is always an empty string for presets.
                categoryItems.add(new ExamCategoryListModel(installmentId, installmentName, installments,""));


            }
            categoryCursor.close();
            dbAdapter.close();


            return true;
        }


        @Override
        public void onPostExecute(Boolean status) {

            // An empty table shows an alert, but the adapter is still bound so the list appears
            // empty rather than stale.
            if (categoryItems.size() == 0) {
                listEmptyAlert();
            }

            // Each load replaces the adapter field. The search box filters through adapter, so it
            // then works on the new instance.
            adapter = new ExamCategoryListViewAdapter(InstallmentsPresetList.this, categoryItems);

            categoryListView.setAdapter(adapter);
            categoryListView.invalidateViews();
            categoryListView.refreshDrawableState();
        }
    }

    public void listEmptyAlert() {

        android.app.AlertDialog.Builder textBuilder = new android.app.AlertDialog.Builder(this);
        textBuilder.setMessage(getResources().getString(R.string.empty_list_alert)).setCancelable(false).
                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        android.app.AlertDialog alert = textBuilder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Compares against the field this.requestCode because the parameter of the same name hides
        // it.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {

            new LoadData().execute();

        }
    }

    public String s2ID = "";

    /**
     * Shared by the add button and the Edit action, so both return paths trigger the same reload.
     */
    public final int requestCode = 10;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_category_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Preset Installments List");


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(InstallmentsPresetList.this, InstallmentsPreset.class);
                // Starts the editor with no extras, unlike Edit, which passes INSTALLMENT_ID and
                // INSTALLMENT_NAME.
                startActivityForResult(intent, requestCode);

            }
        });

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        String loadingInfo = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loadingInfo);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        categoryListView = (ListView) findViewById(R.id.categoryListview);
        // Binds an adapter over the still-empty list so the view exists before LoadData replaces
        // it.
        adapter = new ExamCategoryListViewAdapter(this, categoryItems);
        categoryListView.setAdapter(adapter);
        // Taps go to onItemClick in this activity, which opens the option dialog.
        categoryListView.setOnItemClickListener(this);
        new LoadData().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.search_batches, menu);

        MenuItem item = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; returning false in both callbacks leaves the
                // SearchView's default handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The values come from whatever the row views display, so the option dialog works on the
        // shown text, not on a database lookup.
        TextView idTextView = (TextView) view.findViewById(R.id.categoryIdTextView);
        String idTextViewText = idTextView.getText().toString();

        TextView nameTextView = (TextView) view.findViewById(R.id.categoryNameTextView);
        String nameTextViewText = nameTextView.getText().toString();

        TextView timeTextView = (TextView) view.findViewById(R.id.categoryTimeTextView);
        String timeTextViewText = timeTextView.getText().toString();


        OptionSelection(idTextViewText, nameTextViewText, timeTextViewText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
