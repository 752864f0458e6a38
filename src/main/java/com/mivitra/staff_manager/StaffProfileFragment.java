/*
 * Shows one staff member's stored profile read-only, lets the Edit menu item unlock it, and writes
 * changes back through StaffDetailsDbAdapter. onCreateView reads STAFF_ID and STAFF_NAME from the
 * fragment arguments, binds the widgets and listeners, then calls loadData and disableAllFields in
 * that order, so the fields are filled before they are locked. Photo cropping, contact picking and
 * the batch screens are started for a result, and onActivityResult stores their answers in fields
 * such as tempFileName, batchPercentage and batchAccess, which updateData later saves. The staff
 * photo lives on external storage as <staffId>.jpg under TCMS/Staff Pics. A new crop is copied to
 * Temp.jpg first and is renamed over the real file only when the profile is updated.
 */
package com.mivitra.staff_manager;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.mivitra.db.SalaryRegisterDbAdapter;
import com.mivitra.db.StaffAttendanceRegisterDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import static android.app.Activity.RESULT_OK;
import static android.content.Context.MODE_PRIVATE;

/**
 * Fragment whose host activity supplies the staff id in its arguments; deleting the profile
 * finishes that host activity with RESULT_OK.
 */
public class StaffProfileFragment extends Fragment {

    public static final String DATEPICKER_TAG = "datepicker";
    public Spinner staffTypeSpinner, salaryTypeSpinner;
    /**
     * The picked start date, with the month already shifted to 1-based, written by the date picker
     * listener in onCreateView.
     */
    public int pickedYear = 0;
    /**
     * salaryType and gender start with defaults, but listeners overwrite them once loadData
     * selects the stored spinner item and radio button.
     */
    public String staffName, guardianName, mobile, address, monthlySalary, startDate, qualification,
            specialisation, staffType, salaryType = "Monthly", gender = "Male";
    public EditText nameEditText, specialisationEditText, qualificationEditText, salaryEditText, guardianNameEditText;
    public EditText mobileEditText, startDateEditText, idEditText, addressEditText;
    public RadioGroup genderRadioGroup;
    /**
     * calendar seeds the start-date picker; it starts at the current date and then follows the
     * last pick.
     */
    public Calendar calendar, calendar1, calendar2;
    public int pickedMonth = 0;
    public int pickedDay = 0;
    public int sPickedYear = 0;
    public int sPickedMonth = 0;
    public int sPickedDay = 0;
    public Button updateButton, batchPercentageButton, accountAccessButton;
    /**
     * Set in onAttach and again in onCreateView; every DB adapter in this class is built from it.
     */
    public Context context;
    public String staffId;
    public Switch activeSwitch;
    public TextInputLayout salaryAmountLayout;
    public CircleImageView medicineImage, profileImage;
    /**
     * Gates the photo click handler; only the Edit menu item sets it to true.
     */
    public boolean editMode = false;
    /**
     * Opaque strings exchanged with the BatchPercentage and BatchAccess screens and saved in the
     * staff_salary and staff_access columns.
     */
    public String batchPercentage = "", batchAccess = "";
    /**
     * Requested together, under REQUEST_EXTERNAL_STORAGE, when the photo is tapped in edit mode
     * without write permission.
     */
    public static String[] PERMISSIONS_STORAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The batch-percentage screen is launched with requestCodeBatchPercentage, but its result is
     * matched against requestCodeBatchPercentageAlt; both are 10 and must stay equal.
     */
    public final int requestCodeBatchPercentage = 10, requestCodeBatchAccess = 12;
    public static final int REQUEST_CODE_CONTACT = 3;
    /**
     * Permission request code used by pickContact; onRequestPermissionsResult matches it as
     * requestCodeContacts, so the two values of 4 must stay equal.
     */
    public static final int REQUEST_CODE_CONTACT_2 = 4;
    public SharedPreferences preferences;
    /**
     * Points at Temp.jpg in the staff photo folder after a successful crop.
     */
    public File tempFile;
    public final int requestCodeBatchPercentageAlt = 10;
    public static final int REQUEST_EXTERNAL_STORAGE = 2;
    public boolean imageChanged = false;
    /**
     * Matched in onRequestPermissionsResult; a grant under either code starts the crop activity.
     */
    public final int requestCodeCameraAlt = 1;
    public final int requestCodeStorageAlt = 2;
    public final int requestCodeCamera = 1;
    public final int requestCodeContacts = 4;
    /**
     * Empty until a crop is copied; updateData renames the temp photo only when this is non-empty.
     */
    public String tempFileName="";

