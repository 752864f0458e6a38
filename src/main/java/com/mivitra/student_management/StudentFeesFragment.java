/*
 * Shows one student's fee history: paid entries from the fee register plus computed pending and
 * overdue rows, with running totals of paid and pending amounts. onCreateView reads the student
 * from the fragment arguments and starts LoadFeesData. Its background step starts a new
 * historyList, adds the PAID rows, then calls loadData, which picks the course-wise or the
 * month-by-month pending calculation from the student's details. onPostExecute then shows the
 * totals and a fresh adapter. totalPaid, totalPending, historyList, monthOffset and lastFeesToDate
 * are shared scratch state rewritten on every load. Menu items add fees, build a PDF report to view or share, or send
 * the history by WhatsApp; tapping a paid row offers delete or a receipt.
 */
package com.mivitra.student_management;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mivitra.PDF_Reports.FeeReceiptPDF;
import com.mivitra.PDF_Reports.FeesHistoryReportPDF;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.fees.AddFees;
import com.mivitra.list_View_Adapter.FeesHistoryListModel;
import com.mivitra.list_View_Adapter.FeesHistoryListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class StudentFeesFragment extends Fragment {

    public WhatsAppMessage whatsAppMessage;

    /**
     * studentId, studentName, batchId and batchName come from the fragment arguments in
     * onCreateView; studentStatus is filled by loadData during each load.
     */
    public String studentId, studentName, batchId, batchName, studentStatus;
    public LinearLayout mainLayout;
    public View rootView;
    public Context context;

    public SharedPreferences preferences;

    /**
     * startDate and endDate are the student's enrolment dates read in loadData. fromDate and
     * toDate bound both the PAID query and the PDF report; nothing here changes them, so the wide
     * defaults take in every record.
     */
    public String startDate, endDate, fromDate = "2000-12-01", toDate = "3000-01-01";
    /**
     * feesType chooses course-wise or periodic dues in loadData. feesAmount is the course total,
     * or the charge per month. installments is the text that MapUtil.stringToDateMap turns into
     * installment dates and amounts; it is empty when there are none.
     */
    public String feesType, feesAmount, installments = "", lastFeesToDate;
    public Map<Date, String> installmentMap = new HashMap<>();
    /**
     * monthOffset is reset by getLastFees and counts the pending months already added, so
     * fromMonthDate and toMonthDate shift each new period one month further.
     */
    public int installmentCount = 0, monthOffset = 0;
    /**
     * Rebuilt from empty on every load and shared by the list adapter and the WhatsApp action.
     */
    public ArrayList<FeesHistoryListModel> historyList = new ArrayList<>();
    public ListView feesListView;

    public FeesHistoryListViewAdapter feesAdapter;
    public TextView totalPaidView, totalPendingView;
    /**
     * Both are reset at the start of each background load. totalPaid sums amount minus discount of
     * the PAID rows; totalPending is increased by whichever pending helper runs.
     */
    public double totalPaid = 0, totalPending = 0;

    /**
     * The visibility reload in setUserVisibleHint checks getView() instead of this flag.
     */
    public boolean isViewShown = false;

    public StudentFeesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the fees menu appears in the host's action
        // bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the database adapters; onCreateView later replaces it with the inflater's
        // context.
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_student_fees_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_fees:
                // Inactive students can't take new fee entries, so the action stops here and shows
                // a toast only.
                if ("INACTIVE".equals(studentStatus)) {
                    Toast.makeText(getActivity(), "Student status is inactive", Toast.LENGTH_LONG).show();
                    return true;
                }
                // The student and batch identity is passed on so the add-fees screen records
                // against the same student.
                Intent addFees = new Intent(getActivity(), AddFees.class);
                addFees.putExtra("STUDENT_ID", studentId);
                addFees.putExtra("STUDENT_NAME", studentName);
                addFees.putExtra("BATCH_ID", batchId);
                addFees.putExtra("BATCH_NAME", batchName);
                startActivity(addFees);
                return true;
            case R.id.action_export_pdf:
                try {
                    FeesHistoryReportPDF rptPDF = new FeesHistoryReportPDF(getActivity());
                    // The report covers the same fromDate to toDate range as the on-screen list.
                    File file = rptPDF.createReport(studentName, studentId, fromDate, toDate);
                    if (file.exists()) {
                        Uri uri;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // From API 24 a file URI can't be passed to another app, so a content URI
                        // from the app's FileProvider is used, with read permission granted to the
                        // viewer.
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(
                                    getActivity(),
                                    "com.mivitra.tuitionclassmanagementsystem.provider",
                                    file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/pdf");
                        // The viewer is only launched when the report file exists; otherwise the
                        // action just returns true.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No application found to open the PDF", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_whats_app:

                // Sends whatever historyList holds, which is the result of the last finished load.
                whatsAppMessage.FeesHistory(studentId, studentName, historyList);

                return true;
            case R.id.action_share:
                try {
                    FeesHistoryReportPDF rptPDF = new FeesHistoryReportPDF(getActivity());
                    File file = rptPDF.createReport(studentName, studentId, fromDate, toDate);
                    // The share URI is chosen the same way as for viewing, and the chooser lets
                    // the user pick the target app.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(
                                getActivity(),
                                "com.mivitra.tuitionclassmanagementsystem.provider",
                                file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    if (file.exists()) {
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Expense Report");
                        intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                        startActivity(Intent.createChooser(intent, "Share File"));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The preferences are loaded here but not read anywhere else in this class.
        preferences = getActivity().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_student_fees, container, false);
        context = inflater.getContext();
        Bundle bundle = getArguments();
        // The arguments must carry these keys; each one is read with no default.
        studentId = bundle.getString("STUDENT_ID");
        studentName = bundle.getString("STUDENT_NAME");
        batchId = bundle.getString("BATCH_ID");
        batchName = bundle.getString("BATCH_NAME");
        whatsAppMessage = new WhatsAppMessage(getActivity());

        totalPaidView = (TextView) rootView.findViewById(R.id.totalPaidTV);
        totalPendingView = (TextView) rootView.findViewById(R.id.totalPendingTV);

        mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        feesListView = (ListView) rootView.findViewById(R.id.feesListview);

        // The click listener is attached before the first load, so taps on rows from any later
        // load go through feesListener.
        feesListView.setOnItemClickListener(feesListener);

        // The first load runs as soon as the view exists; setUserVisibleHint and a deletion start
        // later ones.
        new LoadFeesData().execute();

        return rootView;
    }

    /**
     * Builds historyList and the two totals off the main thread, then binds them to the list on
     * the main thread.
     */
    public class LoadFeesData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {

            // Starting a new list keeps repeated loads (visibility changes, deletes) from stacking
            // duplicate rows, and leaves the list the current adapter shows untouched.
            historyList = new ArrayList<>();
            FeesRegisterDbAdapter feesDbAdapter = new FeesRegisterDbAdapter(context);
            feesDbAdapter.open();
            Cursor fdc = feesDbAdapter.showStudentFeesDetailsDate(studentId, fromDate, toDate);
            // Totals are reset here, before any helper adds to them, so each load starts from
            // zero.
            totalPaid = 0;
            totalPending = 0;
            while (fdc.moveToNext()) {

                String fees_id = fdc.getString(fdc.getColumnIndex("fees_id"));
                String fees_from_date = MyFunctions.formatDateApp(fdc.getString(fdc.getColumnIndex("fees_from_date")), getActivity());
                String fees_to_date = MyFunctions.formatDateApp(fdc.getString(fdc.getColumnIndex("fees_to_date")), getActivity());
                // Prefixing "0" makes an empty column parse as zero and leaves a number unchanged,
                // e.g. "150" becomes "0150", which is 150.
                Double amount = Double.parseDouble("0" + fdc.getString(fdc.getColumnIndex("amount")));
                Double discount = Double.parseDouble("0" + fdc.getString(fdc.getColumnIndex("discount")));

                // The net paid amount, e.g. amount 1000 with discount 100 counts as 900 towards
                // totalPaid.
                double paid = amount - discount;

                String datetime = MyFunctions.formatDateTimeApp(fdc.getString(fdc.getColumnIndex("added_datetime")), getActivity());

                totalPaid += paid;

                historyList.add(new FeesHistoryListModel(fees_id, fees_from_date, fees_to_date, "PAID", "" + amount, "" + discount, "" + paid, datetime));
            }
            fdc.close();
            feesDbAdapter.close();

            // Pending rows are added only after all PAID rows, so they appear at the end of the
            // list.
            loadData(studentId);

            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {

            int size = historyList.size();

            // Totals are shown as raw double text, e.g. 900.0.
            totalPaidView.setText(totalPaid + "");
            totalPendingView.setText(totalPending + "");
            feesListView.requestLayout();
            // A new adapter is made on every load so the list always shows the rebuilt
            // historyList.
            feesAdapter = new FeesHistoryListViewAdapter(getActivity(), historyList);
            feesListView.setAdapter(feesAdapter);

        }
    }

    /**
     * Adds one LAST DUES row when the register's TOTAL exceeds its PAID for the student.
     */
    public void getPendingFees(String student_id) {
        FeesRegisterDbAdapter feesDbAdapter = new FeesRegisterDbAdapter(context);
        feesDbAdapter.open();
        Cursor f = feesDbAdapter.getTotalFeesPaid(student_id);
        String total = "0", fees_from_date = "", fees_to_date = "";
        String paid = "0";
        String discount = "0";
        // Each column keeps the value from the last row the cursor returns; with no rows, total
        // and paid stay "0" and no row is added.
        while (f.moveToNext()) {
            total = f.getString(f.getColumnIndex("TOTAL"));
            paid = f.getString(f.getColumnIndex("PAID"));
            discount = f.getString(f.getColumnIndex("DISCOUNT"));
            fees_from_date = f.getString(f.getColumnIndex("fees_from_date"));
            fees_to_date = f.getString(f.getColumnIndex("fees_to_date"));
        }
        f.close();
        feesDbAdapter.close();
        double totalAmount = Double.parseDouble(total);
        double paidAmount = Double.parseDouble(paid);
        Double.parseDouble(discount);
        // For example, TOTAL 1000 and PAID 600 give 400, which is added to totalPending and shown
        // as a LAST DUES row.
        double pending = totalAmount - paidAmount;

        if (pending > 0) {
            totalPending = totalPending + pending;
            historyList.add(new FeesHistoryListModel("N/A", fees_from_date, fees_to_date, "LAST DUES", "" + pending, "0", "0", ""));
        }
    }

    /**
     * Adds one PENDING row per month from the day after the last paid period up to today, each
     * charged feesAmount.
     */
    public void getLastFees(String studentId) {
        // Resetting keeps the generated periods starting at the first unpaid month on every load.
        monthOffset = 0;
        FeesRegisterDbAdapter feesDbAdapter = new FeesRegisterDbAdapter(context);
        feesDbAdapter.open();
        Cursor f = feesDbAdapter.fetchLastFeesDetails(studentId);
        while (f.moveToNext()) {
            lastFeesToDate = f.getString(f.getColumnIndex("fees_to_date"));
            // The day after the last recorded period's end is the first unpaid day; with no
            // records, lastFeesToDate keeps the startDate that loadData put there.
            lastFeesToDate = addOneDay(lastFeesToDate);
        }
        f.close();
        feesDbAdapter.close();

        Date currentDate = Calendar.getInstance().getTime();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null, start = null;

        try {
            start = (Date) formatter.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            date = (Date) formatter.parse(lastFeesToDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A paid period that ends before enrolment would count months before the student joined,
        // so counting restarts from startDate.
        if (date.before(start)) {
            try {
                date = (Date) formatter.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            lastFeesToDate = startDate;
        }

        if (date.before(currentDate)) {
            // For example, an unpaid start 45 days ago gives ceil(45 / 30) = 2 pending months,
            // while anything up to 31 days gives 1.
            int total = monthsBetween(currentDate, date);

            for (int i = 0; i < total; i++) {
                // Each row covers one month: with a base on the 10th, offset 0 gives the 10th to
                // the 9th of the next month, and offset 1 gives the following month.
                String from = fromMonthDate(lastFeesToDate);
                String toDate = toMonthDate(lastFeesToDate);
                // Every generated month adds the full feesAmount to totalPending.
                totalPending += Double.parseDouble(feesAmount);
                historyList.add(new FeesHistoryListModel("N/A", from, toDate, "PENDING", feesAmount, "0", "0", ""));
                monthOffset++;
            }
        }
    }

    /**
     * Works out dues for course-based fees, installment by installment when installments is set,
     * otherwise for the whole course at once.
     */
    public void courseWise(String studentId) {

        if (!installments.equals("")) {

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            // Each key is an installment date and each value its amount as text.
            installmentMap = MapUtil.stringToDateMap(installments);

            FeesRegisterDbAdapter feesDbAdapter = new FeesRegisterDbAdapter(context);
            feesDbAdapter.open();

            installmentCount = 0;
            String lastDate = "";

            // Keys are visited in the order the map yields them; lastDate carries the previous key
            // so that each row's period starts after the installment before it.
            for (Date key : installmentMap.keySet()) {

                String value = installmentMap.get(key);

                try {

                    // A value that doesn't parse is caught below, so only that installment is
                    // skipped and the loop goes on.
                    double amount = Double.parseDouble(value);
                    installmentCount++;

                    // The installment is looked up by its key's toString text; the PAID column of
                    // the last returned row is used.
                    Cursor f = feesDbAdapter.getInstallmentsPaid(studentId, key.toString());

                    double paid = 0.0;

                    while (f.moveToNext()) {
                        paid = Double.parseDouble(f.getString(f.getColumnIndex("PAID")));
                    }
                    f.close();

                    // For example, an installment of 500 with 200 paid leaves 300 due, shown as
                    // LAST DUES; with nothing paid the full 500 is shown as PENDING.
                    double dueamount = amount - (paid);

                    if (dueamount > 0.0) {
                        totalPending += dueamount;

                        if (paid == 0) {
                            // The first installment's period starts at startDate; later ones start
                            // the day after the previous key.
                            historyList.add(new FeesHistoryListModel("N/A", lastDate.equals("") ? startDate : addOneDay(lastDate), key.toString(), "PENDING", dueamount + "", "0", "0", ""));
                        } else {
                            historyList.add(new FeesHistoryListModel("N/A", lastDate.equals("") ? startDate : addOneDay(lastDate), key.toString(), "LAST DUES", dueamount + "", "0", "0", ""));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs even when the installment was skipped, so the next period still starts
                // after this key.
                lastDate = formatter.format(key);
            }

            feesDbAdapter.close();

        } else {
            FeesRegisterDbAdapter feesDbAdapter = new FeesRegisterDbAdapter(context);
            feesDbAdapter.open();
            Cursor f = feesDbAdapter.getTotalFeesPaid(studentId);
            String paid = "0";
            while (f.moveToNext()) {
                paid = f.getString(f.getColumnIndex("PAID"));
                String discount = f.getString(f.getColumnIndex("DISCOUNT"));
            }
            f.close();
            feesDbAdapter.close();

            // For example, a course fee of 5000 with 3000 paid leaves 2000, shown as one LAST DUES
            // row from startDate to endDate; with no rows paid stays "0".
            double dueAmount = Double.parseDouble(feesAmount) - Double.parseDouble(paid);

            if (dueAmount > 0) {
                totalPending = totalPending + dueAmount;
                historyList.add(new FeesHistoryListModel("N/A", startDate, endDate, "LAST DUES", "" + dueAmount, "0", "0", ""));
            }
        }
    }

    /**
     * Reads the student's enrolment and fee settings, then adds the matching pending rows; it runs
     * from the background step after the PAID rows.
     */
    public void loadData(String student_id) {

        StudentDetailsDbAdapter studentDetails = new StudentDetailsDbAdapter(context);
        studentDetails.open();
        // Stays ACTIVE if the student has no details row; with several rows, the last row's values
        // win.
        studentStatus = "ACTIVE";
        Cursor d = studentDetails.showStudentDetails(student_id);
        while (d.moveToNext()) {
            startDate = d.getString(d.getColumnIndex("student_start_date"));
            endDate = d.getString(d.getColumnIndex("student_end_date"));
            feesType = d.getString(d.getColumnIndex("student_fees_type"));
            feesAmount = d.getString(d.getColumnIndex("student_fees"));
            installments = d.getString(d.getColumnIndex("student_fees_installments"));
            studentStatus = d.getString(d.getColumnIndex("student_status"));
        }
        d.close();

        // Gives getLastFees a starting point when the student has no fee records.
        lastFeesToDate = startDate;
        studentDetails.close();

        // Inactive students get no pending or due rows, only their PAID history.
        if (studentStatus.equals("INACTIVE")) {
            return;
        }

        // Only the exact text "Course Basis" chooses course-wise dues; any other type is treated
        // as periodic.
        if (feesType.equals("Course Basis")) {
            courseWise(student_id);
        } else {
            // Past shortfalls are added before the month-by-month pending rows.
            getPendingFees(student_id);
            getLastFees(student_id);
        }
    }

    // Counts the months between the two dates in 30-day steps; one month at least.
    public static int monthsBetween(Date endDate, Date startDate) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DATE);
        // getMaximum gives the largest day number any month can have, 31 for the Gregorian
        // calendar, not the length of this date's month.
        int DateMaxDays = cal.getMaximum(Calendar.DAY_OF_MONTH);
        long endDateLong = cal.getTimeInMillis();

        cal.setTime(startDate);
        long startDateLong = cal.getTimeInMillis();
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        day = cal.get(Calendar.DATE);
        int startDateDay = day;

        // Whole days between the two instants, with the remainder dropped, e.g. 45 days and some
        // hours count as 45.
        long refDay = (endDateLong - startDateLong) / (24 * 60 * 60 * 1000);
        double refMonth = refDay / 30.00;

        int ret;

        // Any gap up to 31 days, including a negative one, counts as one month.
        if (refDay <= DateMaxDays) {
            ret = 1;
        } else {

            int MonthMaxDays = cal.getMaximum(Calendar.MONTH);

            if (startDateDay < endDateLong) ret = -1;
            else if (startDateDay == endDateLong) ret = 0;
            else ret = 1;

            // Rounds up, so 61 days give ceil(2.03) = 3 months.
            ret = (int) (Math.ceil(refMonth));

        }

        return ret;

    }

    /**
     * Only rows whose status text reads PAID open the options; pending and due rows carry "N/A" as
     * their id and are ignored.
     */
    public AdapterView.OnItemClickListener feesListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            TextView feesIdTV = (TextView) view.findViewById(R.id.feesIdTextView);
            TextView status = (TextView) view.findViewById(R.id.paymentStatusTextView);

            if (status.getText().toString().equals("PAID")) {
                // The fee id is read from the tapped row's view, not from historyList.
                String fees_id = feesIdTV.getText().toString();
                OptionSelection(fees_id);
            }
        }
    };

    /**
     * Item indexes follow names: 0 asks to confirm a delete, 1 builds and opens a receipt PDF, and
     * 2 just closes the dialog.
     */
    public void OptionSelection(String fees_id) {

        final String feesId = fees_id;
        String[] names = {"Delete Fees", "Fees Receipt", "Cancel"};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Select an option");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        AskOption(feesId).show();
                        break;
                    case 1:
                        try {
                            FeeReceiptPDF rptPDF = new FeeReceiptPDF(getActivity());
                            // The receipt is built for this single fee entry and opened the same
                            // way as the history report.
                            File file = rptPDF.createReport(feesId);
                            if (file.exists()) {
                                Uri uri;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                if (Build.VERSION.SDK_INT >= 24) {
                                    uri = FileProvider.getUriForFile(
                                            getActivity(),
                                            "com.mivitra.tuitionclassmanagementsystem.provider",
                                            file);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    uri = Uri.fromFile(file);
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setDataAndType(uri, "application/pdf");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(), "No application found to open the PDF", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Builds the delete confirmation; the entry is deleted only on the positive button.
     */
    private AlertDialog AskOption(final String fees) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())

                .setTitle("Do you want to Delete")
                .setMessage("This will delete entry from earning report also !!!")
                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String feesId = fees;
                        FeesRegisterDbAdapter feesRegisterDbAdapter = new FeesRegisterDbAdapter(context);
                        feesRegisterDbAdapter.open();
                        // After the delete a fresh load rebuilds the list and both totals, so the
                        // removed entry and its amount drop out.
                        feesRegisterDbAdapter.deleteData(feesId);
                        feesRegisterDbAdapter.close();
                        new LoadFeesData().execute();
                    }
                })

                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();

        return alertDialog;
    }

    /**
     * Parses a yyyy-MM-dd date and returns the next day in the same format; the calendar rolls
     * months and years, so the 31st of a 31-day month becomes the 1st of the next.
     */
    public String addOneDay(String oldDate) {

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try {
            date = (Date) formatter.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String newDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

        return newDate;
    }

    /**
     * Returns the given date moved forward by monthOffset months; when the target month is
     * shorter, Calendar clamps the day, e.g. the 31st lands on the 30th.
     */
    public String fromMonthDate(String oldDate) {

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try {
            date = (Date) formatter.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, monthOffset);

        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /**
     * Returns the last day of the period monthOffset months on: one more month ahead, then one day
     * back, e.g. a base on the 1st gives the last day of that month at offset 0.
     */
    public String toMonthDate(String oldDate) {

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try {
            date = (Date) formatter.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, monthOffset + 1);
        cal.add(Calendar.DATE, -1);

        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /**
     * Turns yyyy-MM-dd text into dd-MMM-yy text, and returns null if parsing or formatting fails.
     */
    public String formatdate(String oldDate) {
        SimpleDateFormat sdf;
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        sdf = new SimpleDateFormat("dd-MMM-yy");

        Date date = null;

        try {
            date = (Date) formatter.parse(oldDate);
        } catch (ParseException e) {
        }

        String newDate = null;

        try {
            newDate = sdf.format(date);
        } catch (Exception e) {

        }

        return newDate;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads only after onCreateView has run, since the load needs studentId, the context and
        // the list views it sets.
        if (getView() != null) {
            if (isVisibleToUser) {

                new LoadFeesData().execute();

            }
        }
    }
}
