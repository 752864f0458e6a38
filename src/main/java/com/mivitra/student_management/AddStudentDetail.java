/*
 * The form is filled in by onCreate: it takes the optional prefills from the intent, puts a date
 * picker on the three date fields and fills the batch spinner from activeBatches, which appends to
 * batchIds so the ids line up with the spinner names. TakePicture starts the crop screen, and
 * onActivityResult stores the crop in pictureFile. saveButton reads batchIds and pictureFile,
 * checks the fields, inserts the row, renames the photo and then calls registrationSms. That
 * method hands the message to BroadcastStaffSmsSend.GatewaySms or to the messaging app.
 * activeBatches and datePicker are static so other screens can reuse them; FamilyEarningReport
 * uses datePicker.
 */
package com.mivitra.student_management;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.staff_manager.BroadcastStaffSmsSend;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.PreferencesCustomSms.RegistrationSms;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CompressFile;
import com.mivitra.util.MyFunctions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The admission form: validates the fields as StudentProfileFragment does, inserts an ACTIVE row
 * into student_profile, renames the cropped photo Temp.jpg to "<id>.jpg" under TCMS/Students Pics
 * and returns RESULT_OK. Callers may prefill STUDENT_NAME, STUDENT_PARENT, STUDENT_MOBILE and
 * STUDENT_ADDRESS (an enquiry, a new sibling). Dates are kept as yyyy-MM-dd. The admitted student
 * gets the registration SMS.
 */
