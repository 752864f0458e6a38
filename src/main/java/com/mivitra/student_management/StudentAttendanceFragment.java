/*
 * Shows one student's attendance history on a month calendar, with per-month and overall counts of
 * Present, Absent, Leave and Holiday days. The student id and name come from the fragment
 * arguments read in onCreateView. When the fragment becomes visible and its view exists,
 * setUserVisibleHint moves the calendar to today, hooks the page-change listeners and starts
 * LoadData. LoadData reads attendance rows off the main thread into calendar events and four lists
 * of month-year keys. onPostExecute then places the markers, shows each list's total, and
 * CurrentTotal counts the keys for the displayed month; the options menu sends that month's data
 * through WhatsAppMessage.
 */
package com.mivitra.student_management;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.WhatsAppMessage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StudentAttendanceFragment extends Fragment {

    public String studentId;
    public String studentName;

    // Declaring Layout Widget objects
    public CalendarView calendarView;
    public TextView currentPresentText,currentAbsentText,currentLeaveText,currentHolidayText,totalPresentText,totalAbsentText,totalLeaveText,totalHolidayText;

    public WhatsAppMessage whatsAppMessage;

    public Context context;
    /**
     * Calendar markers, one per attendance row whose status is recognised; the list is rebuilt on
     * every load.
     */
    public List<EventDay> events = new ArrayList<>();
    /**
     * Each list holds one "month-year" key per day with that status, using the zero-based
     * Calendar.MONTH: a Present row in the third month adds "2-" followed by the year. A list's
     * size is the overall total, and how often a key appears is that month's count.
     */
    public List<String> presentMonths = new ArrayList<>();
    public List<String> absentMonths = new ArrayList<>();
    public List<String> leaveMonths = new ArrayList<>();
    public List<String> holidayMonths = new ArrayList<>();


    // Use to required the current Month Total Present
    public void CurrentTotal(Calendar currentMonthCalender) {

        // Builds the same zero-based key format that doInBackground writes and counts its
        // occurrences. If presentMonths holds three keys equal to this page's key, the present box
        // shows 3. The two formats must stay identical or every monthly count reads 0.
        int currentMonthPresent = Collections.frequency(presentMonths, (currentMonthCalender.get(Calendar.MONTH))+"-"+currentMonthCalender.get(Calendar.YEAR));
        currentPresentText.setText(""+currentMonthPresent);

        int currentMonthAbsent = Collections.frequency(absentMonths, (currentMonthCalender.get(Calendar.MONTH))+"-"+currentMonthCalender.get(Calendar.YEAR));
        currentAbsentText.setText(""+currentMonthAbsent);

        int currentMonthLeave = Collections.frequency(leaveMonths, (currentMonthCalender.get(Calendar.MONTH))+"-"+currentMonthCalender.get(Calendar.YEAR));
        currentLeaveText.setText(""+currentMonthLeave);

        int currentMonthHoliday = Collections.frequency(holidayMonths, (currentMonthCalender.get(Calendar.MONTH))+"-"+currentMonthCalender.get(Calendar.YEAR));
        currentHolidayText.setText(""+currentMonthHoliday);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for LoadData, which opens the attendance database with it on a
        // background thread.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_student_attendance, container, false);
        context = inflater.getContext();

        // getArguments() is used without a null check, so the fragment must be created with a
        // Bundle holding STUDENT_ID and STUDENT_NAME.
        final Bundle bundle = this.getArguments();
        studentId = bundle.getString("STUDENT_ID");
        studentName = bundle.getString("STUDENT_NAME");


        whatsAppMessage = new WhatsAppMessage(getActivity());
        // CALENDER LAYOUT WIDGET id Declaration
        currentPresentText = (TextView) rootView.findViewById(R.id.currentPresentTV);
        currentAbsentText = (TextView) rootView.findViewById(R.id.currentAbsentTV);
        currentLeaveText = (TextView) rootView.findViewById(R.id.currentLeaveTV);
        currentHolidayText = (TextView) rootView.findViewById(R.id.currentHolidayTV);

        totalPresentText = (TextView) rootView.findViewById(R.id.totalPresentTV);
        totalAbsentText = (TextView) rootView.findViewById(R.id.totalAbsentTV);
        totalLeaveText = (TextView) rootView.findViewById(R.id.totalLeaveTV);
        totalHolidayText = (TextView) rootView.findViewById(R.id.totalHolidayTV);


        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);

        return rootView;
    }

    public boolean initialized = true;

    public boolean isViewShown = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case R.id.action_whats_app:
                // Calendar.MONTH is zero-based, so one is added and the result is padded to two
                // digits: a page showing the third month gives MONTH 2, sent as "03". The year is
                // sent as plain text.
                whatsAppMessage.AttendanceData(studentId, studentName,String.format(Locale.US, "%02d", (calendarView.getCurrentPageDate().get(Calendar.MONTH))+1),""+calendarView.getCurrentPageDate().get(Calendar.YEAR));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Load the attendance report once the fragment becomes visible and its view exists
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {

        super.setUserVisibleHint(isFragmentVisible_);

        // We only create our report if it's already initialized
        if (getView() != null && isFragmentVisible_)
        {
            // First Set the Current month's Present, Absent, Leave and Holiday.
            Calendar currentMonth = Calendar.getInstance();


            try {
                // Moves the calendar to the current month. If the date is rejected, the exception
                // is only printed and the calendar keeps its page.
                calendarView.setDate(currentMonth.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Paging forward or back only recounts the displayed month from lists that are already
            // loaded; no database query runs on a page change.
            calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
                @Override
                public void onChange() {
                    CurrentTotal(calendarView.getCurrentPageDate());

                }
            });

            calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
                @Override
                public void onChange() {
                    CurrentTotal(calendarView.getCurrentPageDate());
                }
            });


            // Execute the LoadData AsyncTask dynamically and perform the background task.
            LoadData LoadData = new LoadData();
            // A new task is created each time because an AsyncTask instance can run only once;
            // every change to visible reloads all rows.
            LoadData.execute();
        }


    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        // Lists owned by this task; filled off the main thread and handed to the fragment in
        // onPostExecute, so the lists the screen reads are never changed while in use.
        private final List<EventDay> events = new ArrayList<>();
        private final List<String> presentMonths = new ArrayList<>();
        private final List<String> absentMonths = new ArrayList<>();
        private final List<String> leaveMonths = new ArrayList<>();
        private final List<String> holidayMonths = new ArrayList<>();

        // Construction of class.
        public LoadData() {


        }

        //Background work for Load Resources
        @Override
        public Boolean doInBackground(Void... voids) {
            // The lists are cleared first; each task fills its own lists, which replace the
            // fragment's lists once loading ends.
            events.clear();
            presentMonths.clear();
            absentMonths.clear();
            leaveMonths.clear();
            holidayMonths.clear();

            AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(context);

            // Fetch the Attendance details from the .db file
            attendanceRegisterDbAdapter.open();

            // The date column is parsed as yyyy-MM-dd text; a different stored format fails the
            // parse below.
            final DateFormat databaseDate = new SimpleDateFormat("yyyy-MM-dd");

            Cursor cursor = attendanceRegisterDbAdapter.fetchAttendanceDetails(studentId);
            while (cursor.moveToNext())
            {

                Calendar statusCalender = Calendar.getInstance();
                try {
                    // If parsing fails, statusCalender keeps the current time from getInstance, so
                    // that row is counted under the current month.
                    statusCalender.setTime(databaseDate.parse(cursor.getString(cursor.getColumnIndex("date"))));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Status matching is exact and case-sensitive; a row with any other status gets no
                // marker and is counted nowhere.
                if (cursor.getString(cursor.getColumnIndex("status")).equals("Present")){
                    presentMonths.add(statusCalender.get(Calendar.MONTH)+"-"+statusCalender.get(Calendar.YEAR));

                    // statusCalender is a new instance on every loop pass, so each EventDay keeps
                    // its own date even though no copy is made.
                    Calendar present = statusCalender;
                    events.add(new EventDay(present, R.drawable.present_calender));
                } else if (cursor.getString(cursor.getColumnIndex("status")).equals("Absent")) {
                    absentMonths.add(statusCalender.get(Calendar.MONTH)+"-"+statusCalender.get(Calendar.YEAR));

                    Calendar absent = statusCalender;
                    events.add(new EventDay(absent, R.drawable.absent_calender));
                }else if (cursor.getString(cursor.getColumnIndex("status")).equals("Leave")){
                    leaveMonths.add(statusCalender.get(Calendar.MONTH)+"-"+statusCalender.get(Calendar.YEAR));

                    Calendar leave = statusCalender;
                    events.add(new EventDay(leave, R.drawable.leave_calender));
                }else if (cursor.getString(cursor.getColumnIndex("status")).equals("Holiday")){
                    holidayMonths.add(statusCalender.get(Calendar.MONTH)+"-"+statusCalender.get(Calendar.YEAR));

                    Calendar holiday = statusCalender;
                    events.add(new EventDay(holiday, R.drawable.holiday_calender));
                }



            }

            cursor.close();
            attendanceRegisterDbAdapter.close();



            return true;
        }

        // Call after doInBackground method
        @Override
        public void onPostExecute(Boolean result) {
            // This runs on the main thread, so the views can be updated here. Totals are the full
            // list sizes across all months, and the monthly boxes are reset to today's month,
            // matching the page set in setUserVisibleHint.
            StudentAttendanceFragment.this.events = events;
            StudentAttendanceFragment.this.presentMonths = presentMonths;
            StudentAttendanceFragment.this.absentMonths = absentMonths;
            StudentAttendanceFragment.this.leaveMonths = leaveMonths;
            StudentAttendanceFragment.this.holidayMonths = holidayMonths;
            final int eventSize =events.size();
            Calendar currentMonth = Calendar.getInstance();
            calendarView.setEvents(events);
            totalPresentText.setText(""+ presentMonths.size());
            totalAbsentText.setText(""+ absentMonths.size());
            totalLeaveText.setText(""+ leaveMonths.size());
            totalHolidayText.setText(""+ holidayMonths.size());


            // To set the Current month's Present, Absent, Leave and Holiday on loading.
            CurrentTotal(currentMonth);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu that holds action_whats_app, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_student_attendance_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
