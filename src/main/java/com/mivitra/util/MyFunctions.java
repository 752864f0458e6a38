package com.mivitra.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.mivitra.tuitionclassmanagementsystem.PreferencesConstants;
import com.mivitra.tuitionclassmanagementsystem.PreferencesConstants.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and device helpers. Dates are stored and sent as yyyy-MM-dd, date-times as
 * yyyy-MM-dd HH:mm:ss; the display form follows the pref date_format (default yyyy-MM-dd).
 */
public class MyFunctions {

    private static final String DATE = "yyyy-MM-dd", TIME = "HH:mm:ss", DATE_TIME = DATE + " " + TIME;

    public static String getDate() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    public static String getTime() {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date());
    }

    public static String getDateTime() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    /** The current date and time in the display form. */
    public static String getDateTime(Context context) {
        return formatDate(new Date(), context);
    }

    public static String getTommorowDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        return new SimpleDateFormat(DATE, Locale.US).format(c.getTime());
    }

    public static String getTwoMonthsDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -2);
        return new SimpleDateFormat(DATE, Locale.US).format(c.getTime());
    }

    private static String dateFormat(Context context) {
        return context.getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE)
                .getString(SessionManager.DATE_FORMAT, SessionManager.DATE_FORMAT_DEFAULT);
    }

    /** A stored yyyy-MM-dd date in the display form; text that is no such date comes back as it is. */
    public static String formatDateApp(String date, Context context) {
        try {
            return new SimpleDateFormat(dateFormat(context)).format(new SimpleDateFormat(DATE, Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /** A stored yyyy-MM-dd HH:mm:ss date-time in the display form; other text comes back as it is. */
    public static String formatDateTimeApp(String dateTime, Context context) {
        try {
            return formatDate(new SimpleDateFormat(DATE_TIME, Locale.US).parse(dateTime), context);
        } catch (Exception e) {
            return dateTime;
        }
    }

    public static String formatDate(Date date, Context context) {
        return new SimpleDateFormat(dateFormat(context) + " hh:mm a").format(date);
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
