/*
 * Lets a user collect a student's fees. It reads the student's record, pre-fills a list of payable
 * rows, lets the user edit amounts and discounts, and then saves the payment and sends a receipt
 * or a reminder. loadData starts the flow from onCreate and picks one of two paths. Course-basis
 * students get installment rows from courseWise and AddInstallments. Other students get a "Last
 * Dues" row from getPendingFees plus one row per month since the last payment from getLastFees.
 * Each row feeds totalAmount, which keeps totalFees and the total label current. payFees opens
 * AddFeesDialog, whose Pay button leads through AskOption to saveData, which writes fee and income
 * records and closes the screen.
 */
package com.mivitra.fees;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.IncomeDetailDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.student_management.StudentInfoDialog;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

import org.json.JSONObject;

public class AddFees extends BaseActivity {

	public EditText dateEditText;
	public EditText remarksEditText;
	public LinearLayout feesContainer;
	public TextView totalAmountView;
	public TextView messageView;
	public Button addFeesButton;
	/**
	 * Shared preferences holding the receipt and reminder templates, the academy name, the SMS
	 * balance and the SMS switches; opened in onCreate before loadData runs.
	 */
	public SharedPreferences preferences;

	public Calendar calendar;

	public String studentId;
	public String studentName;
	public String batchId;
	public String batchName;
	public String startDate;
	public String endDate;
	public String feesType;
	public String feesAmount;

	/**
	 * Start date used for monthly rows. fromMonthDate and toMonthDate shift it by monthOffset, so
	 * it stays fixed while monthOffset moves forward.
	 */
	public String nextFromDate;
	public String mobileNumber;
	public String installmentsData = "";
	/**
	 * Counts monthly rows added so far; each no-argument addDynamicFess call uses it and then
	 * increments it, so the rows cover consecutive months.
	 */
	public int monthOffset = 0;
	public double totalFees = 0;
	public double totalDiscount = 0;
	/**
	 * Counts pending and monthly rows; monthsCount is built from it for the reminder's month
	 * count.
	 */
	public int dynamicFeesCount = 0;
	public String monthsCount = "";

	/**
	 * Payment date in yyyy-MM-dd form; AddFeesDialog sets it and saveData stores it with both the
	 * fee rows and the income record.
	 */
	public String feesDate = "";
	public int selectedYear = 0;
	public int selectedMonth = 0;
	public int selectedDay = 0;
	public Spinner paymentModeSpinner;
	public String feesTitle = "";
	/**
	 * Maps each installment due date to its amount as text; courseWise fills it and
	 * AddInstallments walks it again.
	 */
	public Map<Date, String> installmentMap = new HashMap<Date, String>();
	/**
	 * Number of installments already handled. courseWise counts those due up to now;
	 * AddInstallments uses it as the map position of the next one.
	 */
	public int installmentCount = 0;

	/**
	 * Total of the pre-filled rows, taken at the end of loadData; AskOption compares it with the
	 * amount actually entered to report a remaining balance.
	 */
	public double pendingBalance = 0;

	public String reminderMessage;

