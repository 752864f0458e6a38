/*
 * Shows one staff member's attendance history on a month calendar, along with counts for each
 * status over the page's month and over all time. The staff id and name come from the fragment
 * arguments, which must include both. When the fragment becomes visible, LoadData reads every
 * attendance row for that id in the background. It builds calendar markers and per-status lists of
 * month keys, and swaps them into the fragment's fields on the UI thread. Paging the calendar only
 * recounts those stored lists, and the menu sends the current page's month and year to
 * WhatsAppMessage.
 */
package com.mivitra.staff_manager;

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
import com.mivitra.db.StaffAttendanceRegisterDbAdapter;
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

public class StaffAttendanceFragment extends Fragment {
    public StaffAttendanceFragment() {
    }
    public String staffId, staffName;
    public Context context;
    public CalendarView calendarView;
    public List<EventDay> events = new ArrayList<>();
    /**
     * Each list holds one "<zero-based month>-<year>" key per day with that status, so the number
     * of times a key appears is that month's count and the list size is the all-time count.
     */
    public List<String> presentMonths = new ArrayList<>(), absentMonths = new ArrayList<>(), leaveMonths = new ArrayList<>(), holidayMonths = new ArrayList<>();
    public TextView currentPresentText, currentAbsentText, currentLeaveText, currentHolidayText, totalPresentText, totalAbsentText, totalLeaveText, totalHolidayText;
    public boolean firstLoad = true;
    public WhatsAppMessage whatsAppMessage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context saved here is replaced in onCreateView by the inflater's context, and the
        // background load then uses it to open the database.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_student_attendance_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_attendance, container, false);
        context = inflater.getContext();
        Bundle b = getArguments();
        // getArguments must be non-null and carry these keys; otherwise this throws or leaves the
        // ids null.
        staffId = b.getString("STAFF_ID");
        staffName = b.getString("STAFF_NAME");
        whatsAppMessage = new WhatsAppMessage(getActivity());
        currentPresentText = view.findViewById(R.id.currentPresentTV);
        currentAbsentText = view.findViewById(R.id.currentAbsentTV);
        currentLeaveText = view.findViewById(R.id.currentLeaveTV);
        currentHolidayText = view.findViewById(R.id.currentHolidayTV);

        totalPresentText = view.findViewById(R.id.totalPresentTV);
        totalAbsentText = view.findViewById(R.id.totalAbsentTV);
        totalLeaveText = view.findViewById(R.id.totalLeaveTV);
        totalHolidayText = view.findViewById(R.id.totalHolidayTV);
        calendarView = view.findViewById(R.id.calendarView);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Calls that come before the view exists are skipped, and work is done only when the page
        // becomes visible, so the history reloads each time the user returns to this page.
        if (getView() != null && isVisibleToUser) {
            Calendar calendar = Calendar.getInstance();
            try {
                // setDate declares OutOfDateRangeException; it is caught here so the listeners and
                // the load still run.
                calendarView.setDate(calendar.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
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

            LoadData loadData = new LoadData();
            loadData.execute();
        }
    }

    /**
     * Counts the key for the given month in each list. A page in the third month of a year looks
     * up "2-" plus that year, matching the zero-based keys built in LoadData.
     */
    public void CurrentTotal(Calendar date) {
        currentPresentText.setText(Collections.frequency(presentMonths, date.get(Calendar.MONTH) + "-" + date.get(Calendar.YEAR)) + "");
        currentAbsentText.setText(Collections.frequency(absentMonths, date.get(Calendar.MONTH) + "-" + date.get(Calendar.YEAR)) + "");
        currentLeaveText.setText(Collections.frequency(leaveMonths, date.get(Calendar.MONTH) + "-" + date.get(Calendar.YEAR)) + "");
        currentHolidayText.setText(Collections.frequency(holidayMonths, date.get(Calendar.MONTH) + "-" + date.get(Calendar.YEAR)) + "");
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * These fields shadow the fragment's lists on purpose: they are filled off the UI thread
         * and swapped in whole only in onPostExecute.
         */
        private List<EventDay> events = new ArrayList<>();
        private List<String> presentMonths = new ArrayList<>(), absentMonths = new ArrayList<>(), leaveMonths = new ArrayList<>(), holidayMonths = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... voids) {
            events.clear();
            presentMonths.clear();
            absentMonths.clear();
            leaveMonths.clear();
            holidayMonths.clear();

            StaffAttendanceRegisterDbAdapter staffAttendanceRegisterDbAdapter = new StaffAttendanceRegisterDbAdapter(context);
            staffAttendanceRegisterDbAdapter.open();
            DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            Cursor cursor1 = staffAttendanceRegisterDbAdapter.fetchAttendanceDetails(staffId);
            // A date that fails to parse leaves calendar at the current time, so that row is
            // counted and marked under today.
            while (cursor1.moveToNext()) {
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(dateFormatter.parse(cursor1.getString(cursor1.getColumnIndex("date"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Rows whose status matches none of the four values, such as "Not Set", get no
                // marker and are not counted.
                if (cursor1.getString(cursor1.getColumnIndex("status")).equals("Present")) {
                    presentMonths.add(calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR));
                    events.add(new EventDay(calendar, R.drawable.present_calender));
                } else if (cursor1.getString(cursor1.getColumnIndex("status")).equals("Absent")) {
                    absentMonths.add(calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR));
                    events.add(new EventDay(calendar, R.drawable.absent_calender));
                } else if (cursor1.getString(cursor1.getColumnIndex("status")).equals("Leave")) {
                    leaveMonths.add(calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR));
                    events.add(new EventDay(calendar, R.drawable.leave_calender));
                } else if (cursor1.getString(cursor1.getColumnIndex("status")).equals("Holiday")) {
                    holidayMonths.add(calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR));
                    events.add(new EventDay(calendar, R.drawable.holiday_calender));
                }

            }
            cursor1.close();
            staffAttendanceRegisterDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // Swaps in the new lists on the UI thread, so later page changes count against this
            // load's data.
            StaffAttendanceFragment.this.events = events;
            StaffAttendanceFragment.this.presentMonths = presentMonths;
            StaffAttendanceFragment.this.absentMonths = absentMonths;
            StaffAttendanceFragment.this.leaveMonths = leaveMonths;
            StaffAttendanceFragment.this.holidayMonths = holidayMonths;
            int i = events.size();
            Calendar now = Calendar.getInstance();
            calendarView.setEvents(events);
            // All-time totals are the list sizes; the monthly figures start at the current month
            // even if the calendar page shows a different one.
            totalPresentText.setText(presentMonths.size() + "");
            totalAbsentText.setText(absentMonths.size() + "");
            totalLeaveText.setText(leaveMonths.size() + "");
            totalHolidayText.setText(holidayMonths.size() + "");
            CurrentTotal(now);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_whats_app) {
            // Month is sent one-based and zero-padded, so the third month becomes "03", together
            // with the year of the calendar's current page.
            whatsAppMessage.StaffAttendanceData(staffId, staffName, String.format(Locale.US, "%02d", (calendarView.getCurrentPageDate().get(Calendar.MONTH) + 1)), calendarView.getCurrentPageDate().get(Calendar.YEAR) + "");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
