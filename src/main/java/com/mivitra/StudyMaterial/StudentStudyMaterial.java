/*
 * Shows the study material entries for one item chosen on the previous screen, fetched from the
 * tuition server using the id in the MATERIAL_ID extra. onCreate reads the extras, sets up the
 * list and progress dialog, and starts LoadData. LoadData posts a query built from that id and
 * stores the returned material array in materialArray. LoadList turns materialArray into list rows
 * and rebuilds the adapter, and the search box filters whichever adapter is current. Entries
 * returned from the add screen are merged into materialArray and the list is rebuilt the same way.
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
import com.mivitra.list_View_Adapter.StudyMaterialListModel;
import com.mivitra.list_View_Adapter.StudyMaterialListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentStudyMaterial extends AppCompatActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Rows shown by the list; cleared and refilled from materialArray on every LoadList call and
	 * handed to each new adapter.
	 */
	public ArrayList<StudyMaterialListModel> materials = new ArrayList<>();
	public ListView listView;
	public StudyMaterialListViewAdapter adapter;
	public ProgressDialog mProgress;
	public String query;
	public SharedPreferences preferences;
	public String materialId, materialName;
	public static final String TAG = "StudentStudyMaterial";
	/**
	 * Request code for the add screen; onActivityResult must compare against this.requestCode
	 * because its parameter has the same name.
	 */
	public final int requestCode = 10;
	/**
	 * Raw material entries, each a JSON object whose U, D and T keys LoadList reads; LoadData
	 * replaces it wholesale and onActivityResult edits it in place.
	 */
	public JSONArray materialArray;


	/**
	 * Lets the inner tasks reach the activity's single progress dialog, so the show in LoadData's
	 * constructor and the later dismiss calls act on the same dialog.
	 */
	public static ProgressDialog getProgressDialog(StudentStudyMaterial activity) {
		return activity.mProgress;
	}

	/**
	 * Row i gets the display number i+1, so the first entry is numbered "1". It also gets its U, D
	 * and T strings (empty when a key is missing) and the whole object as text.
	 */
	public void LoadList() {
		materials.clear();
		// A malformed entry stops the loop silently, and rows added before it stay in the list.
		try {
			int count = materialArray.length();
			for (int i=0; i<count; i++) {
				JSONObject obj = materialArray.getJSONObject(i);
				String number = (i+1)+"";
				String user = obj.optString("U").toString();
				String date = obj.optString("D").toString();
				String time = obj.optString("T").toString();
				materials.add(new StudyMaterialListModel(number, user, date, time, obj.toString()));

			}
		} catch (Exception e) {}
		// The alert appears whenever no rows result, including after an empty server reply or a
		// local edit that leaves the array empty.
		if(materials.size()==0)
			listEmptyAlert();

		// A new adapter is built instead of notifying the old one; the search listener reads the
		// adapter field at call time, so it filters the fresh data.
		adapter = new StudyMaterialListViewAdapter(this, materials);
		listView.setAdapter(adapter);
		listView.invalidateViews();
		listView.refreshDrawableState();
	}

	public void listEmptyAlert(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder.setMessage(getResources().getString(R.string.empty_list_alert))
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
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			String answerNumber = data.getStringExtra("NUMBER");
			String question = data.getStringExtra("MATERIAL");
			try {
				JSONObject obj = new JSONObject(question);
				// An empty NUMBER appends the entry. Otherwise NUMBER is a 1-based row number, so
				// "3" replaces the object at index 2. A non-numeric NUMBER or unparsable MATERIAL
				// lands in the catch and leaves the list unchanged.
				if (answerNumber.equals("")) {
					materialArray.put(obj);
				} else {
					int iterate = Integer.parseInt(answerNumber);
					iterate--;
					materialArray.put(iterate, obj);
				}
				// Edits change only the local array; nothing here sends them to the server.
				LoadList();
			} catch (Exception e) {
				e.getStackTrace();
				Log.i("Question", e.toString());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subcategory_list);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		setTitle("Study Material");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			materialId =extras.getString("MATERIAL_ID");
			materialName = extras.getString("MATERIAL_NAME");
		}

		// Starts empty so that LoadList and onActivityResult have an array to work on before or
		// without a successful download.
		materialArray = new JSONArray();

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StudentStudyMaterial.this,AddMaterial.class);
				startActivityForResult(intent,requestCode);
			}
		});
		// The listener is set but the button is hidden, so the add screen cannot be opened from it
		// while it stays gone.
		fab.setVisibility(View.GONE);

		this.preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

		// Progress Dialog
		this.mProgress = new ProgressDialog(this);
		String loading = StudentStudyMaterial.this.getResources().getString(R.string.loading_info);
		this.mProgress.setTitle(loading);
		this.mProgress.setMessage(StudentStudyMaterial.this.getResources().getString(R.string.please_wait));
		this.mProgress.setCancelable(false);

		// getSupportActionBar returns null when no action bar is installed, and the catch absorbs
		// that case.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException npe) {
			Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
		}

		this.listView = (ListView) findViewById(R.id.examsListview);
		adapter = new StudyMaterialListViewAdapter(this, materials);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Started last so that the list and adapter exist before LoadList runs on completion.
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

		TextView idTextView = (TextView) view.findViewById(R.id.categoryIdTextView);
		TextView nameTextView = (TextView) view.findViewById(R.id.categoryNameTextView);
		TextView timeTextView = (TextView) view.findViewById(R.id.categoryTimeTextView);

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
		public LoadData() {
			// Showing the dialog at construction means the task must be created on the UI thread,
			// as onCreate does.
			getProgressDialog(StudentStudyMaterial.this).show();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			JSONObject json = null;
			try {
				// The request carries the action, a query file built from materialId, the stored
				// user id and user code (both default to "0"), a field named and valued by the
				// current date-time, and a closing field.
				MultipartUtility multipart = new MultipartUtility("https://api.tuition.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
				multipart.addFormField("action", "get_data_new");

				CreateServerJson csj = new CreateServerJson(StudentStudyMaterial.this);
				QueryFile q = new QueryFile(getApplicationContext());
				multipart.addFilePart("query", q.getFile(csj.GetStudyMaterialDetail(materialId)));
				multipart.addFormField("salt", preferences.getString("user_id", "0"));
				multipart.addFormField("academy", preferences.getString("user_code", "0"));
				multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
				multipart.addFormField("close", "close");
				List<String> response = multipart.finish();

				// Only the last reply line is kept and parsed; a blank reply fails JSON parsing
				// and ends in the catch.
				String text = "";
				for (String line : response) {
					text = line;
					Log.v("UPLOAD","Line : "+line);
				}

				json = new JSONObject(text);
			} catch (Exception e) {
				// On a network or parse failure the dialog is dismissed from the UI thread and
				// false is returned, so onPostExecute shows the connection error.
				StudentStudyMaterial.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getProgressDialog(StudentStudyMaterial.this).dismiss();
					}
				});
				return false;
			}
			try {
				if (json != null) {
					boolean response = json.getBoolean("response");
					String message = json.getString("message");

					// A false response leaves materialArray as it was and still returns true, so
					// LoadList shows whatever the array holds. A missing data array throws and
					// returns false.
					if (response) {
						JSONArray jsonArray = json.optJSONArray("data");
						int count = jsonArray.length();
						for (int i=0; i<count; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String jsonMaterial = jsonObject.optString("material").toString();
							// Each entry's material field holds a JSON array as text. Every pass
							// replaces materialArray, so with several entries only the last
							// entry's materials remain.
							materialArray = new JSONArray(jsonMaterial);
						}
					}
				}
			} catch( Exception ex ) {
				Log.e(TAG, ex.toString());
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean success) {
			if (success) {
				LoadList();
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
			}
			// Dismissed on both paths; after a failure it was already dismissed in doInBackground.
			getProgressDialog(StudentStudyMaterial.this).dismiss();
		}
	}

	public class UpdateData extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The activity whose query, preferences and dialog this task uses; it must be assigned
		 * before execute.
		 */
		public StudentStudyMaterial activity;

		@Override
		public Boolean doInBackground(Void... params) {
			JSONObject json = null;
			try {
				MultipartUtility multipart = new MultipartUtility("https://api.tuition.example/API/TCMS_NEW/STUDENT/student_data_go.php","UTF-8");
				multipart.addFormField("action", "set_query_new");
				QueryFile q = new QueryFile(activity.getApplicationContext());
				multipart.addFilePart("query",q.getFile(activity.query));
				multipart.addFormField("salt", activity.preferences.getString("user_id", "0"));
				multipart.addFormField("academy", activity.preferences.getString("user_code", "0"));
				multipart.addFormField(MyFunctions.getDateTime(),MyFunctions.getDateTime());
				multipart.addFormField("close", "close");
				List<String> response = multipart.finish();

				String text = "";
				for (String line : response) {
					text = line;
				}

				json = new JSONObject(text);
			} catch (Exception e) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getProgressDialog(activity).dismiss();
						String net_error_msg = activity.getResources().getString(R.string.connection_error_message);
						Toast.makeText(activity.getApplicationContext(), net_error_msg, Toast.LENGTH_LONG).show();
					}
				});
			}
			try {
				if (json != null) {
					boolean response = json.getBoolean("response");
					String message = json.getString("message");
					// Only a reply whose response flag is true counts as success; a parse error or
					// a false flag falls through to false.
					if (response) {
						return true;
					}
				}
			} catch( Exception ex ) {}
			return false ;
		}
		@Override
		public void onPostExecute(Boolean success) {
			getProgressDialog(activity).dismiss();
			// Success closes the activity; failure keeps it open.
			if (success) {
				Toast.makeText(activity.getApplicationContext(), "Updated Successfully", Toast.LENGTH_LONG).show();
				activity.finish();
			}
			else {
				Toast.makeText(activity.getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
			}
		}
	}

}