	/*
	 * onCreateOptionsMenu() builds the OverFlow menu when used
	 * 
	 * onOptionsItemSelected() is used to programm the OverFlow menu buttons
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras supply the student id and name; without them both stay null and loadData gets a
		// null id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fees);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			this.studentId = bundle.getString("STUDENT_ID");
			this.studentName = bundle.getString("STUDENT_NAME");

		}
		setTitle(this.studentName);
		preferences = getSharedPreferences(
				"TuitionClassManagementSystem", 0);

		// These views must be found before loadData, because loadData adds rows to feesContainer
		// and writes the total into totalAmountView.
		feesContainer = (LinearLayout) findViewById(R.id.add_fees_layout);
		totalAmountView = (TextView) findViewById(R.id.totalAmountTV);
		messageView = (TextView) findViewById(R.id.showMessageFessTV);
		addFeesButton = (Button) findViewById(R.id.addFeesButton);

		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException nu) {
			Log.e("SearchActivity Toolbar",
					"You have got a NULL POINTER EXCEPTION");
		}

		// Runs last, so every field and view used by the row builders is already set.
		loadData(this.studentId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_fees_menu, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true; anything else goes to the base class.
		switch (item.getItemId()) {

		case R.id.student_info:
			StudentInfoDialog studentInfoDialog = new StudentInfoDialog();
			studentInfoDialog.showDialog(this, studentId);
			break;
		case R.id.send_message:
			showAlert();
			break;
		case R.id.history:

			// batchId and batchName come from loadData, so the history screen gets the batch read
			// from the student record.
			Intent intent2 = new Intent(this, FeesHistory.class);
			intent2.putExtra("STUDENT_ID", this.studentId);
			intent2.putExtra("STUDENT_NAME", this.studentName);
			intent2.putExtra("BATCH_ID", this.batchId);
			intent2.putExtra("BATCH_NAME", this.batchName);
			startActivity(intent2);

			break;
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@SuppressLint("DefaultLocale")
	public void AddFeesDialog() {
		// Builds the payment dialog; it must exist before saveData runs, because saveData and
		// SENDSMS read the date, remarks and payment-mode views it assigns.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only OK or Pay leaves it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_add_fees);

		dateEditText = (EditText) dialog.findViewById(R.id.feesDateEditText);
		remarksEditText = (EditText) dialog.findViewById(R.id.remarksEditText);
		paymentModeSpinner = (Spinner) dialog
				.findViewById(R.id.paymentModeSpinner);

		// Defaults feesDate to today, zero-padded: month index 0 with day 5 gives "-01-05".
		calendar = Calendar.getInstance();
		feesDate = calendar.get(Calendar.YEAR) + "-"
				+ String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1) + "-"
				+ String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
		dateEditText.setText(MyFunctions.formatDateApp(feesDate,
				getApplicationContext()));

		dateEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DatePickerDialog dpd = new DatePickerDialog(
						AddFees.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker datepicker,
									int year, int month, int date) {
								// DatePicker months are zero-based, so one is added for the stored
								// text, while calendar.set gets the raw month so the picker
								// reopens on the chosen day.
								selectedYear = year;
								selectedMonth = month + 1;
								selectedDay = date;
								feesDate = year
										+ "-"
										+ String.format(Locale.US, "%02d", selectedMonth)
										+ "-"
										+ String.format(Locale.US, "%02d",
												date);
								dateEditText.setText(MyFunctions.formatDateApp(
										feesDate, getApplicationContext()));
								calendar.set(selectedYear, month, selectedDay);

							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				// The picker does not allow dates after today.
				dpd.getDatePicker().setMaxDate(new Date().getTime());
				dpd.show();
			}
		});
		Button okBT = (Button) dialog.findViewById(R.id.okBT);
		okBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK only closes the dialog; nothing is saved.
				dialog.dismiss();
			}
		});
		Button payBT = (Button) dialog.findViewById(R.id.payBT);
		payBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pay asks whether to send a receipt; both answers save the payment.
				dialog.dismiss();
				AskOption(batchId)
				.show();
				
			
			}
		});

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Sends the payment receipt through the SMS gateway on a background thread and shows the
	 * server's message, or "SMS Balance Low" or "Error", as a toast.
	 */
	private class SENDSMS extends AsyncTask<String, String, String> {
		
