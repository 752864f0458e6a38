/*
 * The Settings activity. onCreate lists the fixed entries from settings_items, then one heading
 * per MESSAGES row, and onItemClick sends each position to its handler. choose writes a
 * single-choice value, idCardRows writes per-row booleans, and editMessage writes a template and
 * its gateway flag. All of them write to the same APP_MAIN_PREF preferences with apply(), so every
 * change is saved as soon as it is picked or saved, with no further step.
 */
package com.mivitra.Settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.tuitionclassmanagementsystem.InstallmentsPresetList;
import com.mivitra.tuitionclassmanagementsystem.PreferencesConstants.SessionManager;
import com.mivitra.tuitionclassmanagementsystem.PreferencesCustomSms;
import com.mivitra.tuitionclassmanagementsystem.PreferencesCustomSms.*;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's settings, for the admin, teachers and students alike (so no plan check): installment
 * presets, the date format, the WhatsApp app, the SIM that sends SMS, the rows of the student ID
 * card, and each message template of PreferencesCustomSms with its switch for sending through the
 * SMS gateway.
 */
public class Settings extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /** heading, hint, default text, template key, gateway switch key */
    public static final String[][] MESSAGES = {
            {RegistrationSms.HEADING, RegistrationSms.HINT, RegistrationSms.DEFAULT_SMS, RegistrationSms.SMS_KEY, RegistrationSms.SMS_ENABLE},
            {AttendanceSms.HEADING, AttendanceSms.HINT, AttendanceSms.DEFAULT_SMS, AttendanceSms.SMS_KEY, AttendanceSms.SMS_ENABLE},
            {StaffAttendanceSms.HEADING, StaffAttendanceSms.HINT, StaffAttendanceSms.DEFAULT_SMS, StaffAttendanceSms.SMS_KEY, StaffAttendanceSms.SMS_ENABLE},
            {FeeReminderSms.HEADING, FeeReminderSms.HINT, FeeReminderSms.DEFAULT_SMS, FeeReminderSms.SMS_KEY, FeeReminderSms.SMS_ENABLE},
            {FeeReceiptSms.HEADING, FeeReceiptSms.HINT, FeeReceiptSms.DEFAULT_SMS, FeeReceiptSms.SMS_KEY, FeeReceiptSms.SMS_ENABLE},
            {SalarySms.HEADING, SalarySms.HINT, SalarySms.DEFAULT_SMS, SalarySms.SMS_KEY, SalarySms.SMS_ENABLE},
            {ExamDataSms.HEADING, ExamDataSms.HINT, ExamDataSms.DEFAULT_SMS, ExamDataSms.SMS_KEY, ExamDataSms.SMS_ENABLE},
            {EnquiryAddSms.HEADING, EnquiryAddSms.HINT, EnquiryAddSms.DEFAULT_SMS, EnquiryAddSms.SMS_KEY, EnquiryAddSms.SMS_ENABLE},
            {BirthDaySms.HEADING, BirthDaySms.HINT, BirthDaySms.DEFAULT_SMS, BirthDaySms.SMS_KEY, BirthDaySms.SMS_ENABLE},
            {BroadcastSMS.HEADING, BroadcastSMS.HINT, BroadcastSMS.DEFAULT_SMS, BroadcastSMS.SMS_KEY, BroadcastSMS.SMS_ENABLE}};
    /**
     * The APP_MAIN_PREF preferences, opened in onCreate before any click handler can use them.
     */
    public SharedPreferences preferences;
    /**
     * The number of fixed entries. List positions from here on map to MESSAGES[position -
     * fixedItems].
     */
    public int fixedItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");
        preferences = getSharedPreferences(PreferencesCustomSms.APP_MAIN_PREF, MODE_PRIVATE);
        ArrayList<String> items = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.settings_items)));
        // Positions 0 to 4 are handled by the branches in onItemClick. The message index lines up
        // only when settings_items has exactly five entries: then position 5 opens MESSAGES[0] and
        // position 14 opens MESSAGES[9].
        fixedItems = items.size();
        for (String[] message : MESSAGES) {
            items.add(message[0]);
        }
        ListView listView = findViewById(R.id.settingsListview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) startActivity(new Intent(this, InstallmentsPresetList.class));
        else if (position == 1) choose("date_format", getResources().getStringArray(R.array.date_formats));
        else if (position == 2) choose("whatsapp", getResources().getStringArray(R.array.whatsapp_apps));
        else if (position == 3) choose(SessionManager.DUAL_SIM, getResources().getStringArray(R.array.sim_slots));
        else if (position == 4) idCardRows();
        else editMessage(MESSAGES[position - fixedItems]);
    }

    /** One of the values for the preference; the SIM is kept as its slot number. */
    public void choose(final String key, final String[] values) {
        // The SIM is stored as an int, so its slot number is the checked index directly. The other
        // keys store the chosen string, so the index is its position in values, and values[0] is
        // the default. A stored string missing from values gives -1, which leaves nothing checked.
        int checked = key.equals(SessionManager.DUAL_SIM) ? preferences.getInt(SessionManager.DUAL_SIM, SessionManager.DEAFULT_SIM) : Arrays.asList(values).indexOf(preferences.getString(key, values[0]));
        new AlertDialog.Builder(this).setSingleChoiceItems(values, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The SIM saves the tapped index and the other keys save the tapped string. For
                // example, tapping index 2 of date_formats stores date_formats[2].
                if (key.equals(SessionManager.DUAL_SIM)) preferences.edit().putInt(SessionManager.DUAL_SIM, which).apply();
                else preferences.edit().putString(key, values[which]).apply();
                // The dialog closes on the first pick, since it has no OK button.
                dialog.dismiss();
            }
        }).show();
    }

    /** Ticks the rows that the student ID card prints (id_card_row1 … id_card_row8, all on at first). */
    public void idCardRows() {
        String[] rows = getResources().getStringArray(R.array.id_card_rows);
        boolean[] checked = new boolean[rows.length];
        // A row that was never saved defaults to true, so all rows start ticked.
        for (int i = 0; i < rows.length; i++) checked[i] = preferences.getBoolean("id_card_row" + (i + 1), true);
        new AlertDialog.Builder(this).setTitle("ID Card Rows").setMultiChoiceItems(rows, checked, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Each tap is saved at once, so OK only closes the dialog. Index 0 maps to key
                // id_card_row1, and index 7 to id_card_row8.
                preferences.edit().putBoolean("id_card_row" + (which + 1), isChecked).apply();
            }
        }).setPositiveButton("OK", null).show();
    }

    /**
     * Opens the editor for one MESSAGES row. It shows that row's hint, the saved template or the
     * default one, and the gateway checkbox.
     */
    public void editMessage(final String[] message) {
        View view = getLayoutInflater().inflate(R.layout.dialog_custom_sms, null);
        ((TextView) view.findViewById(R.id.smsHintTV)).setText(message[1]);
        final EditText text = view.findViewById(R.id.smsET);
        // message[3] is the preference key and message[2] the text shown when nothing has been
        // saved yet.
        text.setText(preferences.getString(message[3], message[2]));
        final CheckBox gateway = view.findViewById(R.id.smsEnableCB);
        // The gateway switch is off until the user saves it on.
        gateway.setChecked(preferences.getBoolean(message[4], false));
        new AlertDialog.Builder(this).setTitle(message[0]).setView(view)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Save writes the text and the switch together. Cancel writes nothing, so
                        // the stored values stay as they were.
                        preferences.edit().putString(message[3], text.getText().toString())
                                .putBoolean(message[4], gateway.isChecked()).apply();
                    }
                }).setNegativeButton("Cancel", null).show();
    }
}