    /**
     * Returns the shared static array itself, so callers see and affect the same instance.
     */
    public static String[] getStoragePermissions() {
        return PERMISSIONS_STORAGE;
    }

    /**
     * Builds, but does not show, a confirmation dialog. Delete removes the staff row, then that
     * staff member's attendance and salary rows, then the photo file, and finally closes the host
     * activity. Cancel only dismisses the dialog.
     */
    private AlertDialog AskOption()
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(getActivity())
                // set message, title, and icon
                .setTitle("Delete")
                .setMessage("Do you want to Delete")
                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each adapter is opened and closed around its single call, so no
                        // connection stays open across the three tables.
                        StaffDetailsDbAdapter staffDetailsDbAdapter =
                                new StaffDetailsDbAdapter(context);
                        staffDetailsDbAdapter.open();
                        staffDetailsDbAdapter.deleteData(staffId);
                        staffDetailsDbAdapter.close();

                        StaffAttendanceRegisterDbAdapter staffAttendanceRegisterDbAdapter =
                                new StaffAttendanceRegisterDbAdapter(context);
                        staffAttendanceRegisterDbAdapter.open();
                        staffAttendanceRegisterDbAdapter.deleteStaffData(staffId);
                        staffAttendanceRegisterDbAdapter.close();

                        SalaryRegisterDbAdapter salaryRegisterDbAdapter =
                                new SalaryRegisterDbAdapter(context);
                        salaryRegisterDbAdapter.open();
                        salaryRegisterDbAdapter.deleteStaffData(staffId);
                        salaryRegisterDbAdapter.close();

                        // Same path and naming scheme that loadData reads and updateData writes.
                        File file = new File(Environment.getExternalStorageDirectory() +
                                "/TCMS/Staff Pics", staffId + ".jpg");
                        if (file.exists()) {
                            file.delete();
                        }