public class AddStudentDetail extends BaseActivity {
    public EditText nameEditText, rollNumberEditText, guardianNameEditText, dobEditText, mobileEditText,
            mobile2EditText, addressEditText, feesEditText, startDateEditText, endDateEditText, classEditText, schoolEditText;
    public RadioGroup genderRadioGroup;
    public Spinner batchSpinner, feesTypeSpinner;
    public ImageView photoImageView;
    /**
     * Holds one id per batch name, one place behind the spinner, because the prompt takes position
     * 0; it is filled once, in onCreate.
     */
    public ArrayList<String> batchIds = new ArrayList<>();
    /**
     * Stays null until a crop has been copied, and goes back to null if the copy fails; saveButton
     * renames the file only when it is not null.
     */
    public File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student_detail);
        setTitle("Add Student");
        nameEditText = findViewById(R.id.nameEditText);
        rollNumberEditText = findViewById(R.id.rollNumberEditText);
        guardianNameEditText = findViewById(R.id.guardianNameEditText);
        dobEditText = findViewById(R.id.dobEditText);
        mobileEditText = findViewById(R.id.mobileEditText);
        mobile2EditText = findViewById(R.id.mobile2EditText);
        addressEditText = findViewById(R.id.addressEditText);
        feesEditText = findViewById(R.id.feesEditText);
        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        classEditText = findViewById(R.id.classEditText);
        schoolEditText = findViewById(R.id.schoolEditText);
        genderRadioGroup = findViewById(R.id.genderRadioGroup);
        batchSpinner = findViewById(R.id.batchSpinner);
        feesTypeSpinner = findViewById(R.id.feesTypeSP);
        photoImageView = findViewById(R.id.photoImageView);

        Intent intent = getIntent();
        // A missing extra gives null, which setText shows as an empty field, so a plain admission
        // starts blank.
        nameEditText.setText(intent.getStringExtra("STUDENT_NAME"));
        guardianNameEditText.setText(intent.getStringExtra("STUDENT_PARENT"));
        mobileEditText.setText(intent.getStringExtra("STUDENT_MOBILE"));
        addressEditText.setText(intent.getStringExtra("STUDENT_ADDRESS"));
        // Only the start date is prefilled; the date of birth and end date stay empty until
        // picked.
        startDateEditText.setText(MyFunctions.getDate());
        for (EditText dateEditText : new EditText[]{dobEditText, startDateEditText, endDateEditText})
            datePicker(dateEditText);

        // Position 0 is the prompt, so batchIds.get(position - 1) is the chosen batch
        ArrayList<String> batchNames = activeBatches(this, batchIds);
        batchNames.add(0, "Select Batch");
        batchSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, batchNames));
    }

    /**
     * The names of the active batches; their ids are added to batchIds in the same order.
     */
    public static ArrayList<String> activeBatches(Context context, ArrayList<String> batchIds) {
        ArrayList<String> batchNames = new ArrayList<>();
        BatchDetailsDbAdapter batchDetails = new BatchDetailsDbAdapter(context);
        batchDetails.open();
        Cursor cursor = batchDetails.fetchActiveBatchDetails();
        while (cursor.moveToNext()) {
            // Ids and names are appended in the same loop, so index i of the returned names
            // matches the i-th id added; the caller should pass an empty batchIds or the indexes
            // shift.
            batchIds.add(cursor.getString(cursor.getColumnIndex("batch_id")));
            batchNames.add(cursor.getString(cursor.getColumnIndex("batch_name")));
        }
        cursor.close();
        batchDetails.close();
        return batchNames;
    }

    /**
     * A tap on the field opens a date picker that writes the chosen date as yyyy-MM-dd.
     */
    public static void datePicker(final EditText dateEditText) {
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date already in the field.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(dateEditText.getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months count from 0, so January comes in as 0 and is written
                        // 01, and day 7 becomes 07; Locale.US keeps the digits ASCII whatever the
                        // device locale.
                        dateEditText.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    public void TakePicture(View view) {
        // The cropped result comes back to onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    /**
     * Copies the cropped picture to TCMS/Students Pics/Temp.jpg, compresses it and shows it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or another request leaves pictureFile as it was.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            File picDir = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
            picDir.mkdirs();
            // The fixed name means each new crop overwrites the previous one, so only the last
            // crop is kept for saving.
            pictureFile = new File(picDir, "Temp.jpg");
            // Try-with-resources closes both channels; transferFrom copies src.size() bytes from
            // position 0, the whole cropped file.
            try (FileChannel src = new FileInputStream(CropImage.getActivityResult(data).getUri().getPath()).getChannel();
                 FileChannel dst = new FileOutputStream(pictureFile).getChannel()) {
                dst.transferFrom(src, 0, src.size());
            } catch (IOException e) {
                // Clearing the file here makes saveButton skip the rename after a failed copy.
                pictureFile = null;
                return;
            }
            // A compression failure is swallowed, and the uncompressed copy is then kept and
            // shown.
            try {
                new CompressFile(getApplicationContext()).compressImageFile(pictureFile.toString());
            } catch (Exception e) {
            }
            // The preview is decoded from the file on disk, so it shows what will be saved.
            photoImageView.setImageBitmap(BitmapFactory.decodeFile(pictureFile.toString()));
        }
    }

    /**
     * Puts an error on the first empty required field and returns false.
     */
    public boolean required(EditText editText, int message) {
        // Text made only of spaces counts as empty.
        if (editText.getText().toString().trim().equals("")) {
            editText.setError(getResources().getString(message));
            editText.requestFocus();
            return false;
        }
        return true;
    }

    public void saveButton(View view) {
        // Read first because the fees type decides whether the end date is required.
        String feesType = feesTypeSpinner.getSelectedItem().toString();
        // With ||, checking stops at the first empty field, so only one error shows at a time:
        // name, guardian, mobile and address first, then the batch, then the rest.
        if (!required(nameEditText, R.string.valid_name) || !required(guardianNameEditText, R.string.valid_guardian_name)
                || !required(mobileEditText, R.string.valid_mobile) || !required(addressEditText, R.string.valid_address))
            return;
        // Position 0 is the prompt, and -1 means nothing is selected; both are rejected.
        if (batchSpinner.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.valid_batch), Toast.LENGTH_SHORT).show();
            return;
        }
        // The end date is required only when the fees type is "Course Basis".
        if (!required(feesEditText, R.string.valid_monthly_fee) || !required(startDateEditText, R.string.valid_start_date)
                || (feesType.equals("Course Basis") && !required(endDateEditText, R.string.valid_end_date))
                || !required(classEditText, R.string.valid_class) || !required(schoolEditText, R.string.valid_school))
            return;

        ContentValues values = new ContentValues();
        values.put("student_name", nameEditText.getText().toString().trim());
        values.put("student_roll_number", rollNumberEditText.getText().toString().trim());
        values.put("student_guardian_name", guardianNameEditText.getText().toString().trim());
        values.put("student_dob", dobEditText.getText().toString());
        // Mobile numbers lose every space, so "12 34" is stored as "1234"; dates are stored
        // exactly as the picker wrote them.
        values.put("student_mobile", mobileEditText.getText().toString().replace(" ", ""));
        values.put("student_mobile_2", mobile2EditText.getText().toString().replace(" ", ""));
        values.put("student_address", addressEditText.getText().toString().trim());
        values.put("student_gender", ((RadioButton) findViewById(genderRadioGroup.getCheckedRadioButtonId())).getText().toString());
        // For example, spinner position 2 is the second batch, so its id is batchIds.get(1).
        values.put("student_batch_id", batchIds.get(batchSpinner.getSelectedItemPosition() - 1));
        values.put("student_batch_name", batchSpinner.getSelectedItem().toString());
        values.put("student_fees_type", feesType);
        values.put("student_fees", feesEditText.getText().toString().trim());
        values.put("student_start_date", startDateEditText.getText().toString());
        values.put("student_end_date", endDateEditText.getText().toString());
        values.put("student_class_subject", classEditText.getText().toString().trim());
        values.put("student_school_college", schoolEditText.getText().toString().trim());
        values.put("student_status", "ACTIVE");
        values.put("student_added_datetime", MyFunctions.getDateTime());

        StudentDetailsDbAdapter studentDetails = new StudentDetailsDbAdapter(this);
        studentDetails.open();
        // The returned row id names the photo and is used for nothing else here.
        long id = studentDetails.insertStudentData(values);
        studentDetails.close();
        // For example, row id 42 turns Temp.jpg into 42.jpg in the same folder.
        if (pictureFile != null)
            pictureFile.renameTo(new File(pictureFile.getParentFile(), id + ".jpg"));

        // The SMS uses the stored values, so the number has no spaces and the name is trimmed.
        registrationSms(values.getAsString("student_mobile"), values.getAsString("student_name"));

        Toast.makeText(this, "Student Added Successfully", Toast.LENGTH_LONG).show();
        // The original intent is returned so the caller gets its own extras back.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * The registration_sms template, filled in, through the SMS gateway when registration_sms_enable
     * is on, else through the messaging app (as AddEnquiryDetail sends its welcome message).
     */
    public void registrationSms(String mobile, String name) {
        // [DATE] is today's date in the app's display format.
        String message = preferences.getString(RegistrationSms.SMS_KEY, RegistrationSms.DEFAULT_SMS)
                .replace("[STUDENT_NAME]", name)
                .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""))
                .replace("[DATE]", MyFunctions.formatDateApp(MyFunctions.getDate(), this));
        if (preferences.getBoolean(RegistrationSms.SMS_ENABLE, false)) {
            // Passing the mobile and the message gives GatewaySms one number/message pair at
            // indexes 0 and 1.
            new BroadcastStaffSmsSend.GatewaySms(this).execute(mobile, message);
        } else {
            // smsto opens a messaging app with the text prefilled, and the user still has to send
            // it; resolveActivity avoids starting an intent that no app can handle.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile)).putExtra("sms_body", message);
            if (smsIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(smsIntent);
            } else {
                Toast.makeText(this, "No SMS app found to send the message", Toast.LENGTH_LONG).show();
            }
        }
    }
}
