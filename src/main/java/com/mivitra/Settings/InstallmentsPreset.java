/*
 * Edits one installment preset, which is a name plus rows that each pair an amount with a day
 * count. Rows are inflated into feesContainer, and every add, removal or amount edit reruns
 * calculation, so the on-screen views are the only source of truth while editing. Saving checks
 * each row, gathers the rows into the installments map keyed by days and serialises it with
 * MapUtil. It then inserts a new record or updates the one named by presetId through
 * InstallmentsPresetDbAdapter, returns RESULT_OK and closes. In edit mode the stored map is read
 * back and turned into rows when the screen is created.
 */
package com.mivitra.Settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.db.InstallmentsPresetDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class InstallmentsPreset extends BaseActivity {

	public LinearLayout feesContainer;
	public TextView totalAmountView;
	/**
	 * Recomputed from scratch by calculation rather than adjusted per edit, so it always matches
	 * the rows currently in feesContainer.
	 */
	public double total = 0;

	public SharedPreferences preferences;

	public EditText presetNameEditText;
	/**
	 * Raw serialised map, taken from the last cursor row in fetchData.
	 */
	public String installmentsData = "";
	/**
	 * An empty presetId marks a new preset; onCreate and saveButton both branch on it to choose
	 * between a blank row and loading, and between insert and update.
	 */
	public String presetId = "", presetName = "";
	/**
	 * Keyed by day count, so rows with the same days collapse: rows (500, 30) and (700, 30) save
	 * as just {30: "700"}, because the later row overwrites the earlier one.
	 */
	public Map<Integer, String> installments = new HashMap<Integer, String>();
	public String buffer = "";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installments_preset);

		Bundle IDfromActivity = getIntent().getExtras();
		if (IDfromActivity != null) {
			presetId = IDfromActivity.getString("INSTALLMENT_ID");
			presetName = IDfromActivity.getString("INSTALLMENT_NAME");
		} else {
			setTitle("New Preset");
		}
		preferences = getSharedPreferences("TuitionClassManagementSystem",
				Context.MODE_PRIVATE);

		presetNameEditText = (EditText) findViewById(R.id.installmentPresetNameET);
		presetNameEditText.setText(presetName);
		feesContainer = ((LinearLayout) findViewById(R.id.add_fees_layout));
		totalAmountView = ((TextView) findViewById(R.id.totalAmountTV));

		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException e) {
			Log.e("SearchActivity Toolbar",
					"You have got a NULL POINTER EXCEPTION");
		}
		// A new preset starts with one empty row, which the removal rule in addDynamic then keeps
		// as the minimum.
		if (presetId.equals("")) {
			addDynamic("", "");
		} else {
			fetchData();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return super.onCreateOptionsMenu(menu);
	}

	public void addFeesBT(View view) {
		addDynamic("", "");
	}

	/**
	 * Appends one row filled with the given amount and days text: both are empty for a fresh row,
	 * and fetchData passes the stored values when it rebuilds a preset.
	 */
	public void addDynamic(String amount, String days) {
		final LinearLayout row = (LinearLayout) getLayoutInflater().inflate(
				R.layout.custom_preset_installments, null);

		EditText installmentAmount = (EditText) row
				.findViewById(R.id.feesAmountET);
		installmentAmount.setText(amount);
		installmentAmount.requestFocus();
		// Only the amount field triggers recalculation; editing days never changes the total.
		installmentAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				calculation();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		TextView daysValueTV = (TextView) row.findViewById(R.id.daysValueTV);
		// The days text goes into both the label and the editable field, but saveButton reads only
		// the EditText.
		daysValueTV.setText(days);

		EditText daysValue = (EditText) row.findViewById(R.id.daysET);
		daysValue.setText(days);

		((ImageView) row.findViewById(R.id.removeImageView))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// At least one row is always kept, so saving always sees a non-empty
						// container.
						if (feesContainer.getChildCount() > 1) {
							feesContainer.removeView(row);
						} else {
							Toast.makeText(getApplicationContext(),
									"Not Allowed", Toast.LENGTH_SHORT).show();
						}
						// Runs after a removal so the total drops and the remaining rows are
						// renumbered: removing row 2 of 3 turns the old "Installment 3" into
						// "Installment 2".
						calculation();
					}

				});
		feesContainer.addView(row);
		calculation();
	}

	public void calculation() {
		total = 0;
		for (int i = 0; i < feesContainer.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) feesContainer.getChildAt(i);
			EditText installmentAmount = (EditText) row
					.findViewById(R.id.feesAmountET);
			// Prefixing "0" lets an empty field parse as zero and leaves digits unchanged: ""
			// becomes "0", which is 0.0, and "250" becomes "0250", which is 250.0.
			total = total
					+ Double.parseDouble("0"
							+ installmentAmount.getText().toString());

			((TextView) row.findViewById(R.id.installmentNoTV))
					.setText("Installment " + (i + 1));
		}

		totalAmountView.setText("" + total);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void saveButton(View view) {
		// The name is checked first. Row checks run only once a name is present, and they stop at
		// the first empty amount or days field, so nothing is written to the database.
		if (presetNameEditText.getText().toString().equals("")) {
			presetNameEditText.setError("Please Enter Name");
			presetNameEditText.requestFocus();
		} else {
			// The map is rebuilt on every attempt, so rows removed since an earlier failed attempt
			// do not linger in it.
			buffer = "";
			installments.clear();
			for (int i = 0; i < feesContainer.getChildCount(); i++) {
				try {
					LinearLayout row = (LinearLayout) feesContainer
							.getChildAt(i);
					EditText amount = (EditText) row
							.findViewById(R.id.feesAmountET);
					EditText days = (EditText) row.findViewById(R.id.daysET);
					if (amount.getText().toString().equals("")) {
						amount.setError("Please Enter Amount");
						amount.requestFocus();
						return;
					}
					if (days.getText().toString().equals("")) {
						days.setError("Please Enter Days");
						days.requestFocus();
						Toast.makeText(getApplicationContext(),
								"Please Enter Date", Toast.LENGTH_SHORT).show();
						return;
					}
					// Days is the key and must parse as an int; if parsing throws, the exception
					// is logged, that row is left out and the loop goes on with the next row.
					installments.put(
							Integer.parseInt(days.getText().toString()),
							amount.getText().toString());
				} catch (Exception e) {
					Log.i("INSTALLMENTS", e.toString());
					e.printStackTrace();
				}
			}

			// Logged through a TreeMap so the entries appear in ascending day order.
			Log.i("INSTALLMENTS",
					MapUtil.mapToStringInteger(new TreeMap<Integer, String>(
							installments)));
			if (presetId.equals("")) {
				insertInstallments();
			} else {
				updateDetails();
			}
		}
	}

	public void insertInstallments() {
		InstallmentsPresetDbAdapter installmentsPresetDbAdapter = new InstallmentsPresetDbAdapter(
				this);
		installmentsPresetDbAdapter.open();
		ContentValues contentValues = new ContentValues();
		contentValues.put("installment_preset_name",
				presetNameEditText.getText().toString());
		contentValues.put("installments",
				MapUtil.mapToStringInteger(installments));
		// Status and creation time are set only on insert; updateDetails leaves them as they are.
		contentValues.put("installment_preset_status", "ACTIVE");
		contentValues.put("installment_preset_datetime",
				MyFunctions.getDateTime());
		installmentsPresetDbAdapter.insertData(contentValues);
		installmentsPresetDbAdapter.close();
		Toast.makeText(this, "Added Successfully", Toast.LENGTH_LONG).show();
		// Hands the launching intent back with RESULT_OK so the caller can tell that a save
		// happened.
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	public void updateDetails() {
		InstallmentsPresetDbAdapter installmentsPresetDbAdapter = new InstallmentsPresetDbAdapter(
				this);
		installmentsPresetDbAdapter.open();
		ContentValues contentValues = new ContentValues();
		contentValues.put("installment_preset_name",
				presetNameEditText.getText().toString());
		contentValues.put("installments",
				MapUtil.mapToStringInteger(installments));
		// Only the name and the installments string are replaced on the existing record.
		installmentsPresetDbAdapter.updateDetails(presetId, contentValues);
		installmentsPresetDbAdapter.close();
		Toast.makeText(this, "Updated Successfully", Toast.LENGTH_LONG).show();
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	public void fetchData() {
		InstallmentsPresetDbAdapter installmentsPresetDbAdapter = new InstallmentsPresetDbAdapter(
				this);
		installmentsPresetDbAdapter.open();
		Cursor cursorList = installmentsPresetDbAdapter
				.fetchInstallmentDeatls(presetId);
		// If the cursor yields several rows, the installments value from the last one wins.
		while (cursorList.moveToNext()) {
			installmentsData = cursorList
					.getString(cursorList
							.getColumnIndex("installments"));
		}
		cursorList.close();
		installmentsPresetDbAdapter.close();

		installments = MapUtil.stringToMapInteger(installmentsData);
		// Copying into a TreeMap orders the rows by ascending days, whatever order the stored
		// string used: {60: "300", 30: "500"} shows the 30-day row first.
		installments = new TreeMap<Integer, String>(installments);
		for (Integer key : installments.keySet()) {
			addDynamic(installments.get(key), "" + key);
		}
	}

}
