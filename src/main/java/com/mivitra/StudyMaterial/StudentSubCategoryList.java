/*
 * Lists the active topics under one category, fetched from the tuition server using the id in the
 * CATEGORY_ID extra, and opens StudentStudyMaterial for the tapped topic. onCreate reads the
 * extras, prepares the list, progress dialog and adapter, then starts LoadData. LoadData gathers
 * rows in the background into its own list. Only on the UI thread does it copy them into
 * categories and rebuild the adapter. A successful return from the add screen starts a fresh
 * LoadData.
 */
package com.mivitra.StudyMaterial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

public class StudentSubCategoryList extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Backing list for the adapter; it changes only on the UI thread, in LoadData.onPostExecute.
	 */
	public ArrayList<ExamCategoryListModel> categories = new ArrayList<>();
	public ListView listView;
	public ExamCategoryListViewAdapter adapter;
	public ProgressDialog mProgress;
	public String categoryId, categoryName;
	public SharedPreferences preferences;
	public static final String TAG = "StudentSubCategoryList";
	/**
	 * Request code matched in onActivityResult, where the parameter of the same name forces the
	 * use of this.requestCode.
	 */
	public final int requestCode = 10;


	/**
	 * Shared accessor so that LoadData shows and dismisses the same dialog.
	 */
	public static ProgressDialog getProgressDialog(StudentSubCategoryList activity) {
		return activity.mProgress;
	}

	public void listEmptyAlert(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder.setMessage("Empty List")
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from the add screen reloads the whole list from the server rather
		// than merging the returned data.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			new LoadData().execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subcategory_list);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		setTitle("Topics");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			categoryId =extras.getString("CATEGORY_ID");
			categoryName = extras.getString("CATEGORY_NAME");
		}

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StudentSubCategoryList.this,AddSubMaterialCategory.class);
				intent.putExtra("CATEGORY_ID",categoryId);
				intent.putExtra("CATEGORY_NAME",categoryName);
				startActivityForResult(intent,requestCode);
			}
		});
		// The button is hidden right after its listener is set, so the add screen stays out of
		// reach while it is gone.
		fab.setVisibility(View.GONE);

		this.preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

		// Progress Dialog
		this.mProgress = new ProgressDialog(this);
		String loading = StudentSubCategoryList.this.getResources().getString(R.string.loading_info);
		this.mProgress.setTitle(loading);
		this.mProgress.setMessage(StudentSubCategoryList.this.getResources().getString(R.string.please_wait));
		this.mProgress.setCancelable(false);

		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException npe) {
			Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
		}

		this.listView = (ListView) findViewById(R.id.examsListview);
		adapter = new ExamCategoryListViewAdapter(this, categories);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Runs after the adapter is attached so that onPostExecute can swap data into a ready
		// list.
		new LoadData().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu searchMenu) {
		getMenuInflater().inflate(R.menu.search_batches, searchMenu);
		MenuItem myActionMenuItem = searchMenu.findItem(R.id.search_patient);
		SearchView searchView = (SearchView) myActionMenuItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Filters the adapter held at call time, which onPostExecute replaces on each
				// load.
				adapter.getFilter().filter(newText);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		});

		return super.onCreateOptionsMenu(searchMenu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The row's id and name are read back from its TextViews; StudentStudyMaterial uses
		// MATERIAL_ID to build its own server query.
		TextView idTextView = (TextView) view.findViewById(R.id.categoryIdTextView);
		TextView nameTextView = (TextView) view.findViewById(R.id.categoryNameTextView);
		Intent intent = new Intent(this,StudentStudyMaterial.class);
		intent.putExtra("MATERIAL_ID", idTextView.getText().toString());
		intent.putExtra("MATERIAL_NAME",nameTextView.getText().toString());
		startActivity(intent);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	public class LoadData extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Rows gathered off the UI thread, kept apart from categories so the adapter's list is
		 * never touched in the background.
		 */
		private final ArrayList<ExamCategoryListModel> loaded = new ArrayList<>();
		public LoadData() {
			// Showing the dialog at construction means the task must be created on the UI thread,
			// as onCreate and onActivityResult do.
			getProgressDialog(StudentSubCategoryList.this).show();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			JSONObject json = null;
			try {
				// Sends the get_data_new action with a query file built from categoryId, the
				// stored user id and user code (both default to "0"), a date-time field and a
				// closing field.
				MultipartUtility multipart = new MultipartUtility("https://api.tuition.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
				multipart.addFormField("action", "get_data_new");

				CreateServerJson csj = new CreateServerJson(StudentSubCategoryList.this);
				QueryFile q = new QueryFile(getApplicationContext());
				multipart.addFilePart("query", q.getFile(csj.GetActiveMaterialSubCategory(categoryId)));
				multipart.addFormField("salt", preferences.getString("user_id", "0"));
				multipart.addFormField("academy", preferences.getString("user_code", "0"));
				multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
				multipart.addFormField("close", "close");
				List<String> response = multipart.finish();

				// Only the last reply line is parsed; a blank reply fails parsing and the task
				// returns false.
				String text = "";
				for (String line : response) {
					text = line;
					Log.v("UPLOAD","Line : "+line);
				}

				json = new JSONObject(text);
			} catch (Exception e) {
				// Dismisses the dialog from the UI thread on a network or parse failure; loaded is
				// still empty at this point.
				StudentSubCategoryList.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getProgressDialog(StudentSubCategoryList.this).dismiss();
					}
				});
				return false;
			}
			try {
				if (json != null) {
					boolean response = json.getBoolean("response");
					String message = json.getString("message");

					// A false response adds nothing and still returns true, so the empty-list
					// alert shows. A missing data array throws into the catch below.
					if (response) {
						JSONArray jsonArray = json.optJSONArray("data");
						int count = jsonArray.length();
						for (int i=0; i<count; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String id = jsonObject.optString("material_id").toString();
							String name = jsonObject.optString("material_name").toString();
							// Both the third and the fourth model fields take the material_status
							// value.
							String amount = jsonObject.optString("material_status").toString();
							String commission = jsonObject.optString("material_status").toString();
							loaded.add(new ExamCategoryListModel(id, name, amount, commission));
						}
					}
				}
			} catch( Exception ex ) {
				Log.e(TAG, "Unable to read server reply", ex);
				// Partial rows are dropped, so a failed read shows an empty list rather than part
				// of one.
				loaded.clear();
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean success) {
			// categories is replaced on every run, so a failed reload clears rows shown before.
			// For example, a reload after the add screen that fails leaves the list empty with the
			// error toast.
			categories.clear();
			categories.addAll(loaded);
			// The error toast and the empty alert never both appear; the alert shows only for a
			// successful but empty reply.
			if(!success)
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
			else if(categories.size()==0)
				listEmptyAlert();
			adapter = new ExamCategoryListViewAdapter(StudentSubCategoryList.this, categories);
			listView.setAdapter(adapter);
			listView.invalidateViews();
			listView.refreshDrawableState();
			getProgressDialog(StudentSubCategoryList.this).dismiss();
		}
	}
}