                        // Hands the activity's own launching intent back as the result data before
                        // finishing.
                        Intent intent = getActivity().getIntent();
                        getActivity().setResult(RESULT_OK, intent);
                        getActivity().finish();

                    }

                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;

    }
    /**
     * Opens a chat for the mobile number in the messaging app whose package name is stored under
     * the preference key "whatsapp". The Conversation class name is fixed.
     */
    public void WhatsApp() {

        // The check accepts a "+" anywhere in the text, while the jid below always drops the first
        // character.
        if (!mobileEditText.getText().toString().contains("+")) {
            Toast.makeText(getActivity(), "Mobile Number must have Country Code. eg +9199XXXXXXXX", Toast.LENGTH_LONG).show();
            mobileEditText.setError("Mobile Number must have Country Code. eg +9199XXXXXXXX");
            return;
        }

        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setComponent(new ComponentName(preferences.getString("whatsapp","com.whatsapp"), "com.whatsapp.Conversation"));
            i.putExtra("jid", PhoneNumberUtils.stripSeparators(mobileEditText.getText().toString().substring(1)) + "@s.whatsapp.net");
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "WhatsApp not installed or check app settings", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Puts the screen into read-only mode. It does not hide updateButton or reset editMode.
     */
    public void disableAllFields(){
        activeSwitch.setEnabled(false);
        idEditText.setEnabled(false);
        nameEditText.setEnabled(false);
        mobileEditText.setEnabled(false);
        guardianNameEditText.setEnabled(false);
        addressEditText.setEnabled(false);
        startDateEditText.setEnabled(false);
        specialisationEditText.setEnabled(false);
        qualificationEditText.setEnabled(false);
        staffTypeSpinner.setEnabled(false);
        salaryTypeSpinner.setEnabled(false);
        salaryEditText.setEnabled(false);

        // Disabling a RadioGroup does not disable its children, so each button is disabled on its
        // own.
        for(int i = 0; i < genderRadioGroup.getChildCount(); i++){
            (genderRadioGroup.getChildAt(i)).setEnabled(false);
        }
    }

    /**
     * Fills the widgets from the staff row for the given id, then shows the photo if one exists.
     * The query uses the parameter, while the photo path uses the staffId field; onCreateView
     * passes the field, so the two match there.
     */
    public void loadData(String staffId){
        StaffDetailsDbAdapter staffDetailsDbAdapter =
                new StaffDetailsDbAdapter(context);
        staffDetailsDbAdapter.open();
        Cursor staffCursor = staffDetailsDbAdapter.showStaffDetails(staffId);
        // Each row overwrites the widgets, so if several rows come back, the last one wins.
        while(staffCursor.moveToNext()){
            idEditText.setText(staffCursor.getString(staffCursor.getColumnIndex("staff_id")));
            nameEditText.setText(staffCursor.getString(staffCursor.getColumnIndex("staff_name")));
            guardianNameEditText.setText(staffCursor.getString(staffCursor.getColumnIndex("staff_guardian_name")));
            addressEditText.setText(staffCursor.getString(staffCursor.getColumnIndex("staff_address")));
            mobileEditText.setText(staffCursor.getString(staffCursor.getColumnIndex("staff_mobile")));
            salaryEditText.setText(staffCursor.getString(staffCursor.getColumnIndex("staff_salary")));
            batchAccess = staffCursor.getString(staffCursor.getColumnIndex("staff_access"));
            // staff_salary holds either an amount or the batch percentage string, depending on
            // salary type (see updateData), so this one column seeds both the amount field and
            // batchPercentage.
            batchPercentage = staffCursor.getString(staffCursor.getColumnIndex("staff_salary"));
            // startDate keeps the stored form that updateData writes back; only the displayed text
            // goes through formatDateApp.
            startDate = staffCursor.getString(staffCursor.getColumnIndex("staff_start_date"));
            startDateEditText.setText(MyFunctions.formatDateApp(startDate,getActivity()));
            specialisationEditText.setText(staffCursor.getString(staffCursor.getColumnIndex("staff_specialisation")));
            qualificationEditText.setText(staffCursor.getString(staffCursor.getColumnIndex("staff_qualification")));

            // Any stored gender other than "Male" or "Female" selects the third button. Because
            // the change listener is already attached, check() also updates the gender field.
            if(staffCursor.getString(staffCursor.getColumnIndex("staff_gender")).equals("Male")) {
                genderRadioGroup.check(R.id.radioButton);
            } else if(staffCursor.getString(staffCursor.getColumnIndex("staff_gender")).equals("Female")){
                genderRadioGroup.check(R.id.radioButton2);
            } else{
                genderRadioGroup.check(R.id.radioButton3);
            }

            List<String> staffTypeList = Arrays.asList(getResources().getStringArray(R.array.staff_type));
            // The stored text must match an entry of the string array exactly for the spinner to
            // land on it.
            staffTypeSpinner.setSelection(staffTypeList.indexOf(staffCursor.getString(staffCursor.getColumnIndex("staff_type"))));

            List<String> salaryTypeList = Arrays.asList(getResources().getStringArray(R.array.staff_salary_type));
            salaryTypeSpinner.setSelection(salaryTypeList.indexOf(staffCursor.getString(staffCursor.getColumnIndex("staff_salary_type"))));
            // Only the exact text "ACTIVE" turns the switch on; every other status leaves it off.
            if(staffCursor.getString(staffCursor.getColumnIndex("staff_status")).equals("ACTIVE")) {
                activeSwitch.setChecked(true);
            } else{
                activeSwitch.setChecked(false);
            }
        }
        staffCursor.close();
        staffDetailsDbAdapter.close();

        // The photo is optional; when the file is absent, the layout's default image stays.
        File file = new File(Environment.getExternalStorageDirectory() +
                "/TCMS/Staff Pics", this.staffId + ".jpg");
        Bitmap myBitmap = BitmapFactory.decodeFile(file.toString());
        if (file.exists()) {
            profileImage.setImageBitmap(myBitmap);
        }
    }

    /**
     * Passing this fragment routes the crop result to onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void takePicture() {
        CropImage.activity().start(getContext(), this);

    }

    /**
     * With READ_CONTACTS granted, this opens the phone picker directly. Otherwise, on API 23 and
     * later, it asks for the permission, and onRequestPermissionsResult opens the picker. Below
     * API 23 without the permission, nothing happens.
     */
    public void pickContact(){
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            Uri uriContact = Uri.parse("content://contacts");
            Intent intentPick = new Intent(Intent.ACTION_PICK, uriContact);
            // The phone-item MIME type makes the picker return a phone data row, whose NUMBER
            // column onActivityResult reads.
            intentPick.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intentPick, REQUEST_CODE_CONTACT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_CONTACT_2);
        }
    }


    /**
     * Handles only the codes this fragment requests through its own requestPermissions; codes 1
     * and 2 need a first result of PERMISSION_GRANTED before the crop starts.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] results) {
        switch (requestCode) {
            case requestCodeCameraAlt:
                if (results.length != 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    CropImage.activity().start(getContext(), this);
                }
                break;
            case requestCodeStorageAlt:
                if (results.length != 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    CropImage.activity().start(getContext(), this);
                }
                break;
            // Reopens the same phone picker that pickContact uses, with the same request code.
            case requestCodeContacts:
                Uri uriContact = Uri.parse("content://contacts");
                Intent intentPick = new Intent(Intent.ACTION_PICK, uriContact);
                intentPick.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intentPick, REQUEST_CODE_CONTACT);
                break;
        }
    }

    /**
     * Dispatches on request code. Crop results become a temp photo, contact results fill the
     * mobile field, and the batch screens return their strings. The blocks are independent ifs, so
     * exactly one matches any given code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The crop library's result is read before resultCode is checked, because the error branch
        // needs it too.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Log.d("picUri", resultUri.toString());
                try {
                    String photoLocation = Environment.getExternalStorageDirectory() +
                            "/TCMS";
                    // mkdir creates only one level, so TCMS is made before Staff Pics; an existing
                    // directory makes it return false without harm.
                    new File(photoLocation).mkdir();

                    photoLocation = Environment.getExternalStorageDirectory() +
                            "/TCMS/Staff Pics";
                    new File(photoLocation).mkdir();
                    // Setting the name here is what later tells updateData to rename Temp.jpg to
                    // <staffId>.jpg; the rename happens only on update.
                    tempFileName = "Temp.jpg";
                    tempFile = new File(photoLocation,tempFileName);
                    File actualFile = new File(resultUri.getPath());
                    FileChannel inChannel = new FileInputStream(actualFile).getChannel();
                    try {
                        FileChannel outChannel = new FileOutputStream(tempFile).getChannel();
                        try {
                            // Copies the whole cropped file, starting at position 0, into Temp.jpg,
                            // replacing any earlier temp crop.
                            outChannel.transferFrom(inChannel, 0, inChannel.size());
                        } finally {
                            outChannel.close();
                        }
                    } finally {
                        inChannel.close();
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                    tempFileName = "";
                    return;
                }

                try {
                    // Shrinks the temp file in place; any failure is swallowed, and the
                    // uncompressed copy is used.
                    new CompressFile(getActivity()).compressImageFile(tempFile.toString());

                }catch (Exception e){

                }

                Bitmap bitmap;
                try {
                    // Reloads the bitmap from the temp file, so the preview shows exactly what
                    // will be saved.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(tempFile));
                    profileImage.setImageBitmap(bitmap);
                    imageChanged = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }

        if (requestCode == REQUEST_CODE_CONTACT && resultCode == RESULT_OK) {
            Uri result_Uri = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER ,
                    ContactsContract.Contacts.DISPLAY_NAME };
            Cursor cursor = getActivity().getContentResolver().query(result_Uri, projection, null, null, null);

            // A null cursor leaves the mobile field unchanged.
            if (cursor == null) {
                return;
            }
            else
            {
                String num ="";
                try
                {
                    // When several rows come back, the number from the last row is kept.
                    while (cursor.moveToNext())
                    {
                        int contact_no_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        num = cursor.getString(contact_no_index);

                        int contact_name_index = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        cursor.getString(contact_name_index);
                    }

                }
                finally
                {
                    cursor.close();
                }

                // Strips parentheses, whitespace and hyphens. Example: "(+91) 98765-43210" becomes
                // "+919876543210", so the leading "+" needed by WhatsApp() survives.
                String mobileNumber = num.replaceAll("[()\\s-]", "");
                mobileEditText.setText(mobileNumber);
            }
        }
        if (requestCode == requestCodeBatchPercentageAlt && resultCode == RESULT_OK) {
            // Replaced only on RESULT_OK; cancelling the screen keeps the previous string.
            batchPercentage = data.getStringExtra("BATCH_PERCENTAGE");
        }
        if (requestCode == requestCodeBatchAccess && resultCode == RESULT_OK) {
            batchAccess = data.getStringExtra("BATCH_ACCESS");
        }
    }

    /**
     * Stores the context early for the DB adapters used by the dialog and updateData.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_staff_profile_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        context = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_staff_profile, container, false);

        // The host must supply arguments containing STAFF_ID; loadData and every save or delete
        // use that id.
        Bundle bundle = getArguments();
        staffId = bundle.getString("STAFF_ID");
        staffName = bundle.getString("STAFF_NAME");

        // The same preferences file supplies the "whatsapp" package name read by WhatsApp().
        preferences = getActivity().getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        activeSwitch = (Switch) view.findViewById(R.id.activeSwitch);
        idEditText = (EditText) view.findViewById(R.id.idEditText);
        idEditText.setText(staffId);
        nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        guardianNameEditText = (EditText) view.findViewById(R.id.guardianNameEditText);
        mobileEditText = (EditText) view.findViewById(R.id.mobileEditText);
        addressEditText = (EditText) view.findViewById(R.id.addressEditText);
        salaryEditText = (EditText) view.findViewById(R.id.salaryEditText);
        startDateEditText = (EditText) view.findViewById(R.id.startDateEditText);
        specialisationEditText = (EditText) view.findViewById(R.id.specialisationEditText);
        qualificationEditText = (EditText) view.findViewById(R.id.qualificationEditText);
        genderRadioGroup = (RadioGroup) view.findViewById(R.id.genderRadioGroup);
        staffTypeSpinner = (Spinner) view.findViewById(R.id.staffTypeSpinner);
        salaryTypeSpinner = (Spinner) view.findViewById(R.id.salaryTypeSP);
        // medicineImage and profileImage are bound to the same view id, so they are one widget.
        medicineImage = (CircleImageView) view.findViewById(R.id.medicineImageIMB);
        salaryAmountLayout = (TextInputLayout) view.findViewById(R.id.text_input_salaryAmount);
        accountAccessButton = (Button) view.findViewById(R.id.accountAccessBT);
        batchPercentageButton = (Button) view.findViewById(R.id.batchPercentageBT);
        // Hidden until the salary type listener selects position 2.
        batchPercentageButton.setVisibility(View.GONE);
        profileImage = (CircleImageView) view.findViewById(R.id.medicineImageIMB);

        updateButton = (Button) view.findViewById(R.id.updateBT);
        // Shown only by the Edit menu item.
        updateButton.setVisibility(View.GONE);

        // Positions 0 and 1 show the amount field. Position 2 hides it, clears the amount,
        // switches fixedSalary off and shows the percentage button. Any other position leaves both
        // hidden with fixedSalary on. The listener also fires for the selection loadData makes.
        salaryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                salaryAmountLayout.setVisibility(View.GONE);
                batchPercentageButton.setVisibility(View.GONE);
                fixedSalary = true;
                if (i == 0) {
                    salaryAmountLayout.setVisibility(View.VISIBLE);
                    salaryType = salaryTypeSpinner.getSelectedItem().toString();
                }
                if (i == 1) {
                    salaryAmountLayout.setVisibility(View.VISIBLE);
                    salaryType = salaryTypeSpinner.getSelectedItem().toString();
                }

                if (i == 2) {
                    // Clearing is consistent with loadData, which put the stored percentage string
                    // into this field for a percentage-type staff member.
                    salaryEditText.setText("");
                    fixedSalary = false;
                    batchPercentageButton.setVisibility(View.VISIBLE);
                    salaryType = salaryTypeSpinner.getSelectedItem().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside edit mode, tapping the photo only prompts the user to edit the profile.
                if(editMode){
                    int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // Requests both storage permissions through this fragment; takePicture runs
                        // only when write permission is already held.
                        requestPermissions(
                                getStoragePermissions(),
                                REQUEST_EXTERNAL_STORAGE
                        );

                    }else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{
                                        Manifest.permission.CAMERA},
                                requestCodeCamera);
                    } else {
                        takePicture();
                    }
                }else{
                    Toast.makeText(getActivity(), "Please Edit Profile", Toast.LENGTH_LONG).show();
                }
            }
        });

        batchPercentageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BatchPercentage.class);
                // Sends the current string so the batch screen can show the existing split; its
                // reply arrives in onActivityResult.
                intent.putExtra("BATCH_PERCENTAGE", batchPercentage);
                startActivityForResult(intent, requestCodeBatchPercentage);
            }
        });

        accountAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BatchAccess.class);
                // Same exchange for batch access, returned as the BATCH_ACCESS extra.
                intent.putExtra("BATCH_ACCESS", batchAccess);
                startActivityForResult(intent, requestCodeBatchAccess);
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateData();
            }
        });

        // Maps the checked button id to the stored text; any id other than the first two becomes
        // "Other".
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radioButton) {
                    gender = "Male";
                } else if (i == R.id.radioButton2) {
                    gender = "Female";
                } else {
                    gender = "Other";
                }
            }
        });

        calendar = Calendar.getInstance();
        calendar1 = Calendar.getInstance();
        calendar2 = Calendar.getInstance();

        // DatePicker months are 0-based. Month index 2 and day 5 in year Y give pickedMonth 3 and
        // startDate "Y-03-05", which is the form stored in staff_start_date.
        final DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                pickedYear = year;
                pickedMonth = month + 1;
                pickedDay = dayOfMonth;

                startDate = year + "-" + String.format(Locale.US, "%02d",pickedMonth) + "-" + String.format(Locale.US, "%02d",dayOfMonth);
                startDateEditText.setText(MyFunctions.formatDateApp(startDate,getActivity()));
                // Uses the raw 0-based month, as Calendar expects, so the next picker opens on
                // this date.
                calendar.set(pickedYear, month, pickedDay);
            }
        };

        startDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, seeded from calendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), startDateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // On ACTION_UP, a touch whose raw x falls within the right compound drawable's width from
        // the field's right edge opens the contact picker and consumes the event. The layout must
        // give this field a right drawable, because index 2 is dereferenced.
        mobileEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (mobileEditText.getWidth() - mobileEditText.getCompoundDrawables()[2].getBounds().width())) {
                        pickContact();
                        return true;
                    }
                }
                return false;
            }
        });
        // Load before disabling, so the stored values are in place when the fields lock.
        loadData(staffId);
        disableAllFields();
        return view;
    }

    /**
     * Handles the profile menu. Edit unlocks every input except the id field and shows the update
     * button; the other items act on the current mobile text or the staff id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){

            case R.id.action_edit_profile:
                editMode = true;
                activeSwitch.setEnabled(true);
                updateButton.setVisibility(View.VISIBLE);
                nameEditText.setEnabled(true);
                mobileEditText.setEnabled(true);
                guardianNameEditText.setEnabled(true);
                addressEditText.setEnabled(true);
                startDateEditText.setEnabled(true);
                specialisationEditText.setEnabled(true);
                qualificationEditText.setEnabled(true);
                salaryEditText.setEnabled(true);
                staffTypeSpinner.setEnabled(true);
                salaryTypeSpinner.setEnabled(true);

                for(int i = 0; i < genderRadioGroup.getChildCount(); i++){
                    (genderRadioGroup.getChildAt(i)).setEnabled(true);
                }
                return true;

            case R.id.action_id_card:
                // Constructing StaffIDCard is the whole action; the instance is not kept.
                new StaffIDCard(getActivity(), staffId);
                return true;

            case R.id.action_delete_profile:
                // The dialog is built fresh on each tap, and the delete cascade runs only on its
                // positive button.
                AskOption().show();
                return true;

            case R.id.action_message:
                // Opens the SMS composer for whatever text the mobile field holds, with an empty
                // body.
                String number = "" + mobileEditText.getText().toString();
                Uri uri = Uri.parse("smsto:" + number);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", "");
                startActivity(it);
                return true;

            case R.id.action_whats_app:
                WhatsApp();
                return true;

            case R.id.action_call:
                // ACTION_DIAL only fills the dialer and needs no call permission. Uri.encode
                // escapes characters such as "+" so the tel: URI stays valid.
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + Uri.encode(mobileEditText.getText().toString())));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chosen by the salary type listener. It decides whether the amount field is required and
     * whether updateData saves the amount or batchPercentage.
     */
    public boolean fixedSalary = true;

    /**
     * Validates the required fields in screen order, putting an error on the first empty one and
     * returning before any write. It then saves all fields to the staff row, promotes a pending
     * temp photo, and locks the screen again.
     */
    public void updateData() {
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

        if (addressEditText.getText().toString().equals("")) {
            addressEditText.setError(getResources().getString(R.string.staff_valid_address));
            addressEditText.requestFocus();
            return;
        }

        // An empty amount is accepted only for the percentage salary type.
        if(salaryEditText.getText().toString().equals("")){
            if(fixedSalary) {
                salaryEditText.setError(getResources().getString(R.string.staff_valid_monthly_salary));
                salaryEditText.requestFocus();
                return;
            }
        }

        // The check looks at the displayed text, but the saved value is the startDate field in
        // stored form.
        if(startDateEditText.getText().toString().equals("")){
            startDateEditText.setError(getResources().getString(R.string.staff_valid_start_date));
            startDateEditText.requestFocus();
            return;
        }

        if(specialisationEditText.getText().toString().equals("")){
            specialisationEditText.setError(getResources().getString(R.string.staff_valid_specialisation));
            specialisationEditText.requestFocus();
            return;
        }

        if(qualificationEditText.getText().toString().equals("")){
            qualificationEditText.setError(getResources().getString(R.string.staff_valid_qualification));
            qualificationEditText.requestFocus();
            return;
        }

        staffName = nameEditText.getText().toString();
        guardianName = guardianNameEditText.getText().toString();
        // The mobile number is optional; only surrounding whitespace and inner spaces are removed.
        mobile = mobileEditText.getText().toString().trim();
        mobile = mobile.replace(" ", "");
        address = addressEditText.getText().toString();
        specialisation = specialisationEditText.getText().toString();
        qualification = qualificationEditText.getText().toString();
        staffType = staffTypeSpinner.getSelectedItem().toString();
        salaryType = salaryTypeSpinner.getSelectedItem().toString();
        if(!fixedSalary){
            // For the percentage type, the batch percentage string is stored in the staff_salary
            // column that loadData reads back.
            monthlySalary = batchPercentage;
        }else {
            monthlySalary = salaryEditText.getText().toString();
        }

        StaffDetailsDbAdapter staffDetailsDbAdapter = new StaffDetailsDbAdapter(context);
        staffDetailsDbAdapter.open();
        GregorianCalendar.getInstance();

        ContentValues cv = new ContentValues();
        cv.put("staff_name", staffName);
        cv.put("staff_guardian_name", guardianName);
        cv.put("staff_mobile", mobile);
        cv.put("staff_gender", gender);
        cv.put("staff_address", address);
        cv.put("staff_type", staffType);
        // batchAccess is saved as it came from the row or from the BatchAccess screen, unchanged.
        cv.put("staff_access", batchAccess);
        cv.put("staff_salary_type", salaryType);
        cv.put("staff_salary", monthlySalary);
        cv.put("staff_start_date", startDate);
        cv.put("staff_specialisation", specialisation);
        cv.put("staff_qualification", qualification);

        // Stored as "ACTIVE" or "INACTIVE", the two values loadData distinguishes.
        if(activeSwitch.isChecked()) {
            cv.put("staff_status", "ACTIVE");
        } else{
            cv.put("staff_status", "INACTIVE");
        }

        staffDetailsDbAdapter.updateStaffDetails(staffId, cv);
        staffDetailsDbAdapter.close();

        // Non-empty only after a crop succeeded in onActivityResult.
        if((!tempFileName.equals(""))) {

            String destinationPhotoLocation =
                    Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics";
            String filePhotoName = staffId + ".jpg";
            File from2 = new File(destinationPhotoLocation, tempFileName);
            File to2 = new File(destinationPhotoLocation, filePhotoName);
            // Both files are in the same directory, so this is a rename rather than a copy; it
            // overwrites the photo path loadData and the delete dialog use.
            from2.renameTo(to2);

        }

        Toast.makeText(getActivity(),"Updated Successfully",Toast.LENGTH_LONG).show();
        // Locks the fields again. The update button stays visible, and editMode stays true.
        disableAllFields();
    }
}
