/*
 * Shows the home dashboard with active and inactive counts for batches, students and staff, a bar
 * chart of this year's monthly income, and an auto-cycling image slider. onCreateView binds the
 * views, reads the shared preferences and sets click listeners, then calls LoadSlider and
 * LoadData. LoadData posts GetData to the main looper. GetData queries each database adapter,
 * writes the counts into the text views and ends by drawing the income chart. The slider is
 * rebuilt from a five-slot preference code, both at creation and when SliderActivity returns
 * RESULT_CODE. The context stored in onAttach is what the database adapters and the slider adapter
 * use.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.mivitra.UserAccount.PlansList;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.IncomeDetailDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.list_View_Adapter.SliderAdapter;
import com.mivitra.list_View_Adapter.SliderItem;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {

    /**
     * REQUEST_CODE tags the SliderActivity launch. RESULT_CODE is the result that activity must
     * return for the slider to be rebuilt.
     */
    public static final int REQUEST_CODE = 11;
    public static final int RESULT_CODE = 12;

    /**
     * Each map holds status to count, both as the strings read from the cursor. The maps are
     * seeded with "0" before every query, so a status with no rows still shows zero.
     */
    public Map<String, String> batchCounts = new HashMap<>();
    public Map<String, String> studentCounts = new HashMap<>();
    public Map<String, String> staffCounts = new HashMap<>();
    /**
     * Both are row counts from GetData queries: students with a birthday today and tasks due
     * today.
     */
    public int birthdayCount = 0, todayTaskCount = 0;

    public TextView batchActiveTextView, batchInactiveTextView, emailTextView, studentsActiveTextView, staffActiveTextView,
            studentsInactiveTextView, staffInactiveTextView, smsPermissionTextView, academyNameTextView;
    public ImageView refreshImageView, editSliderImageView;

    /**
     * Set in onAttach. It stays null until the fragment is attached, so no database work can start
     * before then.
     */
    public Context context = null;
    public CircleImageView medicineImageView;
    public BarChart incomeBarChart;
    public LinearLayout subscriptionLayout;
    public File academyImageFile;
    public String academyImageName = "";

    public SharedPreferences prefs;

    /**
     * sliderCode holds five colon-separated integers, one per slider slot, for example
     * "0:1:0:0:0". userCode names the per-user image folder.
     */
    public String sliderCode = "0:0:0:0:0", userCode = "";
    public int slider1Status = 0, slider2Status = 0, slider3Status = 0, slider4Status = 0, slider5Status = 0;
    public SliderView imageSlider;
    public SliderAdapter adapter;

    /**
     * All three status tables are read in the same way: seed the map, then overwrite it from
     * (status, count) rows. The steps are split into separate try blocks, so a failure in one
     * group does not stop the later ones. The UI is updated at the end, whether or not any block
     * failed.
     */
    public void GetData() {

        try {
            BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(context);
            batchDetailsDbAdapter.open();
            Cursor cursor = batchDetailsDbAdapter.getActiveInactive();

            // Example: if the cursor yields only ("ACTIVE", "5"), ACTIVE becomes "5" and INACTIVE
            // keeps its seeded "0". A status other than these two is stored but never shown.
            batchCounts.put("ACTIVE", "0");
            batchCounts.put("INACTIVE", "0");

            while (cursor.moveToNext()) {
                String status = cursor.getString(0);
                String count = cursor.getString(1);

                batchCounts.put(status, count);

            }
            cursor.close();
            batchDetailsDbAdapter.close();
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(context);
            studentDetailsDbAdapter.open();
            cursor = studentDetailsDbAdapter.getActiveInactive();

            studentCounts.put("ACTIVE", "0");
            studentCounts.put("INACTIVE", "0");

            while (cursor.moveToNext()) {
                String status = cursor.getString(0);
                String count = cursor.getString(1);

                studentCounts.put(status, count);

            }
            cursor.close();
            cursor = studentDetailsDbAdapter.fetchAllStudentTodayBirthday();

            // Only the number of matching rows matters here, so the cursor is counted and closed
            // without being read.
            birthdayCount = cursor.getCount();
            cursor.close();

            studentDetailsDbAdapter.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Unable to load batch and student details", Toast.LENGTH_SHORT).show();
        }

        // Failures in the staff and task lookups are swallowed silently, leaving their previous or
        // seeded values.
        try {
            StaffDetailsDbAdapter staffDetailsDbAdapter = new StaffDetailsDbAdapter(context);
            staffDetailsDbAdapter.open();
            Cursor cursor = staffDetailsDbAdapter.getActiveInactive();

            staffCounts.put("ACTIVE", "0");
            staffCounts.put("INACTIVE", "0");

            while (cursor.moveToNext()) {
                String status = cursor.getString(0);
                String count = cursor.getString(1);

                staffCounts.put(status, count);

            }
            cursor.close();
            staffDetailsDbAdapter.close();
        } catch (Exception e) {

        }

        try {
            ToDoTaskDbAdapter todaytask = new ToDoTaskDbAdapter(context);
            todaytask.open();
            Cursor cursor = todaytask.fetchTodayTask();

            todayTaskCount = cursor.getCount();
            cursor.close();

            todaytask.close();
        } catch (Exception e) {

        }

        // These setText calls touch views, which is safe only because LoadData runs GetData on the
        // main looper.
        batchActiveTextView.setText(batchCounts.get("ACTIVE"));
        batchInactiveTextView.setText(batchCounts.get("INACTIVE"));

        studentsActiveTextView.setText(studentCounts.get("ACTIVE"));
        studentsInactiveTextView.setText(studentCounts.get("INACTIVE"));

        staffActiveTextView.setText(staffCounts.get("ACTIVE"));
        staffInactiveTextView.setText(staffCounts.get("INACTIVE"));

        IncomeBarChart();
    }

    /**
     * Each cursor row gives an income in column 0 and a month number in column 1. The month
     * becomes the bar's x and the income its height. For example, the row ("1500.5", "3") adds a
     * bar of 1500.5 at x = 3.
     */
    public void IncomeBarChart() {

        String year = new SimpleDateFormat("yyyy").format(new Date()).toString();

        ArrayList<BarEntry> barDataValues = new ArrayList<>();

        try {
            IncomeDetailDbAdapter incomeDetailDbAdapter = new IncomeDetailDbAdapter(context);
            incomeDetailDbAdapter.open();
            Cursor cursor = null;
            try {
                // A parse error ends the loop through the outer catch but keeps the bars already
                // added. The finally block still closes the cursor and the adapter.
                cursor = incomeDetailDbAdapter.getTotalIncomeByMonths(year);
                while (cursor.moveToNext()) {
                    String income = cursor.getString(0);
                    String month = cursor.getString(1);
                    barDataValues.add(new BarEntry(Integer.parseInt(month), Float.parseFloat(income)));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
                incomeDetailDbAdapter.close();
            }
        } catch (Exception e) {

        }

        // The chart is padded only when no row came back at all, giving twelve zero bars so it
        // still shows a year's axis. Partial data is drawn as it is.
        if (barDataValues.size() == 0) {
            for (int i = 1; i <= 12; i++) {
                barDataValues.add(new BarEntry(i, 0f));
            }
        }

        BarDataSet barDataSet = new BarDataSet(barDataValues, "Income of " + year);
        BarData barData = new BarData(barDataSet);

        barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        incomeBarChart.setPinchZoom(false);
        incomeBarChart.getDescription().setEnabled(false);
        incomeBarChart.setData(barData);
    }

    /**
     * Posting to a Handler on the main looper queues GetData for the next message loop turn. When
     * called from onCreateView, that is after the view has been returned.
     */
    public void LoadData() {

        Handler telephonyHandler = new Handler(context.getMainLooper());
        if (context != null)
            telephonyHandler.post(new Runnable() {
                @Override
                public void run() {
                    GetData();
                }
            });
    }

    /**
     * The preference must split into at least five integers. A shorter or non-numeric code throws
     * here, because nothing catches it. A slot above 0 loads its image from the user's folder
     * under userCode, and 0 loads the shared default image. For "0:1:0:0:0", only slot 2 comes
     * from the user folder. adapter must already exist, which onCreateView ensures.
     */
    public void LoadSlider() {

        userCode = prefs.getString("user_code", "");

        sliderCode = prefs.getString("user_slider_code", "0:0:0:0:0");
        String[] sliderCodeArray = sliderCode.split(":");

        slider1Status = Integer.parseInt(sliderCodeArray[0]);
        slider2Status = Integer.parseInt(sliderCodeArray[1]);
        slider3Status = Integer.parseInt(sliderCodeArray[2]);
        slider4Status = Integer.parseInt(sliderCodeArray[3]);
        slider5Status = Integer.parseInt(sliderCodeArray[4]);

        List<SliderItem> sliderItems = new ArrayList<>();

        String imageURL = slider1Status > 0 ? "https://academy-server.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider1.jpg" : "https://academy-server.example/API/ACADEMY_DATA/SLIDER/slider1.jpg";

        SliderItem item = new SliderItem();
        // Each slot's status number is passed on as the item's description text.
        item.setDescription(slider1Status + "");
        item.setImageUrl(imageURL);
        sliderItems.add(item);


        imageURL = slider2Status > 0 ? "https://academy-server.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider2.jpg" : "https://academy-server.example/API/ACADEMY_DATA/SLIDER/slider2.jpg";

        item = new SliderItem();
        item.setDescription(slider2Status + "");
        item.setImageUrl(imageURL);
        sliderItems.add(item);

        imageURL = slider3Status > 0 ? "https://academy-server.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider3.jpg" : "https://academy-server.example/API/ACADEMY_DATA/SLIDER/slider3.jpg";

        item = new SliderItem();
        item.setDescription(slider3Status + "");
        item.setImageUrl(imageURL);
        sliderItems.add(item);

        imageURL = slider4Status > 0 ? "https://academy-server.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider4.jpg" : "https://academy-server.example/API/ACADEMY_DATA/SLIDER/slider4.jpg";

        item = new SliderItem();
        item.setDescription(slider4Status + "");
        item.setImageUrl(imageURL);
        sliderItems.add(item);

        imageURL = slider5Status > 0 ? "https://academy-server.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider5.jpg" : "https://academy-server.example/API/ACADEMY_DATA/SLIDER/slider5.jpg";

        item = new SliderItem();
        item.setDescription(slider5Status + "");
        item.setImageUrl(imageURL);
        sliderItems.add(item);

        adapter.renewItems(sliderItems);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        prefs = getActivity().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        emailTextView = (TextView) view.findViewById(R.id.emailIdTV);
        emailTextView.setText(prefs.getString("use_mail", ""));
        refreshImageView = (ImageView) view.findViewById(R.id.refreshDataIM);
        batchActiveTextView = (TextView) view.findViewById(R.id.batchActiveTV);
        batchInactiveTextView = (TextView) view.findViewById(R.id.batchInactiveTV);
        studentsActiveTextView = (TextView) view.findViewById(R.id.studentsActiveTV);
        studentsInactiveTextView = (TextView) view.findViewById(R.id.studentsInactiveTV);
        staffActiveTextView = (TextView) view.findViewById(R.id.staffActiveTV);
        staffInactiveTextView = (TextView) view.findViewById(R.id.staffInactiveTV);
        smsPermissionTextView = (TextView) view.findViewById(R.id.smsPermissionTV);
        academyNameTextView = (TextView) view.findViewById(R.id.academyNameTV);
        medicineImageView = (CircleImageView) view.findViewById(R.id.medicineImageIMB);
        editSliderImageView = (ImageView) view.findViewById(R.id.editSliderImageView);
        incomeBarChart = (BarChart) view.findViewById(R.id.incomeBarChart);

        academyNameTextView.setText(prefs.getString("user_academy_name", "Welcome User"));

        subscriptionLayout = (LinearLayout) view.findViewById(R.id.subscriptionLL);

        refreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadData();
                Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
            }
        });

        editSliderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An unset plan name defaults to "Trial Period". Any plan name containing "Trial"
                // gets the premium prompt instead of the slider editor.
                if (prefs.getString("user_plan_name", "Trial Period").contains("Trial")) {
                    premiumFeaturesAlert();
                } else {
                    Intent intent = new Intent(getActivity(), SliderActivity.class);
                    // The result returns through onActivityResult, which reloads the slider only
                    // on RESULT_CODE.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

        // The academy logo is read from a fixed external-storage path and decoded only when the
        // file exists. Otherwise the layout's image stays.
        academyImageFile = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
        academyImageName = "academy.jpg";
        academyImageFile = new File(academyImageFile, academyImageName);
        if (academyImageFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(academyImageFile.toString());
            if (academyImageFile.exists())
                medicineImageView.setImageBitmap(myBitmap);

        }

        TextView meessageTextView = (TextView) view.findViewById(R.id.suggestionTV);

        meessageTextView.setVisibility(View.INVISIBLE);

        // The suggestion text starts hidden and is shown only when the stored calling code is
        // "+91", which is also the default when none is stored.
        if (prefs.getString("country_calling_code", "+91").equals("+91")) {
            meessageTextView.setVisibility(View.VISIBLE);
        }
        // Without SEND_SMS permission, the label fades between fully transparent and opaque every
        // 600 ms, reversing forever, to draw the eye. Its click opens SMSHelp either way.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            smsPermissionTextView.setVisibility(View.GONE);
        } else {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(600); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            smsPermissionTextView.startAnimation(anim);
        }

        smsPermissionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SMSHelp.class);
                startActivity(intent);
            }
        });

        subscriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PlansList.class);
                startActivity(intent);
            }
        });

        imageSlider = view.findViewById(R.id.imageSlider);

        // The adapter is created with the context stored in onAttach. The fragment is attached
        // before its view is created, so this context is already set.
        adapter = new SliderAdapter(context);

        imageSlider.setSliderAdapter(adapter);

        imageSlider.setIndicatorAnimation(IndicatorAnimations.THIN_WORM); //set indicator animation
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(0);
        imageSlider.setIndicatorSelectedColor(Color.WHITE);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
        imageSlider.setScrollTimeInSec(5); //set scroll delay in seconds
        imageSlider.setAutoCycle(true);
        imageSlider.startAutoCycle();

        // Tapping an indicator dot jumps the slider straight to that page.
        imageSlider.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                imageSlider.setCurrentPagePosition(position);
            }
        });
        medicineImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // LoadSlider runs first and at once. LoadData only queues the database work, which runs
        // after this method returns.
        LoadSlider();
        LoadData();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for database adapters and UI calls made outside lifecycle callbacks.
        this.context = context;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Yes opens the plans list, and No only
     * closes the dialog.
     */
    public void premiumFeaturesAlert() {

        AlertDialog.Builder mSubscribeAlert = new AlertDialog.Builder(getActivity());

        mSubscribeAlert.setCancelable(false);
        mSubscribeAlert.setTitle("Premium Features");
        mSubscribeAlert.setMessage("This feature is not accessed in trial period. Please subscribe premium plan.");
        mSubscribeAlert.setPositiveButton(getResources().getString(R.string.yes_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(getActivity(), PlansList.class);
                startActivity(intent);

            }
        });
        mSubscribeAlert.setNegativeButton(getResources().getString(R.string.no_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        mSubscribeAlert.create().show();
    }

    /**
     * Both dates are parsed in one try, so a bad start date leaves both null and the result false.
     * The comparisons are strict, and an end date parses to midnight at its start. So the check is
     * already false at any time on the end day itself, and also at the exact start instant.
     */
    public boolean checkSubscrption() {

        boolean status = false;

        Date date = new Date();
        Date subStartDate = null, subExpriyDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            subStartDate = sdf.parse(prefs.getString("user_plan_start_date", "0000-00-00"));
            subExpriyDate = sdf.parse(prefs.getString("user_plan_end_date", "0000-00-00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (subStartDate != null && subExpriyDate != null) {
            if (date.after(subStartDate) && date.before(subExpriyDate)) {
                status = true;
            }
        }

        return status;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any other request or result code is ignored, so the slider keeps its current images.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_CODE) {
                LoadSlider();
            }
        }
    }
}
