/*
 * Collects a new staff member's details in a form, validates them and inserts one row through
 * StaffDetailsDbAdapter, then finishes with RESULT_OK. Other screens feed state back through
 * onActivityResult. The crop activity leaves Temp.jpg under TCMS/Staff Pics, the contact picker
 * fills the mobile field, and the BatchAccess and BatchPercentage screens return strings kept in
 * batchAccess and batchPercentage. Listeners set up in onCreate keep salaryType, gender and
 * startDate current as the user edits. saveButton must pass its checks and copy the view values
 * into fields before InsertData reads them, and InsertData renames the temporary picture after the
 * new row id.
 */
package com.mivitra.staff_manager;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CompressFile;
import com.mivitra.util.MyFunctions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddStaffDetail extends BaseActivity {

    public EditText nameEditText, guardianNameEditText, mobileEditText, addressEditText, salaryEditText, startDateEditText, specialisationEditText, qualificationEditText;
    public RadioGroup genderRadioGroup;
    public Spinner staffTypeSpinner, salaryTypeSpinner;
    /**
     * salaryType and gender hold these defaults until a listener changes them; staffType stays
     * null until saveButton reads its spinner.
     */
    public String staffType, salaryType = "Monthly", gender = "Male";
    public List<String> staffTypeList = new ArrayList<>(), salaryTypeList = new ArrayList<>();
    /**
     * batchPercentageRequestCode and batchAccessRequestCode tag the two side screens so
     * onActivityResult can tell their results apart; contactsRequestCode shares the value 4 with
     * REQUEST_CODE_CONTACT_2.
     */
    public final int cameraRequestCode = 1, contactsRequestCode = 4, batchPercentageRequestCode = 10, batchAccessRequestCode = 12;
    public boolean pictureTaken = false;
    public CircleImageView photoImage;
    public File pictureFile;
    /**
     * onRequestPermissionsResult answers REQUEST_EXTERNAL_STORAGE by opening the crop screen once
     * storage is granted. REQUEST_CODE_CONTACT tags the picker result and
     * REQUEST_CODE_CONTACT_2 tags the contacts permission request.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_CODE_CONTACT = 3;
    public static final int REQUEST_CODE_CONTACT_2 = 4;
    /**
     * TakePicture requests both storage permissions together, but it decides whether to ask by
     * checking the write permission alone.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public final int cameraPermissionCode = 1;
    public final int storagePermissionCode = 2;
    /**
     * Stays empty until a cropped photo has been copied; InsertData renames a file only when this
     * is non-empty.
     */
    public String pictureFileName = "";
    public String name, guardianName, mobile, address, salary, startDate, specialisationText, qualificationText;
    /**
     * The selected date parts hold a 1-based month, unlike the picker and Calendar, which count
     * months from 0.
     */
    public int selectedYear = 0, selectedMonth = 0, selectedDay = 0, pendingCount = 0, retryCount = 0, lastIndex = 0;
    /**
     * datePickerCalendar remembers the last chosen date so the dialog reopens on it, starting from
     * today.
     */
    public Calendar datePickerCalendar, tempCalendar, tempCalendarTwo;
    public static final String DATEPICKER_TAG = "datepicker";
    public SharedPreferences prefs;
    public TextInputLayout salaryInputLayout;
    public Button batchPercentageButton;
    /**
     * False only while the third salary-type entry is selected. saveButton then requires
     * batchPercentage instead of an amount and stores it as the salary.
     */
    public boolean isMonthlySalary = true;
    /**
     * batchAccess and batchPercentage stay empty until their screens return OK. batchAccess is
     * written to staff_access even when empty.
     */
    public String remarks = "", reference = "", lastError = "", batchPercentage = "", batchAccess = "";


    /**
     * Passes the current batchAccess string to BatchAccess under BATCH_ACCESS; the edited string
     * comes back under the same key in onActivityResult.
     */
    public void AccountAccess(View view) {

        Intent intent = new Intent(AddStaffDetail.this, BatchAccess.class);
        intent.putExtra("BATCH_ACCESS", batchAccess);
        startActivityForResult(intent, batchAccessRequestCode);
    }

    /**
     * Builds the row from the fields saveButton filled, plus gender, salaryType and batchAccess,
     * which listeners and side screens set. The row is marked ACTIVE and stamped with
     * MyFunctions.getDateTime() before insertion.
     */
    public void InsertData(boolean pendingInsert){

        StaffDetailsDbAdapter staffDetailsDbAdapter = new StaffDetailsDbAdapter(this);
        staffDetailsDbAdapter.open();

        ContentValues initialValues = new ContentValues();
        initialValues.put("staff_name",name);
        initialValues.put("staff_guardian_name",guardianName);
        initialValues.put("staff_mobile",mobile);
        initialValues.put("staff_gender",gender);
        initialValues.put("staff_address",address);
        initialValues.put("staff_type",staffType);
        initialValues.put("staff_access",batchAccess);
        initialValues.put("staff_salary_type",salaryType);
        initialValues.put("staff_salary",salary);
        initialValues.put("staff_start_date",startDate);
        initialValues.put("staff_specialisation",specialisationText);
        initialValues.put("staff_qualification",qualificationText);
        initialValues.put("staff_status", "ACTIVE");
        initialValues.put("staff_added_datetime", MyFunctions.getDateTime());

        int ID = 0;
        // If the insert throws, the method returns before the toast and finish, so the form stays
        // open with its input intact.
        try {
            ID = (int) staffDetailsDbAdapter.insertStaffData(initialValues);
        } catch (Exception e) {
           staffDetailsDbAdapter.close();
           return;
        }
        staffDetailsDbAdapter.close();

        // The temporary picture is renamed after the new staff row's id
        if (!pictureFileName.equals("")) {

            // For example, if insertStaffData returns 17, Temp.jpg becomes 17.jpg in the same
            // folder, so the picture's name matches the new row id.
            String newFileName = ID + ".jpg";
            File oldForPic = new File(Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics");
            File from = new File(oldForPic, pictureFileName);
            File to = new File(oldForPic, newFileName);
            from.renameTo(to);
        }

        Toast.makeText(this,"Staff Added Successfully", Toast.LENGTH_LONG).show();
        // Hands back the launching intent with RESULT_OK so the caller can tell that a row was
        // added.
        this.setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * When write storage is missing, both storage permissions are requested and the
     * REQUEST_EXTERNAL_STORAGE case of onRequestPermissionsResult opens the crop screen after a
     * grant. Otherwise the crop activity starts straight away, with guidelines on, and reports back
     * under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void TakePicture(View view) {
        int permissionCheckStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionCode);
            } else {
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this);
            }
        }
    }

    /**
     * With READ_CONTACTS granted, opens a picker limited to phone entries. Otherwise, on API 23
     * and above, it requests the permission and the REQUEST_CODE_CONTACT_2 case launches the same
     * picker. Below API 23 without the permission, nothing happens.
     */
    public void pickContact() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            Uri contacts = Uri.parse("content://contacts");
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, contacts);
            pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(pickContactIntent, REQUEST_CODE_CONTACT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CODE_CONTACT_2);
        }
    }


    /**
     * Leaves without inserting or setting a result, so the caller receives RESULT_CANCELED.
     */
    public void cancelButton(View view) {
        finish();
    }

    /**
     * Each request code is tested in its own if-block, so one callback runs only the block whose
     * code matches. A null contact cursor returns early, and that skips only the later checks for
     * other codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri picUri = result.getUri();
                Log.d("picUri", picUri.toString());

                try {
                    // mkdir creates one level at a time, so TCMS is made before Staff Pics. On an
                    // existing folder mkdir just returns false.
                    File photosDir = new File(Environment.getExternalStorageDirectory() +"/TCMS");
                    photosDir.mkdir();
                    File oldForPic = new File(Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics");
                    oldForPic.mkdir();

                    // Every crop overwrites the same Temp.jpg, so only the latest picture survives
                    // until InsertData renames it.
                    pictureFileName = "";
                    pictureFile = new File(oldForPic, "Temp.jpg");
                    File f = new File(picUri.getPath());

                    FileChannel src = new FileInputStream(f).getChannel();
                    FileChannel dst = null;

                    // Copies the whole cropped file, from position 0 for src.size() bytes, into
                    // the app's folder through file channels.
                    try {
                        dst = new FileOutputStream(pictureFile).getChannel();
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        src.close();
                        if (dst != null) {
                            dst.close();
                        }
                    }
                    pictureFileName = "Temp.jpg";
                } catch (IOException e) {
                    e.printStackTrace();

                }
                // Any exception from compression is swallowed and the flow goes on with the copied
                // file.
                try {
                    CompressFile compressFile = new CompressFile(getApplicationContext());
                    compressFile.compressImageFile(pictureFile.toString());
                } catch (Exception e) {
                }
                try {
                    // The preview is decoded from the copied file, not the crop URI. pictureTaken
                    // becomes true only when this decode succeeds.
                    Bitmap rotatedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(pictureFile));
                    photoImage.setImageBitmap(rotatedBitmap);
                    pictureTaken = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }

        // If the picked URI matches several rows, the loop keeps the number and name from the last
        // one.
        if (requestCode == REQUEST_CODE_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            String mob = "";
            String nm = "";

            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            Cursor people = getContentResolver().query(contactData, projection, null, null, null);
            if (people == null) {
                return;
            }
            try {
                while (people.moveToNext()) {
                    int numberColumnIndex = people
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    mob = people.getString(numberColumnIndex);
                    int namefieldColumnIndex = people
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    nm = people.getString(namefieldColumnIndex);
                }
            } finally {
                people.close();
            }

            // Strips parentheses, whitespace and hyphens. For example, "+12 (345) 678-90" becomes
            // "+1234567890", which still carries the "+" that saveButton requires.
            mob = mob.replaceAll("[()\\s-]+", "");
            mobileEditText.setText(mob);
        }

        if (requestCode == batchPercentageRequestCode) {
            if (resultCode == RESULT_OK) {
                // On a cancel the previous batchPercentage is kept, because it is replaced only on
                // RESULT_OK.
                batchPercentage = data.getStringExtra("BATCH_PERCENTAGE");
            }
        }

        if (requestCode == batchAccessRequestCode) {
            if (resultCode == RESULT_OK) {
                // The returned access string replaces the old one and is echoed in a short toast.
                batchAccess = data.getStringExtra("BATCH_ACCESS");
                Toast.makeText(getApplicationContext(), batchAccess, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Binds the views and hides the batch percentage button. It prefills the mobile field with the
     * stored country_calling_code, which is empty when none is saved. Then it wires the listeners
     * that keep the form's fields current.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_staff_detail);

        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        nameEditText = (EditText) findViewById(R.id.nameEditText);
        guardianNameEditText = (EditText) findViewById(R.id.guardianNameEditText);
        mobileEditText = (EditText) findViewById(R.id.mobileEditText);
        addressEditText = (EditText) findViewById(R.id.addressEditText);
        salaryEditText = (EditText) findViewById(R.id.salaryEditText);
        startDateEditText = (EditText) findViewById(R.id.startDateEditText);
        specialisationEditText = (EditText) findViewById(R.id.specialisationEditText);
        qualificationEditText = (EditText) findViewById(R.id.qualificationEditText);
        genderRadioGroup = (RadioGroup) findViewById(R.id.genderRadioGroup);
        staffTypeSpinner = (Spinner) findViewById(R.id.staffTypeSpinner);
        salaryTypeSpinner = (Spinner) findViewById(R.id.salaryTypeSP);

        photoImage = (CircleImageView) findViewById(R.id.medicineImageIMB);
        salaryInputLayout = (TextInputLayout) findViewById(R.id.text_input_salaryAmount);
        batchPercentageButton = (Button) findViewById(R.id.batchPercentageBT);
        batchPercentageButton.setVisibility(View.GONE);

        mobileEditText.setText(prefs.getString("country_calling_code", ""));

        salaryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Resets to hidden inputs in monthly mode, then shows what the chosen index needs.
                // Indexes 0 and 1 show the amount field, while 2 shows the percentage button and
                // clears isMonthlySalary. Any other index leaves both hidden and salaryType
                // unchanged.
                salaryInputLayout.setVisibility(View.GONE);
                batchPercentageButton.setVisibility(View.GONE);
                isMonthlySalary = true;

                if (i == 0) {
                    salaryInputLayout.setVisibility(View.VISIBLE);
                    salaryType = salaryTypeSpinner.getSelectedItem().toString();
                }
                if (i == 1) {
                    salaryInputLayout.setVisibility(View.VISIBLE);
                    salaryType = salaryTypeSpinner.getSelectedItem().toString();
                }
                if (i == 2) {
                    isMonthlySalary = false;
                    batchPercentageButton.setVisibility(View.VISIBLE);
                    salaryType = salaryTypeSpinner.getSelectedItem().toString();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Any checked id other than the two buttons becomes "Other", including -1 when the
                // group is cleared.
                if (i == R.id.radioButton) {
                    gender = "Male";
                } else if (i == R.id.radioButton2) {
                    gender = "Female";
                } else {
                    gender = "Other";
                }
            }
        });

        batchPercentageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddStaffDetail.this, BatchPercentage.class);
                intent.putExtra("BATCH_PERCENTAGE", batchPercentage);
                startActivityForResult(intent, batchPercentageRequestCode);
            }
        });

        datePickerCalendar = Calendar.getInstance();
        tempCalendar = Calendar.getInstance();
        tempCalendarTwo = Calendar.getInstance();

        startDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(AddStaffDetail.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Months arrive counted from 0. For example, day 5 of the third month
                        // gives monthOfYear 2, stored as 3, so startDate ends in "-03-05" while
                        // the field shows MyFunctions.formatDateApp's format.
                        selectedYear = year;
                        selectedMonth = monthOfYear + 1;
                        selectedDay = dayOfMonth;
                        startDate = selectedYear + "-" + String.format(Locale.US, "%02d", selectedMonth) + "-" + String.format(Locale.US, "%02d", selectedDay);
                        startDateEditText.setText(MyFunctions.formatDateApp(startDate, getApplicationContext()));
                        // Calendar.set takes the 0-based month, so the raw monthOfYear is passed
                        // rather than selectedMonth.
                        datePickerCalendar.set(selectedYear, monthOfYear, selectedDay);
                    }
                }, datePickerCalendar.get(Calendar.YEAR), datePickerCalendar.get(Calendar.MONTH), datePickerCalendar.get(Calendar.DATE)).show();
            }
        });

        mobileEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on the right-hand drawable opens the contact picker
                    if (event.getX() >= (mobileEditText.getWidth() - mobileEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        pickContact();
                        // Returning true consumes the release so the field does not also act on
                        // it; all other touches return false and the EditText handles them
                        // normally.
                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes the form without setting a result, the same as
            // cancelButton.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * cameraPermissionCode and REQUEST_EXTERNAL_STORAGE open the crop screen only when the first
     * requested permission was granted; an empty grantResults array, from a cancelled request, or a
     * denial does nothing. For REQUEST_EXTERNAL_STORAGE, only the read-storage result at index 0 is
     * checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case cameraPermissionCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                } else {
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this);
                }
                return;
            }

            case REQUEST_EXTERNAL_STORAGE: {
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                } else {
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this);
                }
                return;
            }

            // Launches the same phone-entry picker as pickContact, and its result arrives under
            // REQUEST_CODE_CONTACT.
            case REQUEST_CODE_CONTACT_2: {
                Uri contacts = Uri.parse("content://contacts");
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, contacts);
                pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(pickContactIntent, REQUEST_CODE_CONTACT);
                break;
            }
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, putting an error on that
     * field and focusing it. Only after every check passes are the view values copied into fields
     * and InsertData called. Text is not trimmed before the empty checks, so a field holding only
     * spaces passes.
     */
    public void saveButton(View view) {

        if (nameEditText.getText().toString().equals("")) {
            nameEditText.setError(getResources().getString(R.string.staff_valid_name));
            nameEditText.requestFocus();
            return;
        }

        if (guardianNameEditText.getText().toString().equals("")) {
            guardianNameEditText.setError(getResources().getString(R.string.staff_valid_guardian_name));
            guardianNameEditText.requestFocus();
            return;
        }

        // Requires just a "+" somewhere in the text. With no stored calling code the field starts
        // empty and fails here until a number is entered.
        if(!mobileEditText.getText().toString().contains("+")){
            mobileEditText.setError("Mobile Number must have Country Code. eg +9199XXXXXXXX");
            mobileEditText.requestFocus();
            return;
        }

        if (addressEditText.getText().toString().equals("")) {
            addressEditText.setError(getResources().getString(R.string.staff_valid_address));
            addressEditText.requestFocus();
            return;
        }

        // The amount is required only in monthly mode; in percentage mode the next check requires
        // batchPercentage instead.
        if (salaryEditText.getText().toString().equals("") && isMonthlySalary) {
            salaryEditText.setError(getResources().getString(R.string.staff_valid_monthly_salary));
            salaryEditText.requestFocus();
            return;
        }

        if (batchPercentage.equals("") && !isMonthlySalary) {
            Toast.makeText(getApplicationContext(), "Please Define Batch Percentage", Toast.LENGTH_SHORT).show();
            return;
        }

        if (startDateEditText.getText().toString().equals("")) {
            startDateEditText.setError(getResources().getString(R.string.staff_valid_start_date));
            startDateEditText.requestFocus();
            return;
        }

        if (specialisationEditText.getText().toString().equals("")) {
            specialisationEditText.setError(getResources().getString(R.string.staff_valid_specialisation));
            specialisationEditText.requestFocus();
            return;
        }

        if (qualificationEditText.getText().toString().equals("")) {
            qualificationEditText.setError(getResources().getString(R.string.staff_valid_qualification));
            qualificationEditText.requestFocus();
            return;
        }

        name = nameEditText.getText().toString();
        guardianName = guardianNameEditText.getText().toString();
        // Spaces anywhere in the number are removed, so "+91 98 76" becomes "+919876".
        mobile = mobileEditText.getText().toString().trim();
        mobile = mobile.replace(" ","");
        address = addressEditText.getText().toString();
        specialisationText = specialisationEditText.getText().toString();
        qualificationText = qualificationEditText.getText().toString();
        staffType = staffTypeSpinner.getSelectedItem().toString();
        // The spinners are read again here, so the stored staff type and salary type follow the
        // current selection whatever the listeners last set.
        salaryType = salaryTypeSpinner.getSelectedItem().toString();

        // In percentage mode the salary column receives the batchPercentage string rather than an
        // amount.
        if (!isMonthlySalary){
            salary = batchPercentage;
        } else {
            salary = salaryEditText.getText().toString();
        }

        InsertData(false);
    }
}
