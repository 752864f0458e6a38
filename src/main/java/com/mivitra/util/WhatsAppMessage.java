/*
 * Builds plain-text reports about a student or staff member (attendance, exams, performance
 * ratings, fees and birthday greetings) and passes them to WhatsApp or to SMS. Each public method
 * first calls StudentInfo or StaffInfo, which read the recipient's details from the database into
 * the shared mobile and batchName fields. It then builds a header from SharedPreferences values
 * and appends one block per cursor row or list entry. The WhatsApp methods open an ACTION_VIEW
 * intent on an api.whatsapp.com send URL, tied to the package stored under the "whatsapp"
 * preference. The SMS methods either send directly through SmsUtils or open an smsto: intent, so
 * the lookup must run before the text and URL are built.
 */
package com.mivitra.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.StaffAttendanceRegisterDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.ExamListModel;
import com.mivitra.list_View_Adapter.FeesHistoryListModel;
import com.mivitra.list_View_Adapter.PerformanceListModel;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Each report call overwrites mobile and batchName through the lookup helpers, so an instance
 * always carries the recipient of its most recent call.
 */
@SuppressWarnings("ALL")
public class WhatsAppMessage {

    /**
     * Used for every database adapter, the package manager lookup, toasts and starting the
     * WhatsApp or SMS activity.
     */
    public final Context mCtx;
    /**
     * Holds the keys read here: user_academy_name, user_mobile, whatsapp, birthday_sms and
     * exam_data_sms; getString is called per message, so edits made between calls are picked up.
     */
    public SharedPreferences preferences;

    /**
     * mobile starts as an empty string and batchName has no initial value; StudentInfo sets both,
     * StaffInfo sets only mobile.
     */
    public String mobile = "", batchName;

    public WhatsAppMessage(Context mCtx) {
        this.mCtx = mCtx;
        // Opening the preference file once in the constructor keeps all methods reading the same
        // private file.
        preferences = mCtx.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

    }