		@Override
		public String doInBackground(String... params) {

			// The balance is stored as text; zero, a negative value or a missing key all stop the
			// send before any network call.
			int userSmsBalance = Integer.parseInt(preferences.getString(
					"user_sms_balance", "0"));
			if (userSmsBalance <= 0) {
				return "SMS Balance Low";
			}

			try {
				// The template's placeholders are filled from the activity's fields; the amount is
				// the net total shown on screen.
				String smsMessage = preferences
						.getString("fee_receipt_sms",
								"Fees Rs. [FEES_AMOUNT] received from [STUDENT_NAME]([BATCH_NAME]) on date : [DATE]. Thanks and Regards [ACADEMY_NAME]");
				smsMessage = smsMessage.replace("[STUDENT_NAME]", studentName);
				smsMessage = smsMessage.replace("[ACADEMY_NAME]",
						preferences.getString("user_academy_name", ""));
				smsMessage = smsMessage.replace("[FEES_AMOUNT]",
						totalAmountView.getText().toString());
				smsMessage = smsMessage.replace("[BATCH_NAME]", batchName);
				smsMessage = smsMessage.replace("[DATE]", dateEditText.getText());

				SendSMS sendSms = new SendSMS(getApplicationContext());
				String response = sendSms.sendCampaign(mobileNumber,
						smsMessage);
				JSONObject json = new JSONObject(response.toString());
				String message = json.getString("message");
				// Only a success status lowers the stored balance, by the count the server
				// reports. For example, a balance of 10 with 1 message sent is saved as 9.
				if (json.getString("status").equals("success")) {

					int sent = Integer.parseInt(json.getString("total-messages-sent"));
					userSmsBalance = userSmsBalance - sent;

					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("user_sms_balance", "" + userSmsBalance);
					editor.commit();
				}

				return message;

			} catch (Exception e) {

			}

			// Reached when parsing, sending or JSON reading throws.
			return "Error";
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		public void onPostExecute(String result) {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Adds the next unpaid installment for a course-basis student. It walks the map in iteration
	 * order and acts only at position n equal to installmentCount, then raises installmentCount.
	 * If that installment is fully paid, the next position also matches, so it moves on until it
	 * adds one row with dues and breaks. For example, with two installments already handled, the
	 * third key is checked and labelled "Installment No. 3".
	 */
	public void AddInstallments() {
		String prevDate = "";
		FeesRegisterDbAdapter fees = new FeesRegisterDbAdapter(AddFees.this);
		fees.open();
		int n = 0;

		for (Date key : installmentMap.keySet()) {

			String amount = installmentMap.get(key);

			if (n == installmentCount) {
				installmentCount++;
				double i = Double.parseDouble(amount);

				Cursor cursorr = fees.getInstallmentsPaid(studentId, "" + key);
				double paid = 0;
				// If several rows come back, the last one gives the paid amount.
				while (cursorr.moveToNext()) {
					paid = Double.parseDouble(cursorr.getString(cursorr
							.getColumnIndex("PAID")));
				}

				cursorr.close();
				double dues = i - paid;

				if (dues > 0) {
				
					// The period starts at the student's start date for the first installment, and
					// otherwise on the day after the previous key.
					addDynamicFess("" + dues, (prevDate.equals("")) ? this.startDate
							: addOneDay(prevDate), "" + key, ("Installment No. "
							+ installmentCount));
					break;
				}

			}
			n++;
			prevDate = new SimpleDateFormat("yyyy-MM-dd").format(key);

		}
		fees.close();
	
	}

	/**
	 * Builds one editable row for a fixed amount and period, used for pending dues and
	 * installments. Unlike the no-argument form, it leaves monthOffset and dynamicFeesCount
	 * unchanged.
	 */
	public void addDynamicFess(String amount, String from, String to,
			String message) {

		messageView.setVisibility(View.GONE);

		LayoutInflater inflater = getLayoutInflater();
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.custom_student_fees, null);

		TextView dateFrom_textview = (TextView) layout
				.findViewById(R.id.dateFromTV);
		dateFrom_textview.setText(MyFunctions.formatDateApp(from,
				getApplicationContext()));

		TextView dateTo_textview = (TextView) layout
				.findViewById(R.id.dateToTV);
		dateTo_textview.setText(MyFunctions.formatDateApp(to,
				getApplicationContext()));

		final TextView dateFrom_TV = (TextView) layout
				.findViewById(R.id.dateFromST);
		// Hidden text views keep the raw yyyy-MM-dd dates; saveData and the attendance dialog read
		// these, not the formatted ones.
		dateFrom_TV.setText(from);

		TextView feesAmountTBP_TV = (TextView) layout
				.findViewById(R.id.feesAmountTBPTV);
		// The expected amount stored for these rows is 0; saveData writes it as fees_amount.
		feesAmountTBP_TV.setText("0");

		TextView pendingfeesMessageTV = (TextView) layout
				.findViewById(R.id.pendingfeesMessageTV);
		pendingfeesMessageTV.setText(message);
		pendingfeesMessageTV.setVisibility(View.VISIBLE);

		final TextView dateTo_TV = (TextView) layout
				.findViewById(R.id.dateToST);
		dateTo_TV.setText(to);

		EditText feesAmount_editText = (EditText) layout
				.findViewById(R.id.feesAmountET);
		feesAmount_editText.setText(amount);

		feesAmount_editText.requestFocus();

		feesAmount_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit recomputes the running total, so totalFees always matches the rows.
				totalAmount();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		EditText discount_editText = (EditText) layout
				.findViewById(R.id.discountET);
		discount_editText.setText("");
		discount_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				totalAmount();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ImageView infoImageView = (ImageView) layout
				.findViewById(R.id.monthInfoImageView);
		infoImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				StudentAttendanceDialog dialog = new StudentAttendanceDialog();
				dialog.showDialog(AddFees.this, studentId, dateFrom_TV
						.getText().toString(), dateTo_TV.getText().toString());
			}
		});

		ImageView remove_imageView = (ImageView) layout
				.findViewById(R.id.removeImageView);
		remove_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one row must stay, so the last one cannot be removed.
				if (feesContainer.getChildCount() > 1) {
					feesContainer.removeView(layout);
				} else {
					Toast.makeText(getApplicationContext(), "Not Allowed",
							Toast.LENGTH_SHORT).show();
				}