    /**
     * Sends one month of a student's attendance: one line per record, then totals. The database
     * key is year-dash-month while the header prints month-dash-year.
     */
    public void AttendanceData(String studentId, String studentName, String selectedMonth, String selectedYear)
    {
        //Load Student Info
        StudentInfo(studentId);

        // Text wrapped in asterisks shows as bold in WhatsApp, which is why the title and section
        // heads are enclosed in them.
        String toSend = "*" + preferences.getString("user_academy_name", "") + "*" + "\n";
        toSend += "Mobile : " + preferences.getString("user_mobile", "") + "\n";
        toSend += "Student ID : " + studentId + "\n";
        toSend += "Student Name : " + studentName + "\n";
        toSend += "Batch Name : " + batchName + "\n";
        toSend += "*Attendance Data For : " + selectedMonth + "-" + selectedYear + "*"+ "\n";
        toSend += "----------------------------------"+ "\n";

        // Counters for the footer. Each status is counted at most once, by exact match.
        int tPresent = 0, tAbsent = 0, tLeave = 0;

        AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(mCtx);
        attendanceRegisterDbAdapter.open();
        // The period is passed as selectedYear + "-" + selectedMonth; how it matches stored dates
        // is decided by the adapter.
        Cursor cursor = attendanceRegisterDbAdapter.showStudentAttendanceDetails(studentId, selectedYear + "-" + selectedMonth);
        while (cursor.moveToNext()) {
            // A status other than Present, Absent or Leave is still listed below but counted
            // nowhere. For example, rows Present, Absent, Present, Holiday give four lines and
            // totals of 2, 1 and 0.
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String dateOfAttendance = cursor.getString(cursor.getColumnIndex("date"));
            //Count Total Present, Absent And Leave
            if (status.equals("Present"))
                tPresent += 1;
            else if (status.equals("Absent"))
                tAbsent += 1;
            else if (status.equals("Leave"))
                tLeave += 1;

            // The stored date goes through MyFunctions.formatDateApp with the context before it is
            // printed beside the status.
            String txtDate = MyFunctions.formatDateApp(dateOfAttendance,mCtx);
            toSend += txtDate + " : " + status + "\n";
        }
        toSend += "----------------------------------" + "\n";
        toSend += "Total Present : " + tPresent + "\n";
        toSend += "Total Absent : " + tAbsent + "\n";
        toSend += "Total Leave : " + tLeave + "\n";
        // The cursor and adapter are closed once the text is complete and before the intent
        // starts, so nothing stays open while WhatsApp is in front.
        cursor.close();
        attendanceRegisterDbAdapter.close();

        //Start WhatsApp Intent
        try {
            // The package manager is needed below to check whether any activity can handle the
            // view intent.
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            // URLEncoder turns the newlines, asterisks and any non-ASCII characters into percent
            // escapes and spaces into "+", so the whole report fits in the single text parameter;
            // mobile is added unencoded.
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(toSend, "UTF-8");

            // Restricting the intent to the package named by the "whatsapp" preference,
            // "com.whatsapp" by default, lets a different client be chosen in settings.
            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            i.setData(Uri.parse(url));
            // resolveActivity returns null when no activity in that package handles the URL; that
            // case gets the same toast as an exception.
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            } else {
                Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Catches failures from encoding, URI parsing or starting the activity and reports
            // them only as a long toast.
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a student's attendance between two dates. Unlike the monthly version it counts only
     * Present and Absent, so Leave rows are listed but appear in no total.
     */
    public void AllAttendanceData(String studentId, String studentName, String dateFrom, String dateTo)
    {
        //Load Student Info
        StudentInfo(studentId);

        String toSend = "*" + preferences.getString("user_academy_name", "") + "*" + "\n";
        toSend += "Mobile : " + preferences.getString("user_mobile", "") + "\n";
        toSend += "Student ID : " + studentId + "\n";
        toSend += "Student Name : " + studentName + "\n";
        toSend += "Batch Name : " + batchName + "\n";
        // Both range ends are formatted for display; the raw dateFrom and dateTo go to the query.
        toSend += "*Attendance Data For : " + MyFunctions.formatDateApp(dateFrom,mCtx) + " to " + MyFunctions.formatDateApp(dateTo,mCtx) + "*"+ "\n";
        toSend += "----------------------------------"+ "\n";

        int tPresent = 0, tAbsent = 0;

        AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(mCtx);
        attendanceRegisterDbAdapter.open();
        // The adapter gets the student id and the raw start and end dates.
        Cursor cursor = attendanceRegisterDbAdapter.showAttendanceDetailsDate(studentId, dateFrom,dateTo);
        while (cursor.moveToNext()) {
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String dateOfAttendance = cursor.getString(cursor.getColumnIndex("date"));
            //Count Total Present And Absent
            if (status.equals("Present"))
                tPresent += 1;
            else if (status.equals("Absent"))
                tAbsent += 1;

            String txtDate = MyFunctions.formatDateApp(dateOfAttendance,mCtx);
            toSend += txtDate + " : " + status + "\n";
        }
        toSend += "----------------------------------" + "\n";
        toSend += "Total Present : " + tPresent + "\n";
        toSend += "Total Absent : " + tAbsent + "\n";
        cursor.close();
        attendanceRegisterDbAdapter.close();

        //Start WhatsApp Intent
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(toSend, "UTF-8");

            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            } else {
                Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Staff version of the monthly report. It uses StaffInfo, so only mobile is refreshed, and the
     * text has no batch line.
     */
    public void StaffAttendanceData(String staffId, String staffName, String selectedMonth, String selectedYear)
    {
        //Load Staff Info
        StaffInfo(staffId);

        String toSend = "*" + preferences.getString("user_academy_name", "") + "*" + "\n";
        toSend += "Mobile : " + preferences.getString("user_mobile", "") + "\n";
        toSend += "Staff ID : " + staffId + "\n";
        toSend += "Name : " + staffName + "\n";
        toSend += "*Attendance Data For : " + selectedMonth + "-" + selectedYear + "*"+ "\n";
        toSend += "----------------------------------"+ "\n";

        int tPresent = 0, tAbsent = 0, tLeave = 0;

        StaffAttendanceRegisterDbAdapter staffAttendanceRegisterDbAdapter = new StaffAttendanceRegisterDbAdapter(mCtx);
        staffAttendanceRegisterDbAdapter.open();
        // The staff adapter's query takes the same year-dash-month key as the student version.
        Cursor cursor = staffAttendanceRegisterDbAdapter.showStudentAttendanceDetails(staffId, selectedYear + "-" + selectedMonth);
        while (cursor.moveToNext()) {
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String dateOfAttendance = cursor.getString(cursor.getColumnIndex("date"));
            //Count Total Present, Absent And Leave
            if (status.equals("Present"))
                tPresent += 1;
            else if (status.equals("Absent"))
                tAbsent += 1;
            else if (status.equals("Leave"))
                tLeave += 1;

            String txtDate = MyFunctions.formatDateApp(dateOfAttendance,mCtx);
            toSend += txtDate + " : " + status + "\n";
        }
        toSend += "----------------------------------" + "\n";
        toSend += "Total Present : " + tPresent + "\n";
        toSend += "Total Absent : " + tAbsent + "\n";
        // Labelled "Total Leaves" here but "Total Leave" in the student report.
        toSend += "Total Leaves : " + tLeave + "\n";
        cursor.close();
        staffAttendanceRegisterDbAdapter.close();

        //Start WhatsApp Intent
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(toSend, "UTF-8");

            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            } else {
                Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the exam report from the passed list instead of the database. Each value is printed
     * as the model returns it, including the date, which is not run through formatDateApp. An
     * empty list sends only the header.
     */
    public void ExamsData(String studentId, String studentName, ArrayList<ExamListModel> examList)
    {
        //Load Student Info
        StudentInfo(studentId);

        String toSend = "*" + preferences.getString("user_academy_name", "") + "*" + "\n";
        toSend += "Mobile : " + preferences.getString("user_mobile", "") + "\n";
        toSend += "Student ID : " + studentId + "\n";
        toSend += "Student Name : " + studentName + "\n";
        toSend += "Batch Name : " + batchName + "\n";
        toSend += "*Exams Data*" + "\n";
        toSend += "----------------------------------"+ "\n";

        for (int i = 0; i < examList.size(); i++) {
            ExamListModel examListModel = examList.get(i);
            toSend += "Topic Name : " + examListModel.getExamTopic() + "\n";
            toSend += "Max. Marks : " + examListModel.getExamMaxMarks() + "\n";
            toSend += "Marks Obtained : " + examListModel.getExamMarks() + "\n";
            toSend += "Remarks : " + examListModel.getExamRemarks() + "\n";
            toSend += "Exam Date : " + examListModel.getExamDate() + "\n";
            toSend += "----------------------------------" + "\n";
        }

        //Start WhatsApp Intent
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(toSend, "UTF-8");

            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            } else {
                Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends rating history with a star after each score and a final sum against a maximum of 20
     * per entry.
     */
    public void PerformanceData(String studentId, String studentName, ArrayList<PerformanceListModel> performanceHistoryList)
    {
        //Load Student Info
        StudentInfo(studentId);

        // The academy name is trimmed here and in FeesHistory but not in the other reports.
        String toSend = "*" + preferences.getString("user_academy_name", "").trim() + "*" + "\n";
        toSend += "Mobile : " + preferences.getString("user_mobile", "") + "\n";
        toSend += "Student ID : " + studentId + "\n";
        toSend += "Student Name : " + studentName + "\n";
        toSend += "Batch Name : " + batchName + "\n";
        toSend += "*Performance History*" + "\n";
        toSend += "----------------------------------"+ "\n";

        double totalRating = 0;
        // maxRating grows by a fixed 20 per entry whatever the entry holds. For example, entries
        // rated 15 and 17.5 end as "Final Result : 32.5/40".
        int maxRating = 0;

        for (int i = 0; i < performanceHistoryList.size(); i++) {
            PerformanceListModel performanceListModel = performanceHistoryList.get(i);

            String d = performanceListModel.getRatingDate();
            String b = performanceListModel.getBehaviour();
            String p = performanceListModel.getPunctuality();
            String iLevel = performanceListModel.getIntelligence();
            String tComp = performanceListModel.getTaskCompletion();
            String tRating = performanceListModel.getTotalRating();
            maxRating += 20;
            // parseDouble runs outside the try block, so a non-numeric total throws
            // NumberFormatException to the caller before anything is sent. A double sum prints
            // with a decimal, such as 30.0.
            totalRating += Double.parseDouble(tRating);

            toSend += "Date : " + d + "\n";
            toSend += "Behaviour : " + b + "\u2b50" + "\n";
            toSend += "Punctuality : " + p + "\u2b50" + "\n";
            toSend += "Intelligence Level : " + iLevel + "\u2b50" + "\n";
            toSend += "Task Completion : " + tComp + "\u2b50" + "\n";
            toSend += "*Total Rating* : " + tRating + "\u2b50" + "\n";
            toSend += "----------------------------------" + "\n";
        }

        // No trailing newline, since this is the last line of the message.
        toSend += "Final Result : " + totalRating + "/" + maxRating;

        //Start WhatsApp Intent
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(toSend, "UTF-8");

            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            } else {
                Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lists only payments whose paid text equals "PAID" exactly and sums their paid amounts. For
     * example, entries PAID 500, UNPAID 300 and PAID 450 give two blocks and "*Total Paid :
     * 950.0*".
     */
    public void FeesHistory(String studentId, String studentName, ArrayList<FeesHistoryListModel> feesHistoryList)
    {
        //Load Student Info
        StudentInfo(studentId);

        String toSend = "*" + preferences.getString("user_academy_name", "").trim() + "*" + "\n";
        toSend += "Mobile : " + preferences.getString("user_mobile", "") + "\n";
        toSend += "Student ID : " + studentId + "\n";
        toSend += "Student Name : " + studentName + "\n";
        toSend += "Batch Name : " + batchName + "\n";
        toSend += "*Fees History*" + "\n";
        toSend += "----------------------------------"+ "\n";
        double totalPaid = 0;

        for (int i = 0; i < feesHistoryList.size(); i++) {
            FeesHistoryListModel feesHistoryListModel = feesHistoryList.get(i);

            if(feesHistoryListModel.getPaidText().equals("PAID")) {
                String dFrom = feesHistoryListModel.getDateFrom();
                String dTo = feesHistoryListModel.getDateTo();
                String paidAmt = feesHistoryListModel.getPaidAmount();
                String dOption = feesHistoryListModel.getDiscount();
                String pDate = feesHistoryListModel.getDate();
                String amt = feesHistoryListModel.getAmount();

                // Only the paid amount is summed; amount and discount are printed as text without
                // arithmetic.
                totalPaid += Double.parseDouble(paidAmt);

                toSend += dFrom + " To " + dTo + "\n";
                // Shows the amount, the discount and the paid amount as amount - discount = paid,
                // using the strings from the model.
                toSend += amt + " - " + dOption + " = " + paidAmt + "\n";
                toSend += "Payment Date : " + pDate + "\n";
                toSend += "----------------------------------" + "\n";
            }
        }

        // Bold total with no trailing newline. With no PAID entries it reads 0.0.
        toSend += "*Total Paid : " + totalPaid + "*";

        //Start WhatsApp Intent
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(toSend, "UTF-8");

            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            } else {
                Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * StudentInfo is needed here only for mobile, because the greeting does not use the batch.
     */
    public void BirthdayWishes(String studentId, String studentName)
    {
        //Load Student Info
        StudentInfo(studentId);

        // A template stored under "birthday_sms" replaces the built-in default. String.replace
        // swaps every occurrence of each placeholder, and placeholders other than these two stay
        // as written.
        String toSend = preferences.getString("birthday_sms", "Dear [STUDENT_NAME] on your special day\nI want you to know\nYou\u2019ve made me proud in every way\nAnd you will where ever you go\nHappy Birthday\nFrom : [ACADEMY_NAME]");
        toSend = toSend.replace("[STUDENT_NAME]",studentName);
        // The academy name is inserted untrimmed.
        toSend = toSend.replace("[ACADEMY_NAME]",preferences.getString("user_academy_name", ""));

        //Start WhatsApp Intent
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(toSend, "UTF-8");

            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            } else {
                Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same birthday text as BirthdayWishes but sends it by SMS through SmsUtils instead
     * of opening WhatsApp.
     */
    public void BirthdayWishesSMS(String studentId, String studentName)
    {
        //Load Student Info
        StudentInfo(studentId);

        String toSend = preferences.getString("birthday_sms", "Dear [STUDENT_NAME] on your special day\nI want you to know\nYou\u2019ve made me proud in every way\nAnd you will where ever you go\nHappy Birthday\nFrom : [ACADEMY_NAME]");
        toSend = toSend.replace("[STUDENT_NAME]",studentName);
        toSend = toSend.replace("[ACADEMY_NAME]",preferences.getString("user_academy_name", ""));

        //Send SMS
        SmsUtils smsUtils = new SmsUtils(mCtx);
        // If SmsUtils reports no permission, the method returns without sending and shows nothing
        // itself.
        if(!smsUtils.checkPermission()) return;
        // Sends straight to the number found by StudentInfo, with no compose screen for the user.
        smsUtils.sendDirectSMS(mobile,toSend);

    }

    /**
     * Reports one exam by its id, read from the database, with its date formatted for display.
     * Each row the query returns adds a block.
     */
    public void SingleExamsData(String studentId, String studentName,String selectedExamId)
    {
        //Load Student Info
        StudentInfo(studentId);

        String toSend = "*" + preferences.getString("user_academy_name", "") + "*" + "\n";
        toSend += "Mobile : " + preferences.getString("user_mobile", "") + "\n";
        toSend += "Student ID : " + studentId + "\n";
        toSend += "Student Name : " + studentName + "\n";
        toSend += "Batch Name : " + batchName + "\n";
        toSend += "*Exam Data*" + "\n";
        toSend += "----------------------------------"+ "\n";

        // Opened after the header is built and closed once the loop is done, before the intent.
        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(mCtx);
        examRegisterDbAdapter.open();
        Cursor cursor = examRegisterDbAdapter.showExamsDetails(selectedExamId);
        while (cursor.moveToNext()) {
            String tName = cursor.getString(cursor.getColumnIndex("exam_topic"));
            String mxMarks = cursor.getString(cursor.getColumnIndex("exam_max_marks"));
            String obtMarks = cursor.getString(cursor.getColumnIndex("exam_marks"));
            String remarks = cursor.getString(cursor.getColumnIndex("exam_remarks"));
            String eDate = cursor.getString(cursor.getColumnIndex("exam_date"));

            String txtDate = MyFunctions.formatDateApp(eDate,mCtx);

            toSend += "Topic Name : " + tName + "\n";
            toSend += "Max. Marks : " + mxMarks + "\n";
            toSend += "Marks Obtained : " + obtMarks + "\n";
            toSend += "Remarks : " + remarks + "\n";
            toSend += "Exam Date : " + txtDate + "\n";
            toSend += "----------------------------------" + "\n";

        }

        cursor.close();
        examRegisterDbAdapter.close();

        //Start WhatsApp Intent
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(toSend, "UTF-8");

            i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            } else {
                Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the "exam_data_sms" template, or the built-in default, from the exam row and opens the
     * device SMS composer.
     */
    public void SingleExamsDataSMS(String studentId, String studentName,String selectedExamId)
    {
        //Load Student Info
        StudentInfo(studentId);

        String toSend = preferences.getString("exam_data_sms", "[ACADEMY_NAME]\nStudent Name : [STUDENT_NAME]([BATCH_NAME])\nTopic : [EXAM_TOPIC]\nResult : [MARKS]/[MAX_MARKS] on [DATE]");
        // The name and academy placeholders are filled before the query; the rest are filled from
        // the row.
        toSend = toSend.replace("[STUDENT_NAME]",studentName);
        toSend = toSend.replace("[ACADEMY_NAME]",preferences.getString("user_academy_name", ""));

        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(mCtx);
        examRegisterDbAdapter.open();
        Cursor cursor = examRegisterDbAdapter.showExamsDetails(selectedExamId);
        while (cursor.moveToNext()) {
            String tName = cursor.getString(cursor.getColumnIndex("exam_topic"));
            String mxMarks = cursor.getString(cursor.getColumnIndex("exam_max_marks"));
            String obtMarks = cursor.getString(cursor.getColumnIndex("exam_marks"));
            String remarks = cursor.getString(cursor.getColumnIndex("exam_remarks"));
            String eDate = cursor.getString(cursor.getColumnIndex("exam_date"));

            String txtDate = MyFunctions.formatDateApp(eDate,mCtx);
            // After the first row every placeholder has been replaced, so later rows find nothing
            // to replace and the first row's values remain. With no rows, tokens such as [DATE]
            // stay as literal text.
            toSend = toSend.replace("[DATE]",txtDate);
            toSend = toSend.replace("[BATCH_NAME]",batchName);
            toSend = toSend.replace("[EXAM_TOPIC]",tName);
            toSend = toSend.replace("[MARKS]",obtMarks);
            toSend = toSend.replace("[MAX_MARKS]",mxMarks);
            // [REMARKS] is not in the default template, so it only has an effect when a stored
            // template contains it.
            toSend = toSend.replace("[REMARKS]",remarks);

        }

        cursor.close();
        examRegisterDbAdapter.close();

        // ACTION_SENDTO with an smsto: URI and the "sms_body" extra opens a composer prefilled for
        // the user to send, unlike the direct send in BirthdayWishesSMS.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:"+mobile));
        sendIntent.putExtra("sms_body", toSend);
        // Unlike the WhatsApp methods, this has no try block; only the resolve check guards the
        // start.
        if (sendIntent.resolveActivity(mCtx.getPackageManager()) != null) {
            mCtx.startActivity(sendIntent);
        } else {
            Toast.makeText(mCtx, "No SMS app found to send the message", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Copies the batch name and mobile from the student's rows into the shared fields. With
     * several rows the last one wins. With none, both fields keep whatever an earlier call left.
     */
    public void StudentInfo(String studentId)
    {
        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(mCtx);
        studentDetailsDbAdapter.open();
        Cursor cursor = studentDetailsDbAdapter.showStudentDetails(studentId);
        while (cursor.moveToNext()) {
            batchName = cursor.getString(cursor.getColumnIndex("student_batch_name"));
            mobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
        }

        cursor.close();
        studentDetailsDbAdapter.close();
    }

    /**
     * Sets only mobile from the staff rows, with the same last-row-wins rule; batchName keeps
     * whatever an earlier student lookup stored.
     */
    public void StaffInfo(String staffId)
    {
        StaffDetailsDbAdapter staffDetailsDbAdapter = new StaffDetailsDbAdapter(mCtx);
        staffDetailsDbAdapter.open();
        Cursor cursor = staffDetailsDbAdapter.showStaffDetails(staffId);
        while (cursor.moveToNext()) {
            mobile = cursor.getString(cursor.getColumnIndex("staff_mobile"));
        }

        cursor.close();
        staffDetailsDbAdapter.close();
    }
}