				totalAmount();
			}
		});

		feesContainer.addView(layout);
		totalAmount();
		// Sets the title from the fees type.
		this.feesTitle = this.feesType + " FEES";
		

	}

	/**
	 * Takes a View so it can serve as a click handler. Course-basis students get the next
	 * installment; everyone else gets one more monthly row.
	 */
	public void addFeesBT(View v) {

		if (this.feesType.equals("Course Basis")) {
			AddInstallments();
		} else {
			addDynamicFess();
		}

	}


	/**
	 * Returns the day after a yyyy-MM-dd date; the calendar rolls over month ends, so the 31st of
	 * a 31-day month gives the 1st of the next.
	 */
	public String addOneDay(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();

		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, 1);
		sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(c.getTime());

	}

	/**
	 * Fills the rows for a course-basis student. With installment data, it adds a row for every
	 * installment due today or earlier that is not fully paid. Without it, it adds one "Last Dues"
	 * row for the whole course and hides the add button.
	 */
	public void courseWise(String studentId) {

		// Empty installment text means the course is paid as a single amount.
		if (!installmentsData.equals("")) {

			addFeesButton.setText("ADD INSTALLMENT");
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");

			installmentMap = MapUtil.stringToDateMap(installmentsData);

			FeesRegisterDbAdapter fees = new FeesRegisterDbAdapter(this);
			fees.open();
			installmentCount = 0;

			String prevDate = "";
			for (Date key : installmentMap.keySet()) {

				String amount = installmentMap.get(key);

				try {
					double i = Double.parseDouble(amount);

					// Only installments due up to now are counted; later ones are left for
					// AddInstallments.
					if (key.compareTo(new Date()) < 0 || key.compareTo(new Date()) == 0) {

						installmentCount++;

						Cursor cursorr = fees.getInstallmentsPaid(studentId, ""
								+ key);
						double paid = 0;
						while (cursorr.moveToNext()) {
							paid = Double.parseDouble(cursorr.getString(cursorr
									.getColumnIndex("PAID")));
						}
						cursorr.close();

						// Dues are the installment amount minus what is recorded against that due
						// date. An amount of 5000 with 2000 paid gives a 3000 row.
						double dues = i - paid;
						if (dues > 0) {

							addDynamicFess("" + dues, (prevDate.equals("")) ? this.startDate
									: addOneDay(prevDate), "" + key,
									("Installment No. " + installmentCount));


						}

					}
				} catch (Exception e) {

					// Any failure on one key, such as a bad amount, is logged and the loop moves
					// to the next key.
					e.printStackTrace();

				}

				// Recorded for every key, due or not, so the next period starts after this one.
				prevDate = ft.format(key);
			}

			fees.close();

		} else {
			addFeesButton.setVisibility(View.GONE);
			FeesRegisterDbAdapter fees = new FeesRegisterDbAdapter(AddFees.this);
			fees.open();
			Cursor cursor = fees.getTotalFeesPaid(studentId);

			double paid = 0;
			double discount = 0;
			while (cursor.moveToNext()) {
				paid = Double.parseDouble(cursor.getString(cursor
						.getColumnIndex("PAID")));
				discount = Double.parseDouble(cursor.getString(cursor
						.getColumnIndex("DISCOUNT")));
			}
			cursor.close();
			fees.close();

			double i = Double.parseDouble(feesAmount);
			// The course fee minus everything paid; nothing is added when the result is zero or
			// less.
			double dues = (i - paid);

			if (dues > 0) {

				addDynamicFess("" + dues, startDate, endDate, ("Last Dues"));

			}
		}

	}

	/**
	 * Start of the month-long period monthOffset months after the given date. For the 15th with
	 * offset 2, it gives the 15th two months later.
	 */
	@SuppressLint("SimpleDateFormat")
	public String fromMonthDate(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.MONTH, this.monthOffset);
		sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(c.getTime());

	}

	/**
	 * Adds one monthly row for each month from the day after the last recorded period up to today.
	 */
	public void getLastFees(String studentId) {
		FeesRegisterDbAdapter fees = new FeesRegisterDbAdapter(AddFees.this);
		fees.open();
		Cursor cursor = fees.fetchLastFeesDetails(studentId);
		// The last row returned decides the next start. With no rows, nextFromDate keeps the start
		// date set in loadData.
		while (cursor.moveToNext()) {
			nextFromDate = cursor.getString(cursor.getColumnIndex("fees_to_date"));
			nextFromDate = addOneDay(nextFromDate);

		}
		cursor.close();
		fees.close();

		java.util.Calendar cal = Calendar.getInstance();
		java.util.Date currentDate = cal.getTime();

		java.util.Date sDate = null;
		java.util.Date rDate = null;

		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			sDate = formatter.parse(startDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		try {
			rDate = formatter.parse(nextFromDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		// A period can't begin before the student's start date, so an earlier date is moved up to
		// it.
		if (rDate.before(sDate)) {
			try {
				rDate = formatter.parse(startDate);
			} catch (ParseException e) {

				e.printStackTrace();
			}

			nextFromDate = startDate;
		}

		// monthsBetween gives at least 1 here, so an overdue start always yields at least one row;
		// each call moves monthOffset forward by one month.
		if (rDate.before(currentDate)) {
			int nuberOfDays = monthsBetween(currentDate, rDate);

			for (int i = 0; i < nuberOfDays; i++) {

				addDynamicFess();
			}
		}

	}

	/**
	 * Adds a "Last Dues" row when the totals on record show that less was paid than was billed.
	 */
	public void getPendingFees(String studentId) {
		String toDate = "";
		String fromDate = "";

		FeesRegisterDbAdapter fees = new FeesRegisterDbAdapter(AddFees.this);
		fees.open();
		Cursor cursor = fees.getTotalFeesPaid(studentId);

		double total = 0;
		double paid = 0;
		double discount = 0;
		// Only the last row's totals and dates are kept.
		while (cursor.moveToNext()) {
			total = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("TOTAL")));
			paid = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("PAID")));
			discount = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("DISCOUNT")));
			fromDate = cursor.getString(cursor.getColumnIndex("fees_from_date"));
			toDate = cursor.getString(cursor.getColumnIndex("fees_to_date"));
		}
		cursor.close();
		fees.close();

		double dues = (total - paid);

		if (dues > 0) {
			// Counted here because the four-argument row builder does not count itself;
			// monthsCount therefore includes this row.
			this.dynamicFeesCount++;
			addDynamicFess("" + dues, fromDate, toDate, ("Last Dues"));
		}
	}

	/**
	 * Reads the student's batch, dates, fee type, amount, installments and mobile number, then
	 * builds the starting rows for that fee type.
	 */
	public void loadData(String studentId) {
		StudentDetailsDbAdapter student = new StudentDetailsDbAdapter(
				AddFees.this);
		student.open();

		Cursor cursor = student.showStudentDetails(studentId);

		while (cursor.moveToNext()) {
			this.batchId = cursor.getString(cursor
					.getColumnIndex("student_batch_id"));
			this.batchName = cursor.getString(cursor
					.getColumnIndex("student_batch_name"));

			this.startDate = cursor.getString(cursor
					.getColumnIndex("student_start_date"));

			this.endDate = cursor.getString(cursor
					.getColumnIndex("student_end_date"));

			this.feesType = cursor.getString(cursor
					.getColumnIndex("student_fees_type"));

			this.feesAmount = cursor.getString(cursor
					.getColumnIndex("student_fees"));

			this.installmentsData = cursor
					.getString(cursor
							.getColumnIndex("student_fees_installments"));

			mobileNumber = cursor.getString(cursor
					.getColumnIndex("student_mobile"));
		}
		// Monthly rows start from the student's start date unless getLastFees finds a later paid
		// period.
		this.nextFromDate = this.startDate;
		cursor.close();
		student.close();

		if (this.feesType.equals("Course Basis")) {
			messageView.setText("There is no pending fees. Please check history");
			courseWise(studentId);

		} else {

			// Pending dues are added before the monthly rows, so they appear first.
			getPendingFees(studentId);
			getLastFees(studentId);

		}

		// Taken after every pre-filled row is added, so it holds the full amount due at load time.
		pendingBalance=totalFees;

	}

	public void payFees(View v) {
		// Saving with no rows would write only an empty income record, so the dialog is blocked.
		if (this.feesContainer.getChildCount() == 0) {
			Toast.makeText(this, "Please add at least one fees",
					Toast.LENGTH_LONG).show();
		} else {
			AddFeesDialog();
		}
	}

	/**
	 * Asks whether to send a receipt. Either answer saves first, and saveData then closes the
	 * screen.
	 */
	private AlertDialog AskOption(String batchId) {

		AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
				.setTitle("Alert")
				.setMessage("Do you want to send fees receipt message")

				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						saveData();
						
						// With the gateway switch on, the receipt goes through SENDSMS; otherwise
						// the user's SMS app is opened with the filled template.
						if (preferences.getBoolean("fee_receipt_sms_enable",
								false)) {

							new SENDSMS().execute();
						} else {	
						
						String receiptMessage = preferences
								.getString("fee_receipt_sms",
										"Fees Rs. [FEES_AMOUNT] received from [STUDENT_NAME]([BATCH_NAME]) on date : [DATE]. Thanks and Regards [ACADEMY_NAME]");
						receiptMessage = receiptMessage.replace("[STUDENT_NAME]",
								studentName);
						receiptMessage = receiptMessage.replace("[ACADEMY_NAME]",
								preferences.getString("user_academy_name", ""));
						receiptMessage = receiptMessage.replace("[FEES_AMOUNT]",
								totalAmountView.getText().toString());
						receiptMessage = receiptMessage.replace("[BATCH_NAME]",
								batchName);
						receiptMessage = receiptMessage.replace("[DATE]",
								dateEditText.getText());
						
						
						// A shortfall between the loaded total and the entered total is added as a
						// balance. For example, 3000 loaded and 2000 entered gives ". Balance :
						// 1000.0 till date". Discounts are not subtracted here.
						if (pendingBalance - totalFees > 0) {
							receiptMessage+=". Balance : "+(pendingBalance - totalFees)+" till date";
						}

					
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
						smsIntent.setData(Uri.parse("smsto:" + mobileNumber));
						smsIntent.putExtra("sms_body", receiptMessage);
						// The SMS app opens only if one can handle the intent; otherwise a toast
						// says that no SMS app was found.
						if (smsIntent.resolveActivity(getPackageManager()) != null) {
							startActivity(smsIntent);
						} else {
							Toast.makeText(getApplicationContext(),
									"No SMS app found to send the message",
									Toast.LENGTH_LONG).show();
						}
						}
					}

				})

				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveData();
						dialog.dismiss();
					}
				}).create();

		return myQuittingDialogBox;

	}

	/**
	 * Rough month count from b to a, used to decide how many monthly rows to add. Any gap up to
	 * the calendar's largest day of month, including a negative one, counts as one month. Longer
	 * gaps are divided by 30 and rounded up, so 45 days gives 2 and 90 days gives 3.
	 */
	public static int monthsBetween(java.util.Date a, java.util.Date b) {
		java.util.Calendar cal = Calendar.getInstance();
		cal.setTime(a);

		int aMonth = cal.get(java.util.Calendar.MONTH);
		int aYear = cal.get(java.util.Calendar.YEAR);
		int aDay = cal.get(java.util.Calendar.DAY_OF_MONTH);
		// getMaximum gives the largest possible day of month for the calendar, not the length of
		// this month.
		int aMaxDays = cal.getMaximum(java.util.Calendar.DAY_OF_MONTH);

		long aTime = cal.getTimeInMillis();

		cal.setTime(b);
		long bTime = cal.getTimeInMillis();

		int bMonth = cal.get(java.util.Calendar.MONTH);
		int bYear = cal.get(java.util.Calendar.YEAR);
		int bDay = cal.get(java.util.Calendar.DAY_OF_MONTH);

		long timeDifference = aTime - bTime;
		
		// whole days between the two dates
		long daysDifference = timeDifference / (1000 * 60 * 60 * 24);
		
		if(daysDifference<= aMaxDays)
			return 1;

		int x = aDay < bDay ? -1 : aDay == bDay ? 0 : 1;
		// The 30.0 forces floating-point division, so the ceiling rounds up partial months.
		int diff = (int) (Math.ceil(daysDifference/30.0));

		return diff;
	}

	/**
	 * Offers to send a fee reminder by WhatsApp or SMS. The message is built from the current
	 * totalFees and monthsCount, so it reflects the rows as edited.
	 */
	public void showAlert() {

		final Item[] items = {
				new Item("WhatsApp", 0),
				new Item("Message", 0),
				new Item("Cancel", 0) };

		ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(this,
				android.R.layout.select_dialog_item, android.R.id.text1, items) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);

				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				// Icon id 0 sets no drawable, so the rows show text only.
				tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon,
						0, 0, 0);

				// Converts 5 dp to pixels with rounding; at density 2 this gives 10.
				int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp5);

				return v;
			}
		};

		reminderMessage = preferences
				.getString("fee_reminder_sms",
						"Gentle Fee Reminder. A fee of Rs. [FEES_AMOUNT] of [FEES_MONTHS] month(s) is pending for [STUDENT_NAME] ([BATCH_NAME]). Kindly clear your dues by time. Thanks and Regards [ACADEMY_NAME]");

		reminderMessage = reminderMessage.replace("[STUDENT_NAME]",
				this.studentName);

		reminderMessage = reminderMessage.replace("[ACADEMY_NAME]",
				preferences.getString("user_academy_name", ""));

		reminderMessage = reminderMessage.replace("[FEES_MONTHS]",
				this.monthsCount);
		reminderMessage = reminderMessage.replace("[FEES_AMOUNT]", "" + this.totalFees);
		reminderMessage = reminderMessage.replace("[BATCH_NAME]",
				this.batchName);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle("Send Reminder")

				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {

						case 0:
							try {
								PackageManager packageManager = getPackageManager();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// The message is URL-encoded so spaces and symbols survive in the
								// query string.
								String url = "https://api.whatsapp.com/send?phone="
										+ mobileNumber
										+ "&text="
										+ URLEncoder.encode(reminderMessage,
												"UTF-8");
								// The target package comes from preferences, so another build of
								// the app can be chosen; a failure shows the settings hint.
								intent.setPackage(preferences.getString(
										"whatsapp", "com.whatsapp"));
								intent.setData(Uri.parse(url));
								if (intent.resolveActivity(packageManager) != null) {
									startActivity(intent);
								} else {
									Toast.makeText(getApplicationContext(),
											"WhatsApp not installed or check TCMS app settings",
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),
										"WhatsApp not installed or check TCMS app settings",
										Toast.LENGTH_LONG).show();

							}

							break;

						case 1:

							// With the gateway switch on, the reminder goes through
							// SENDREMINDERSMS; otherwise the SMS app is started directly.
							if (preferences.getBoolean(
									"fee_reminder_sms_enable", false)) {
								new SENDREMINDERSMS().execute();
							} else {
								Uri uri = Uri.parse("smsto:" + mobileNumber);
								Intent i = new Intent(Intent.ACTION_SENDTO,
										uri);
								i.putExtra("sms_body", reminderMessage);
								startActivity(i);
							}

							break;
						}

					}
				});

		dialog.show();
	}

	/**
	 * Works like SENDSMS, using the reminder template; it fills in the month count and the gross
	 * total instead of a date.
	 */
	private class SENDREMINDERSMS extends AsyncTask<String, String, String> {

		@Override
		public String doInBackground(String... params) {

			int userSmsBalance = Integer.parseInt(preferences.getString(
					"user_sms_balance", "0"));
			if (userSmsBalance <= 0) {
				return "SMS Balance Low";
			}

			try {
				String smsMessage = preferences
						.getString("fee_reminder_sms",
								"Gentle Fee Reminder. A fee of Rs. [FEES_AMOUNT] of [FEES_MONTHS] month(s) is pending for [STUDENT_NAME] ([BATCH_NAME]). Kindly clear your dues by time. Thanks and Regards [ACADEMY_NAME]");
				smsMessage = smsMessage.replace("[STUDENT_NAME]", studentName);
				smsMessage = smsMessage.replace("[ACADEMY_NAME]",
						preferences.getString("user_academy_name", ""));
				smsMessage = smsMessage.replace("[FEES_MONTHS]", monthsCount);
				smsMessage = smsMessage.replace("[FEES_AMOUNT]", "" + totalFees);
				smsMessage = smsMessage.replace("[BATCH_NAME]", batchName);

				SendSMS sendSms = new SendSMS(getApplicationContext());
				String response = sendSms.sendCampaign(mobileNumber, smsMessage);
				JSONObject json = new JSONObject(response.toString());
				String message = json.getString("message");
				if (json.getString("status").equals("success")) {

					int sent = Integer.parseInt(json.getString("total-messages-sent"));
					userSmsBalance = userSmsBalance - sent;

					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("user_sms_balance", "" + userSmsBalance);
					editor.commit();
				}

				return message;

			} catch (Exception e) {

			}

			return "Error";
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		public void onPostExecute(String result) {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Row of the reminder chooser; the adapter shows toString, which is the text.
	 */
	public static class Item {
		public final String text;
		public final int icon;

		public Item(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Opens the SMS app for the given number and body only when an app can handle it.
	 */
	public void startSMSIntent(String mobileNumber, String message) {
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		smsIntent.setData(Uri.parse("smsto:" + mobileNumber));
		smsIntent.putExtra("sms_body", message);
		if (smsIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(smsIntent);
		} else {
			Toast.makeText(getApplicationContext(),
					"No SMS app found to send the message",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Last day of the period that fromMonthDate starts: monthOffset plus one month, minus a day.
	 * For the 15th with offset 0, it gives the 14th of the next month.
	 */
	@SuppressLint("SimpleDateFormat")
	public String toMonthDate(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.MONTH, this.monthOffset + 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(c.getTime());

	}

	/**
	 * Recomputes gross and discount totals over every row and shows the net amount. Prefixing "0"
	 * turns an empty field into 0 and "150" into 150. Two rows of 500, one with a 50 discount,
	 * show 950.0.
	 */
	public void totalAmount() {

		double total = 0;
		double totalDiscount = 0;
		for (int i = 0; i < this.feesContainer.getChildCount(); i++) {

			LinearLayout layout = (LinearLayout) feesContainer.getChildAt(i);

			EditText editText = (EditText) layout
					.findViewById(R.id.feesAmountET);
			String feesAmount = editText.getText().toString();
			total = total + Double.parseDouble("0" + feesAmount);

			EditText editText2 = (EditText) layout.findViewById(R.id.discountET);
			String discountAmount = editText2.getText().toString();
			totalDiscount = totalDiscount + Double.parseDouble("0" + discountAmount);

		}

		// totalFees stays gross; only the label shows the amount after discount.
		this.totalFees = total;
		this.totalDiscount = totalDiscount;

		double amount = (this.totalFees - this.totalDiscount);
		totalAmountView.setText("" + amount);
	}

	/**
	 * Adds the next monthly row at nextFromDate shifted by monthOffset. Its expected and editable
	 * amounts are the student's regular fee.
	 */
	public void addDynamicFess() {

		messageView.setVisibility(View.GONE);
		this.dynamicFeesCount++;
		String fromDate = fromMonthDate(nextFromDate);
		String toDate = toMonthDate(nextFromDate);

		LayoutInflater inflater = getLayoutInflater();
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.custom_student_fees, null);

		TextView dateFrom_textview = (TextView) layout
				.findViewById(R.id.dateFromTV);
		dateFrom_textview.setText(MyFunctions.formatDateApp(fromDate,
				getApplicationContext()));

		TextView dateTo_textview = (TextView) layout
				.findViewById(R.id.dateToTV);
		dateTo_textview.setText(MyFunctions.formatDateApp(toDate,
				getApplicationContext()));

		final TextView dateFrom_TV = (TextView) layout
				.findViewById(R.id.dateFromST);
		dateFrom_TV.setText(fromDate);

		final TextView dateTo_TV = (TextView) layout
				.findViewById(R.id.dateToST);
		dateTo_TV.setText(toDate);

		TextView feesAmountTBP_TV = (TextView) layout
				.findViewById(R.id.feesAmountTBPTV);
		feesAmountTBP_TV.setText(this.feesAmount);

		EditText feesAmount_editText = (EditText) layout
				.findViewById(R.id.feesAmountET);
		feesAmount_editText.setText(feesAmount);

		feesAmount_editText.requestFocus();

		feesAmount_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				totalAmount();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		EditText discount_editText = (EditText) layout
				.findViewById(R.id.discountET);
		discount_editText.setText("");
		discount_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				totalAmount();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		final ImageView infoImageView = (ImageView) layout
				.findViewById(R.id.monthInfoImageView);
		infoImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StudentAttendanceDialog dialog = new StudentAttendanceDialog();
				dialog.showDialog(AddFees.this, studentId, dateFrom_TV
						.getText().toString(), dateTo_TV.getText().toString());
			}
		});

		final ImageView remove_imageView = (ImageView) layout
				.findViewById(R.id.removeImageView);
		remove_imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (feesContainer.getChildCount() > 1) {
					feesContainer.removeView(layout);
					// Removing a row lowers the month count but leaves monthOffset alone, so a
					// later add continues after the last month added.
					dynamicFeesCount--;
				} else {
					Toast.makeText(getApplicationContext(), "Not Allowed",
							Toast.LENGTH_SHORT).show();
				}

				totalAmount();
			}
		});

		feesContainer.addView(layout);
		totalAmount();

		// Advanced after the row is built, so the next call covers the following month.
		this.monthOffset++;
		this.monthsCount = "" + dynamicFeesCount;
		this.feesTitle = this.monthsCount + " Months FEES";

	}

	/**
	 * Writes one fee record per row and one income record for the whole payment, then closes the
	 * screen. It relies on the dialog views set in AddFeesDialog.
	 */
	public void saveData() {

		for (int i = 0; i < this.feesContainer.getChildCount(); i++) {

			LinearLayout layout = (LinearLayout) feesContainer.getChildAt(i);

			EditText feesAmount_editText = (EditText) layout
					.findViewById(R.id.feesAmountET);
			EditText discount_editText = (EditText) layout
					.findViewById(R.id.discountET);
			TextView dateFrom_TV = (TextView) layout
					.findViewById(R.id.dateFromST);
			TextView dateTo_TV = (TextView) layout.findViewById(R.id.dateToST);
			TextView feesAmountTBP_TV = (TextView) layout
					.findViewById(R.id.feesAmountTBPTV);

			FeesRegisterDbAdapter fees = new FeesRegisterDbAdapter(AddFees.this);
			fees.open();

			ContentValues values = new ContentValues();
			values.put("student_id", this.studentId);
			values.put("student_name", this.studentName);
			values.put("batch_id", this.batchId);
			values.put("batch_name", this.batchName);
			// Dates come from the hidden raw views, so records keep the yyyy-MM-dd form.
			values.put("fees_from_date", dateFrom_TV.getText().toString());
			values.put("fees_to_date", dateTo_TV.getText().toString());
			values.put("fees_amount", feesAmountTBP_TV.getText().toString());
			// Parsing with the "0" prefix stores an empty field as "0.0" and normalizes entered
			// numbers.
			values.put("amount",
					"" + Double.parseDouble("0" + feesAmount_editText.getText().toString()));
			values.put("discount",
					"" + Double.parseDouble("0" + discount_editText.getText().toString()));
			values.put("payment_mode", paymentModeSpinner.getSelectedItem()
					.toString());
			values.put("remarks", remarksEditText.getText().toString());
			// The chosen payment date is paired with the current time of day.
			values.put("added_datetime", feesDate + " "
					+ MyFunctions.getTime());

			fees.insertFeesData(values);
			fees.close();

		}
		IncomeDetailDbAdapter income = new IncomeDetailDbAdapter(AddFees.this);
		income.open();
		ContentValues values = new ContentValues();
		values.put("income_name", this.studentName);
		values.put("income_category_name", "FEES");
		// The income amount is the net total on screen, after discounts.
		values.put("income_amount", totalAmountView.getText()
				.toString());
		values.put("income_transaction_type", paymentModeSpinner
				.getSelectedItem().toString());
		values.put("income_remarks", "" + this.feesType
				+ " " + "FEES");
		values.put("income_date", "" + this.feesDate);
		values.put("income_add_datetime", MyFunctions.getDateTime());

		income.insertData(values);
		income.close();

		Toast.makeText(this, "Fees Added Successfully", Toast.LENGTH_LONG)
				.show();
		// Closing here ends the screen straight after the records are written.
		finish();
	}

}
