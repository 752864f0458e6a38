/*
 * Shows one student's saved profile as a read-only form and lets the user switch into an edit mode
 * to change and save it. In edit mode the user can also replace the profile photo and add or
 * remove image attachments. From the menu the user can print an ID card, delete the student, or
 * contact them by SMS, dialler or chat. onCreateView binds the views and starts LoadBatches, whose
 * background query fills batchNames and batchIds; only then does allBatches build the batch
 * spinner and call loadData, so the stored batch name can be matched to a spinner position.
 * Cropped pictures come back through onActivityResult, where profilePictureMode sends them either
 * to Temp.jpg, which updateData renames to the student id, or to a named file in the student's
 * attachment folder under TCMS/Students Pics.
 */
package com.mivitra.student_management;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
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
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.textfield.TextInputLayout;
import com.mivitra.PDF_Reports.StudentsIDCardNewPDF;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CompressFile;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.DocumentException;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Keeps nearly all of its state in public fields that listeners, dialogs and the AsyncTask read
 * and write, so a value set in one callback is what a later callback sees.
 */
public class StudentProfileFragment extends Fragment {

    public EditText studentIdEditText;
    public EditText nameEditText;
    public EditText guardianNameEditText;
    public EditText dobEditText;
    public EditText mobileEditText;
    public EditText mobile2EditText;
    public EditText rollNumberEditText;
    public EditText addressEditText;
    public EditText feesEditText;
    public EditText classEditText;
    public EditText schoolEditText;
    public Spinner batchSpinner;
    public Spinner feesTypeSpinner;

    public RadioGroup genderRadioGroup;

    /**
     * Each calendar remembers the last date chosen in its picker and is used to open that picker
     * on the same date next time; all three start at the current date.
     */
    public Calendar startDateCalendar;
    public Calendar endDateCalendar;
    public Calendar dobCalendar;
    public EditText startDateEditText;
    public EditText endDateEditText;

    public static final String DATEPICKER_TAG = "datepicker";

    public String studentId;
    public String rollNumber;
    public String studentName;
    public String guardianName;
    public String address;
    public String feesAmount;
    public String className;
    public String schoolCollege;

    /**
     * Has the same value as cameraPermissionRequestCode, but permission results and activity
     * results arrive through separate callbacks, so the two uses do not meet.
     */
    public final int requestCodeCamera = 1;
    /**
     * A contact picked with this code fills mobileEditText; REQUEST_CODE_CONTACT_2 fills
     * mobile2EditText.
     */
    public static final int REQUEST_CODE_CONTACT = 3;
    /**
     * Also serves as the permission request code in pickContact, where its result is handled by
     * onRequestPermissionsResult and not by onActivityResult.
     */
    public static final int REQUEST_CODE_CONTACT_2 = 4;
    public static final int REQUEST_EXTERNAL_STORAGE = 2;
    public TextView addAttachmentView;
    public final int requestCodeContactPermission = 4;
    public final int requestCodeGallery = 10;
    /**
     * Request code for StudentInstallments; its result returns the installment string and the
     * course total.
     */
    public final int requestCodeInstallments = 11;

    public SharedPreferences preferences;

    public LinearLayout attachmentLayout;
    /**
     * Overwritten with the spinner text every time feesTypeSpinner reports a selection; the
     * literal "Course Basis" must match the R.array.fees_type entry for the installment and
     * end-date behaviour to apply.
     */
    public String feesType = "Monthly";
    /**
     * Opaque string produced by StudentInstallments under "INSTALLMENT"; this class only passes it
     * back to that screen and stores it unchanged.
     */
    public String feesInstallments = "";

    /**
     * Kept in step with genderRadioGroup by its listener, including when loadData checks a button
     * in code.
     */
    public String gender= "Male";
    public String mobile;
    public String mobile2;
    public String field1;
    public String field2;
    public String field3;
    /**
     * Set by the batch spinner listener to the id matching the chosen name, and reset to "" when
     * the prompt entry at position 0 is chosen.
     */
    public String batchId = "";
    public String dob;

    public TextInputLayout endDateLayout;
    public String batchName;
    /**
     * Parallel lists filled by LoadBatches; once allBatches inserts the prompt at index 0 of
     * batchNames, spinner position p maps to batchIds index p - 1.
     */
    public List<String> batchNames= new ArrayList<>();
    public List<String> batchIds= new ArrayList<>();

    public Switch activeSwitch;
    public EditText field1EditText;
    public EditText field2EditText;
    public EditText field3EditText;

    public Context context;

    public boolean pictureChanged = false;
    public String startDate;
    public String endDate;

    public final int cameraPermissionRequestCode = 1;
    public final int storagePermissionRequestCode = 2;

    /**
     * "" means no new profile photo is pending; profilePicture and saveImage set it to "Temp.jpg",
     * and updateData renames that file to the student id.
     */
    public String tempFileName = "";

    /**
     * Points at the Temp.jpg copy being compressed and shown; it is only set by profilePicture or
     * saveImage, so branches that read it rely on one of those having run.
     */
    public File profilePictureFile;
    public CircleImageView profileImageView;

    /**
     * The start-date picker and the date-of-birth picker both write these fields, so choosing a
     * birth date overwrites the start-date parts held here.
     */
    public int startYear = 0;
    public int startMonth = 0;
    public int startDay = 0;
    public int endYear = 0;
    public int endMonth = 0;
    public int endDay = 0;

    /** Storage Permissions variables */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Becomes true only through the edit menu item; it gates adding and removing attachments and
     * changing the photo.
     */
    public boolean editMode = false;
    /**
     * Tells onActivityResult where a cropped image goes: true for the profile photo, false for an
     * attachment named by attachmentName.
     */
    public boolean profilePictureMode = true;
    /**
     * Filled from the attachment dialog before the cropper starts, and later used as the
     * attachment's file name with ".jpg" appended.
     */
    public String attachmentName = "";
    public Button updateButton;

    public StudentProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Handles every returning activity by request code; the branches are separate ifs, so each one
     * checks its own code and result on its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropper hands back a file URI, so its path can be opened directly as a File.
                File resultFile = new File(resultUri.getPath());

                // The mode was fixed before the cropper started, by the profile image click or by
                // the attachment dialog.
                if(profilePictureMode){
                    profilePicture(resultFile);
                }
                else{
                    attachmentsPicture(resultFile);
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
        // Compresses the photo already written to profilePictureFile, then decodes it again to
        // show it; a failed compression is ignored and the uncompressed file is shown instead.
        if (requestCode == requestCodeCamera && resultCode == Activity.RESULT_OK) {

                try {
                    CompressFile compressFile = new CompressFile(this.getActivity());
                    compressFile.compressImageFile(profilePictureFile.toString());
                } catch (Exception e) {

                }

                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(profilePictureFile));
                    profileImageView.setImageBitmap(bitmap);
                    pictureChanged = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // Handles a gallery result: the chosen image is decoded, written to Temp.jpg by saveImage,
        // compressed in place and then reloaded into the profile view.
        if (requestCode == 2 && null != data) {

            Uri selectedImage = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);

                // saveImage sets profilePictureFile and tempFileName, which the compression and
                // the reload below rely on.
                saveImage(bitmap);
                try {
                    CompressFile compressFile = new CompressFile(this.getActivity());
                    compressFile.compressImageFile(profilePictureFile.toString());
                } catch (Exception e) {
                }

                Bitmap bitmap1 = null;
                try {
                    bitmap1 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(profilePictureFile));
                    profileImageView.setImageBitmap(bitmap1);
                    pictureChanged = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reads the number from the picked phone row and writes it into the first mobile field.
        if (requestCode == REQUEST_CODE_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            String[] projection = {Phone.NUMBER, Phone.DISPLAY_NAME};

            Cursor cursor = getActivity().getContentResolver()
                    .query(contactUri, projection, null, null, null);
            if (cursor == null) {
                return;
            } else {
                String number = "";
                try {

                    // If the cursor holds several rows, the last one wins; with no rows the field
                    // is set to an empty string.
                    while (cursor.moveToNext()) {
                        number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    }

                } finally {
                    cursor.close();
                }

                // Removes parentheses, whitespace and hyphens, so "(012) 345-6789" becomes
                // "0123456789"; a leading "+" is kept.
                String number1 = number.replaceAll("[()\\s-]", "");
                mobileEditText.setText(number1);

            }
        }
        // Same flow as the first contact branch, except that the result goes into mobile2EditText.
        if (requestCode == REQUEST_CODE_CONTACT_2 && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            String[] projection = {Phone.NUMBER, Phone.DISPLAY_NAME};

            Cursor cursor = getActivity().getContentResolver()
                    .query(contactUri, projection, null, null, null);
            if (cursor == null) {
                return;
            } else {
                String number = "";
                try {

                    while (cursor.moveToNext()) {
                        number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    }

                } finally {
                    cursor.close();
                }

                String number1 = number.replaceAll("[()\\s-]", "");
                mobile2EditText.setText(number1);

            }
        }
        // Stores the returned installment plan and shows its total as the fee amount; the fee
        // field itself is not typeable in Course Basis mode.
        if(requestCode == requestCodeInstallments && resultCode == Activity.RESULT_OK){
            feesInstallments = data.getStringExtra("INSTALLMENT");
            feesEditText.setText(data.getStringExtra("TOTAL"));
        }
    }


    /**
     * Continues the flows that had to stop for a runtime permission, matched by request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch(requestCode){
            // Reached after pickContact asked for READ_CONTACTS; it opens the phone picker with
            // REQUEST_CODE_CONTACT, so the number lands in the first mobile field.
            case REQUEST_CODE_CONTACT_2:
                Uri contactData = Uri.parse("content://contacts");
                Intent intent = new Intent(Intent.ACTION_PICK, contactData);
                intent.setType(Phone.CONTENT_TYPE);
                startActivityForResult(intent, REQUEST_CODE_CONTACT);
                break;
            // When granted, the cropper opens just as takePicture would open it.
            case cameraPermissionRequestCode:
                if (grantResults.length <= 0) {
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CropImage.activity()
                            .start(getContext(), this);
                }
                break;
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length <= 0) {

                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CropImage.activity()
                            .start(getContext(), this);
                }
                break;
            default:
               break;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is what the database adapters in the delete dialog, loadData,
        // updateData and LoadBatches are built with.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_student_profile_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_profile:
                // Turns on edit mode and enables every input except studentIdEditText, which stays
                // read-only because it keys all database and file lookups.
                editMode= true;
                activeSwitch.setEnabled(true);
                updateButton.setVisibility(View.VISIBLE);
                nameEditText.setEnabled(true);
                rollNumberEditText.setEnabled(true);
                mobileEditText.setEnabled(true);
                mobile2EditText.setEnabled(true);
                guardianNameEditText.setEnabled(true);
                dobEditText.setEnabled(true);
                addressEditText.setEnabled(true);
                feesEditText.setEnabled(true);
                startDateEditText.setEnabled(true);
                endDateEditText.setEnabled(true);
                classEditText.setEnabled(true);
                schoolEditText.setEnabled(true);
                field1EditText.setEnabled(true);
                field2EditText.setEnabled(true);
                field3EditText.setEnabled(true);
                batchSpinner.setEnabled(true);
                feesTypeSpinner.setEnabled(true);
                // Disabling or enabling a ViewGroup does not pass down to its children, so each
                // radio button is switched on its own.
                for (int i = 0; i < genderRadioGroup.getChildCount(); i++) {
                    genderRadioGroup.getChildAt(i).setEnabled(true);
                }

                return true;
            case R.id.action_delete_profile:

                // AskOption only builds the dialog; it is shown here.
                AskOption().show();
                return true;
            case R.id.action_id_card:
                // The ID-card generator takes a list of ids; a one-element list prints the card
                // for this student only.
                ArrayList<String> studentList = new ArrayList<>();
                studentList.add(studentId);
                try {
                    StudentsIDCardNewPDF pdf = new StudentsIDCardNewPDF(getActivity());
                    File generateFile = pdf.createReport(studentList);
                    // The viewer opens only when the generated file exists; generator exceptions
                    // are logged and the menu action still counts as handled.
                    if (generateFile.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;

                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(
                                     getActivity(), "com.mivitra.tuitionclassmanagementsystem.provider", generateFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(generateFile);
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
                    return true;
            case R.id.action_message:
                // Opens the messaging app addressed to the first mobile number, with an empty
                // message body.
                Uri uri = Uri.parse("smsto:" + mobileEditText.getText().toString());
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "");
                startActivity(intent);
                return true;
            case R.id.action_call:
                // ACTION_DIAL only fills in the dialler, so no call permission is needed.
                Intent callintent = new Intent(Intent.ACTION_DIAL);
                callintent.setData(Uri.parse("tel:" + Uri.encode(mobileEditText.getText().toString())));
                callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callintent);
                return true;
            case R.id.action_whats_app:
                WhatsApp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the delete confirmation; a confirm removes the student's rows and files, while cancel
     * only closes the dialog.
     */
    private AlertDialog AskOption() {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity())
                // set message, title, and icon
                .setTitle("Delete")
                .setMessage("Do you want to Delete")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The student row goes first, then the attendance, performance, exam and
                        // fee rows for the same studentId; each adapter is opened and closed
                        // around its own delete.
                        StudentDetailsDbAdapter entry = new StudentDetailsDbAdapter(context);
                        entry.open();
                        entry.deleteData(studentId);
                        entry.close();

                        AttendanceRegisterDbAdapter entry1 = new AttendanceRegisterDbAdapter(context);
                        entry1.open();
                        entry1.deleteStudentData(studentId);
                        entry1.close();

                        PerformanceRegisterDbAdapter entry2 = new PerformanceRegisterDbAdapter(context);
                        entry2.open();
                        entry2.deleteStudentData(studentId);
                        entry2.close();

                        ExamRegisterDbAdapter entry3 = new ExamRegisterDbAdapter(context);
                        entry3.open();
                        entry3.deleteStudentData(studentId);
                        entry3.close();

                        FeesRegisterDbAdapter entry4 = new FeesRegisterDbAdapter(context);
                        entry4.open();
                        entry4.deleteStudentData(studentId);
                        entry4.close();

                        // The profile photo path follows the same "<studentId>.jpg" rule used by
                        // loadData and updateData.
                        File oldFile = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics",  studentId + ".jpg");

                            if (oldFile.exists()) {
                                oldFile.delete();
                            }
                        // The attachment folder is named after the text of studentIdEditText, the
                        // same name used by attachmentsPicture and LoadAttachments.
                        File oldFile1 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics/Attachments/" + studentIdEditText.getText().toString());

                        if (oldFile1.exists()) {
                            // A directory can only be deleted once it is empty
                            File[] attachmentFiles = oldFile1.listFiles();
                            if (attachmentFiles != null) {
                                for (File attachmentFile : attachmentFiles) {
                                    attachmentFile.delete();
                                }
                            }
                            oldFile1.delete();
                        }
                        // Finishes the host activity with RESULT_OK and its own intent, so the
                        // screen that opened it can tell that something changed.
                        Intent i = getActivity().getIntent();
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();


        return myQuittingDialogBox;

    }

    /**
     * Binds every view, wires the listeners, locks the form and starts the batch load that leads
     * to loadData; the layout is returned before the data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.context = inflater.getContext();
        View view= inflater.inflate(R.layout.fragment_student_profile, container, false);

        Bundle bundle = this.getArguments();
        // The arguments must hold "STUDENT_ID"; without a bundle this line throws, and the id keys
        // every database and file lookup that follows.
        studentId = bundle.getString("STUDENT_ID");
        studentName = bundle.getString("STUDENT_NAME");


        //SHARED PREFERENCE
        preferences = getActivity().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        attachmentLayout  = (LinearLayout) view.findViewById(R.id.attachmentLayout);

        activeSwitch  = (Switch) view.findViewById(R.id.activeSwitch);
        studentIdEditText = (EditText) view.findViewById(R.id.idEditText);
        studentIdEditText.setText(studentId);
        rollNumberEditText = (EditText) view.findViewById(R.id.rollNumberEditText);
        nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        guardianNameEditText = (EditText) view.findViewById(R.id.guardianNameEditText);
        mobileEditText  = (EditText) view.findViewById(R.id.mobileEditText);
        mobile2EditText  = (EditText) view.findViewById(R.id.mobile2EditText);
        dobEditText   = (EditText) view.findViewById(R.id.DOBEditText);
        addressEditText  = (EditText) view.findViewById(R.id.addressEditText);
        feesEditText   = (EditText) view.findViewById(R.id.feesEditText);
        startDateEditText = (EditText) view.findViewById(R.id.startDateEditText);
        endDateEditText = (EditText) view.findViewById(R.id.endDateEditText);
        classEditText  = (EditText) view.findViewById(R.id.classEditText);
        schoolEditText  = (EditText) view.findViewById(R.id.schoolEditText);
        field1EditText  = (EditText) view.findViewById(R.id.field1EditText);
        field2EditText  = (EditText) view.findViewById(R.id.field2EditText);
        field3EditText  = (EditText) view.findViewById(R.id.field3EditText);
        addAttachmentView  = (TextView) view.findViewById(R.id.addAtachmentTV);

        genderRadioGroup= (RadioGroup) view.findViewById(R.id.genderRadioGroup);

        batchSpinner = (Spinner) view.findViewById(R.id.batchNameSpinner);
        feesTypeSpinner = (Spinner) view.findViewById(R.id.feesTypeSP);
        endDateLayout  = (TextInputLayout) view.findViewById(R.id.endDate_input_layout);
        profileImageView = (CircleImageView) view.findViewById(R.id.medicineImageIMB);

        updateButton = (Button) view.findViewById(R.id.updateBT);
        // The update button stays hidden until the edit menu item reveals it.
        updateButton.setVisibility(View.GONE);

        // In Course Basis mode the fee is entered through StudentInstallments, which gets the
        // current plan and start date; in other modes a click does nothing extra and the field is
        // typed into.
        feesEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(feesTypeSpinner.getSelectedItem().toString().equals("Course Basis")){
                    Intent intent = new Intent(getActivity(), StudentInstallments.class);
                    intent.putExtra("INSTALLMENTS", feesInstallments);
                    intent.putExtra("START_DATE", startDate);
                    startActivityForResult(intent, requestCodeInstallments);
                }
            }
        });


        // Fires when the adapter first settles and again after loadData selects the stored type,
        // so feesType and the end-date visibility always follow the spinner.
        feesTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Focus is restored first, so switching away from Course Basis makes the fee field
                // typeable again.
                feesEditText.setFocusable(true);
                feesEditText.setFocusableInTouchMode(true);

                if(feesTypeSpinner.getSelectedItem().toString().equals("Course Basis")){
                    // The amount is cleared only when no installment plan exists, so a total
                    // computed from stored installments stays in place.
                    if(feesInstallments.equals("")){
                        feesEditText.setText("");
                    }

                    // With focus off, a tap reaches the click listener and opens the installment
                    // screen instead of the keyboard.
                    feesEditText.setFocusable(false);
                    endDateLayout.setVisibility(View.VISIBLE);
                    feesType = feesTypeSpinner.getSelectedItem().toString();

                }
                else {
                    endDateLayout.setVisibility(View.GONE);
                    feesType = feesTypeSpinner.getSelectedItem().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Attachments can only be added in edit mode; otherwise a hint is shown.
        addAttachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editMode){
                    Attachments();
                }
                else{
                    Toast.makeText(getActivity(), "Please Edit Profile", Toast.LENGTH_LONG).show();
                }
            }
        });

        // In edit mode this starts a photo change after checking the storage permission; outside
        // edit mode it opens the saved photo full size, if one exists.
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editMode){
                    // Set before the cropper starts, so onActivityResult saves the result as
                    // the profile photo.
                    profilePictureMode = true;
                    int writePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (writePermission != PackageManager.PERMISSION_GRANTED) {
                        // We don't have permission so prompt the user
                        requestPermissions(
                                getStoragePermissions(),
                                REQUEST_EXTERNAL_STORAGE
                        );
                    } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, cameraPermissionRequestCode);
                    } else {
                        takePicture();
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Please Edit Profile", Toast.LENGTH_LONG).show();
                    // The hint is shown, and then the saved "<studentId>.jpg" is opened if the
                    // file exists.
                    File file = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics",  studentId + ".jpg");
                    if (!file.exists()) {
                        return;
                    }

                    showImage(file.toString());
                }

            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateData();
            }
        });


        // radioButton maps to "Male" and radioButton2 to "Female"; any other checked id, including
        // radioButton3, maps to "Other".
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.radioButton) {
                    gender = "Male";

                } else if (checkedId == R.id.radioButton2) {
                    gender = "Female";

                } else {
                    gender = "Other";

                }
            }
        });

        // Starting at the current date means each picker first opens on the current date until
        // something is chosen.
        startDateCalendar = Calendar.getInstance();
        endDateCalendar = Calendar.getInstance();
        dobCalendar = Calendar.getInstance();

        startDateEditText.setOnClickListener(new View.OnClickListener() {

            // When DatePickerDialog is clicked give option to select date.
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added for the stored text:
                        // month index 2 and day 5 give "Y-03-05" for year Y, in the yyyy-MM-dd
                        // form saved to the database.
                        startYear = year;
                        startMonth = month + 1;
                        startDay = dayOfMonth;
                        startDate = year+"-"+String.format(Locale.US, "%02d",(startMonth))+"-"+String.format(Locale.US, "%02d",dayOfMonth);

                        // The raw yyyy-MM-dd string stays in startDate for saving, while the field
                        // shows MyFunctions.formatDateApp's display form.
                        startDateEditText.setText(MyFunctions.formatDateApp(startDate, getActivity()));
                        // The calendar takes the zero-based month again, so the next dialog
                        // reopens on the same day.
                        startDateCalendar.set(startYear, month, dayOfMonth);
                    }
                }, startDateCalendar.get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH), startDateCalendar.get(Calendar.DAY_OF_MONTH));


                dialog.show();


            }
        });

        endDateEditText.setOnClickListener(new View.OnClickListener() {

            // When DatePickerDialog is clicked give option to select date.
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        endYear = year;
                        endMonth = month + 1;
                        endDay = dayOfMonth;
                        // Built the same way as startDate, for example month index 11 and day 1
                        // give "Y-12-01"; it is only required when the fee type is Course Basis.
                        endDate = year+"-"+String.format(Locale.US, "%02d",(endMonth))+"-"+String.format(Locale.US, "%02d",dayOfMonth);

                        endDateEditText.setText(MyFunctions.formatDateApp(endDate, getActivity()));
                        endDateCalendar.set(endYear, month, endDay);

                    }
                }, endDateCalendar.get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH), endDateCalendar.get(Calendar.DAY_OF_MONTH));


                dialog.show();


            }
        });
        dobEditText.setOnClickListener(new View.OnClickListener() {

            // When DatePickerDialog is clicked give option to select date.
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Writes the shared start fields and then dob, so the birth date is stored
                        // as yyyy-MM-dd as well.
                        startYear = year;
                        startMonth = month + 1;
                        startDay = dayOfMonth;
                        dob = year+"-"+String.format(Locale.US, "%02d",(startMonth))+"-"+String.format(Locale.US, "%02d",dayOfMonth);

                        dobEditText.setText(MyFunctions.formatDateApp(dob, getActivity()));
                        dobCalendar.set(startYear, month, startDay);
                    }
                }, dobCalendar.get(Calendar.YEAR), dobCalendar.get(Calendar.MONTH), dobCalendar.get(Calendar.DAY_OF_MONTH));
                // Open the picker on the year view
                try {
                    // Clicks the header touchable that opens the year list, so a birth year can be
                    // reached quickly; its index differs between Lollipop and Marshmallow-or-later
                    // pickers, and any failure is ignored so the dialog still opens normally.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        dialog.getDatePicker().getTouchables().get(1).performClick();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        dialog.getDatePicker().getTouchables().get(0).performClick();
                    }
                }
                catch (Exception e){

                }

                dialog.show();
            }
        });

        // Lets a tap on the field's trailing icon pick a contact, while a tap elsewhere is passed
        // on for normal editing.
        mobileEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch on the right drawable picks a contact
                    if (event.getX() >= (mobileEditText.getWidth() - mobileEditText.getCompoundDrawables()[2].getBounds().width())) {
                        pickContact();
                        return true;
                    }
                }
                return false;
            }
        });
        mobile2EditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch on the right drawable picks a contact
                    if (event.getX() >= (mobile2EditText.getWidth() - mobile2EditText.getCompoundDrawables()[2].getBounds().width())) {

                        // For the second number the picker is opened directly with
                        // REQUEST_CODE_CONTACT_2, without the permission check used by
                        // pickContact.
                        Uri uri = Uri.parse("content://contacts");
                        Intent intent = new Intent(Intent.ACTION_PICK, uri);
                        intent.setType(Phone.CONTENT_TYPE);
                        startActivityForResult(intent, REQUEST_CODE_CONTACT_2);

                        return true;
                    }
                }
                return false;
            }
        });

        // The form starts read-only; only the edit menu item unlocks it.
        disableAllFields();

        // The batch query runs off the main thread; its completion calls allBatches, which then
        // loads the student, so loadData always runs after the batch lists are filled.
        LoadBatches loadBatches = new LoadBatches();
        loadBatches.execute();

        return view;
    }

    /**
     * Prepends the prompt, attaches the adapter, maps selections to ids, and only then loads the
     * student so the stored batch name can be found in batchNames.
     */
    private void allBatches() {
        batchNames.add(0, getResources().getString(R.string.student_batch_name));
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, batchNames);
        arrayAdapter.setDropDownViewResource(R.layout.drpdown_item);
        batchSpinner.setAdapter(arrayAdapter);

        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                batchName = "";
                batchId = "";
                // Position 0 is the prompt and leaves both values empty; position 3, for example,
                // yields batchNames[3] and batchIds[2] because of the one-slot offset.
                if(position > 0) {
                    try {
                        batchName = batchNames.get(position);
                        batchId = batchIds.get(position-1);
                    }
                    catch (Exception e){

                   }
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Must come after the adapter is set, because loadData selects the stored batch by its
        // index in batchNames.
        loadData(studentId);
    }

    /**
     * Locks every input; studentIdEditText is included here, while the edit action leaves it
     * locked.
     */
    public void disableAllFields(){
        activeSwitch.setEnabled(false);
        studentIdEditText.setEnabled(false);
        nameEditText.setEnabled(false);
        rollNumberEditText.setEnabled(false);
        dobEditText.setEnabled(false);
        mobileEditText.setEnabled(false);
        mobile2EditText.setEnabled(false);
        guardianNameEditText.setEnabled(false);
        addressEditText.setEnabled(false);
        feesEditText.setEnabled(false);
        startDateEditText.setEnabled(false);
        endDateEditText.setEnabled(false);
        classEditText.setEnabled(false);
        schoolEditText.setEnabled(false);
        field1EditText.setEnabled(false);
        field2EditText.setEnabled(false);
        field3EditText.setEnabled(false);
        batchSpinner.setEnabled(false);
        feesTypeSpinner.setEnabled(false);
        for (int i = 0; i < genderRadioGroup.getChildCount(); i++) {
            genderRadioGroup.getChildAt(i).setEnabled(false);
        }
    }

    public static String[] getStoragePermissions() {
        return PERMISSIONS_STORAGE;
    }

    /**
     * Fills the form from the student's row, then shows the photo and lists the attachments; every
     * column must exist in the cursor, or getColumnIndex returns -1 and the read fails.
     */
    public void loadData(String id){
        StudentDetailsDbAdapter cursorAdapter = new StudentDetailsDbAdapter(context);
        cursorAdapter.open();
        Cursor myCursor = cursorAdapter.showStudentDetails(id);
        while (myCursor.moveToNext()) {
            // The id field is reloaded from the database, and the attachment folder paths are
            // built from this text.
            studentIdEditText.setText(myCursor.getString(myCursor.getColumnIndex("student_id")));
            rollNumberEditText.setText(myCursor.getString(myCursor.getColumnIndex("student_roll_number")));
            nameEditText.setText(myCursor.getString(myCursor.getColumnIndex("student_name")));
            guardianNameEditText.setText(myCursor.getString(myCursor.getColumnIndex("student_guardian_name")));
            // dob, the installments and both dates are kept raw, so updateData writes them back
            // unchanged unless a picker replaces them.
            dob = myCursor.getString(myCursor.getColumnIndex("student_dob"));
            dobEditText.setText(MyFunctions.formatDateApp(dob, getActivity()));
            addressEditText.setText(myCursor.getString(myCursor.getColumnIndex("student_address")));
            mobileEditText.setText(myCursor.getString(myCursor.getColumnIndex("student_mobile")));
            mobile2EditText.setText(myCursor.getString(myCursor.getColumnIndex("student_mobile_2")));
            feesEditText.setText(myCursor.getString(myCursor.getColumnIndex("student_fees")));
            feesInstallments = myCursor.getString(myCursor.getColumnIndex("student_fees_installments"));
            startDate = myCursor.getString(myCursor.getColumnIndex("student_start_date"));
            endDate = myCursor.getString(myCursor.getColumnIndex("student_end_date"));



            startDateEditText.setText(MyFunctions.formatDateApp(startDate, getActivity()));
            endDateEditText.setText(MyFunctions.formatDateApp(endDate, getActivity()));


            classEditText.setText(myCursor.getString(myCursor.getColumnIndex("student_class_subject")));
            schoolEditText.setText(myCursor.getString(myCursor.getColumnIndex("student_school_college")));
            field1EditText.setText(myCursor.getString(myCursor.getColumnIndex("student_field1")));
            field2EditText.setText(myCursor.getString(myCursor.getColumnIndex("student_field2")));
            field3EditText.setText(myCursor.getString(myCursor.getColumnIndex("student_field3")));
            batchId = myCursor.getString(myCursor.getColumnIndex("student_batch_id"));

            // Checking a button fires the gender listener, so the gender field matches the stored
            // value; anything other than "Male" or "Female" selects radioButton3 and becomes
            // "Other".
            if (myCursor.getString(myCursor.getColumnIndex("student_gender")).equals("Male")) {

                genderRadioGroup.check(R.id.radioButton);

            } else if (myCursor.getString(myCursor.getColumnIndex("student_gender")).equals("Female")) {
                genderRadioGroup.check(R.id.radioButton2);
            }
            else{
                genderRadioGroup.check(R.id.radioButton3);
            }

            // indexOf gives -1 when the stored batch name is not among the active batches that
            // LoadBatches fetched.
            int spinnerPosition = batchNames.indexOf(myCursor.getString(myCursor.getColumnIndex("student_batch_name")));
            batchSpinner.setSelection(spinnerPosition);

            // The position comes from R.array.fees_type, and selecting it triggers the fee-type
            // listener, which sets feesType and the end-date visibility.
            List<String> feesTypeArr = Arrays.asList(getResources()
                    .getStringArray(R.array.fees_type));
            spinnerPosition = feesTypeArr.indexOf(myCursor.getString(myCursor.getColumnIndex("student_fees_type")));
            feesTypeSpinner.setSelection(spinnerPosition);



            // Only the exact text "ACTIVE" turns the switch on; every other status leaves it off.
            if (myCursor.getString(myCursor.getColumnIndex("student_status")).equals("ACTIVE")) {
                activeSwitch.setChecked(true);
            } else {
                activeSwitch.setChecked(false);
            }


        }
        myCursor.close();
        cursorAdapter.close();
        // The photo is decoded first, but it is applied only when the file exists, so a student
        // without a photo keeps the layout's default image.
        File file = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics",  studentId + ".jpg");
        Bitmap niceBitmap = BitmapFactory.decodeFile(file.toString());
        if (file.exists()) {
            profileImageView.setImageBitmap(niceBitmap);
        }
        // The attachment rows are rebuilt on every load from the folder's current contents.
        LoadAttachments();
    }

    /**
     * Checks the required fields in order and stops at the first empty one, setting an error or a
     * toast; it then writes the row, moves any pending photo into place and locks the form again.
     */
    public void updateData() {
        if (nameEditText.getText().toString().equals("")) {
            nameEditText.setError(getResources().getString(R.string.valid_name));
            nameEditText.requestFocus();
            return;
        }
        if (guardianNameEditText.getText().toString().equals("")) {
            guardianNameEditText.setError(getResources().getString(R.string.valid_guardian_name));
            guardianNameEditText.requestFocus();
            return;
        }
        if (addressEditText.getText().toString().equals("")) {
            addressEditText.setError(getResources().getString(R.string.valid_address));
            addressEditText.requestFocus();
            return;
        }
        // Position 0 is the prompt that allBatches inserted, so it means no batch was chosen.
        if (batchSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.valid_batch), Toast.LENGTH_SHORT).show();
            return;
        }

        if (feesEditText.getText().toString().equals("")) {
            feesEditText.setError(getResources().getString(R.string.valid_monthly_fee));
            feesEditText.requestFocus();
            return;
        }
        if (startDateEditText.getText().toString().equals("")) {
            startDateEditText.setError(getResources().getString(R.string.valid_start_date));
            startDateEditText.requestFocus();
            return;
        }
        // The end date is required only when the fee type is Course Basis.
        if (endDateEditText.getText().toString().equals("") && feesType.equals("Course Basis")) {
            endDateEditText.setError(getResources().getString(R.string.valid_end_date));
            endDateEditText.requestFocus();
            return;
        }
        if (classEditText.getText().toString().equals("")) {
            classEditText.setError(getResources().getString(R.string.valid_class));
            classEditText.requestFocus();
            return;
        }
        if (schoolEditText.getText().toString().equals("")) {
            schoolEditText.setError(getResources().getString(R.string.valid_school));
            schoolEditText.requestFocus();
            return;
        }

        studentName = nameEditText.getText().toString();
        guardianName = guardianNameEditText.getText().toString();
        rollNumber = rollNumberEditText.getText().toString();
        // Trims the number and removes inner spaces, so " 98 76 " is saved as "9876".
        mobile = mobileEditText.getText().toString().trim();
        mobile = mobile.replace(" ","");
        mobile2 = mobile2EditText.getText().toString().trim();
        mobile2 = mobile2.replace(" ","");
        address = addressEditText.getText().toString();
        feesAmount = feesEditText.getText().toString();
        className   = classEditText.getText().toString();
        schoolCollege = schoolEditText.getText().toString();
        field1 = field1EditText.getText().toString();
        field2 = field2EditText.getText().toString();
        field3 = field3EditText.getText().toString();

        batchName = batchSpinner.getSelectedItem().toString();

        StudentDetailsDbAdapter cursorAdapter = new StudentDetailsDbAdapter(context);
        cursorAdapter.open();


        Calendar cal = GregorianCalendar.getInstance();

        ContentValues cv = new ContentValues();
        cv.put("student_name", studentName);
        cv.put("student_roll_number", rollNumber);
        cv.put("student_guardian_name", guardianName);
        cv.put("student_dob", dob);
        cv.put("student_mobile", mobile);
        cv.put("student_mobile_2", mobile2);
        cv.put("student_gender", gender);
        cv.put("student_address", address);
        // batchId comes from the spinner listener, and the name from the spinner's displayed text.
        cv.put("student_batch_id", batchId);
        cv.put("student_batch_name", batchName);
        cv.put("student_fees_type", feesType);
        cv.put("student_fees", feesAmount);
        cv.put("student_fees_installments", feesInstallments);
        // The stored dates come from the raw fields set by loadData or the pickers, not from the
        // formatted text in the fields.
        cv.put("student_start_date", startDate);
        cv.put("student_end_date", endDate);
        cv.put("student_class_subject", className);
        cv.put("student_school_college", schoolCollege);
        cv.put("student_field1", field1);
        cv.put("student_field2", field2);
        cv.put("student_field3", field3);

        if(activeSwitch.isChecked()){
            cv.put("student_status", "ACTIVE");
        }
        else{
            cv.put("student_status", "INACTIVE");
        }
            // The row is updated by the studentId from the arguments, not by the text shown in the
            // id field.
            cursorAdapter.updateStudentDetails(studentId, cv);
            cursorAdapter.close();

            // A pending Temp.jpg is renamed to "<studentId>.jpg", which is the path loadData, the
            // delete dialog and the photo viewer read from.
            if (!tempFileName.equals("")) {
                String newFileName = studentId + ".jpg";
                File sdCard = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
                File from = new File(sdCard, tempFileName);
                File to = new File(sdCard, newFileName);
                from.renameTo(to);
            }

        Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_LONG).show();

        // The form is locked again after a save.
        disableAllFields();

    }

    /**
     * Opens the image cropper and registers the fragment, so the result arrives in this fragment's
     * onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void takePicture() {
        CropImage.activity()
                .start(getContext(), this);
    }

    /**
     * With READ_CONTACTS granted it opens the phone picker; otherwise, from Android M, it requests
     * the permission, and onRequestPermissionsResult opens the picker under case
     * REQUEST_CODE_CONTACT_2.
     */
    public void pickContact() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            Uri contactData = Uri.parse("content://contacts");
            Intent intent = new Intent(Intent.ACTION_PICK, contactData);
            intent.setType(Phone.CONTENT_TYPE);
            startActivityForResult(intent, REQUEST_CODE_CONTACT);
        } else {

            // Below Android M, permissions are granted at install time, so there is no runtime
            // request to make here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_CONTACT_2);
            }
        }
    }

    /**
     * Copies the cropped image to Temp.jpg, compresses it in place and shows it, without touching
     * the saved photo until updateData renames it.
     */
    public void profilePicture(File resultFile) {
        try {
            // File.mkdir creates only one level, so each parent directory is created in turn;
            // existing directories are left as they are.
            File sdcard = new File(Environment.getExternalStorageDirectory() + "/TCMS");
            sdcard.mkdir();
            File sdCard = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
            sdCard.mkdir();
            tempFileName = "Temp.jpg";
            profilePictureFile = new File(sdCard, tempFileName);
            // Copies the whole source through file channels, starting at position zero and
            // covering src.size() bytes.
            FileChannel src = new FileInputStream(resultFile).getChannel();
            FileChannel dst = new FileOutputStream(profilePictureFile).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // A failed compression is ignored, and the uncompressed copy is shown instead.
        try {
            CompressFile compressFile = new CompressFile(this.getActivity());
            compressFile.compressImageFile(profilePictureFile.toString());
        } catch (Exception e) {

        }


        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(profilePictureFile));
            profileImageView.setImageBitmap(bitmap);
            pictureChanged = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a bitmap to Temp.jpg as JPEG at quality 90 and returns the absolute path, or "" when
     * writing fails.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File sdcard = new File(Environment.getExternalStorageDirectory() + "/TCMS");
        sdcard.mkdir();
        File sdCard = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
        sdCard.mkdir();
        tempFileName = "Temp.jpg";
        profilePictureFile = new File(sdCard, tempFileName);
        try {
            profilePictureFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(profilePictureFile);
            fo.write(bytes.toByteArray());
            // Asks the media scanner to index the new file as image/jpeg so gallery apps can see
            // it.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{profilePictureFile.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::--->" + profilePictureFile.getAbsolutePath());

            return profilePictureFile.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the user for an attachment name and then starts the cropper in attachment mode; an
     * empty name only shows a toast.
     */
    public void Attachments() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(alert.getContext());

        alert.setMessage("Enter Attachment Name");
        alert.setTitle("Attachment");
        // The shared filter drops typed symbol characters, since the name becomes part of a file
        // name.
        input.setFilters(new InputFilter[]{filter});
        input.setHint("DL, Adhaar, Any Certificate Name");
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(input.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "Please Enter File Name Properly", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    // The name is stored before the cropper opens, because attachmentsPicture
                    // reads it only when the crop result returns.
                    attachmentName = input.getText().toString();
                    // Set before the cropper starts, so onActivityResult sends the result to
                    // attachmentsPicture.
                    profilePictureMode =false;
                    int writePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (writePermission != PackageManager.PERMISSION_GRANTED) {
                        // We don't have permission so prompt the user
                        requestPermissions(
                                getStoragePermissions(),
                                REQUEST_EXTERNAL_STORAGE
                        );
                    } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, cameraPermissionRequestCode);
                    } else {
                        takePicture();
                    }


                }
                // Hides the keyboard that was opened for the name input once the dialog closes.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Copies the cropped image into the student's attachment folder under the chosen name,
     * compresses it and rebuilds the list.
     */
    public void attachmentsPicture(File resultFile) {
        try {
            try {
                File sdcard = new File(Environment.getExternalStorageDirectory() + "/TCMS");
                sdcard.mkdir();
                File sdCard = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
                sdCard.mkdir();
                File sdCard2 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics/Attachments");
                sdCard2.mkdir();
                // One folder per student, named by the id field's text and created level by level
                // like the photo directory.
                File sdCard3 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics/Attachments/" + studentIdEditText.getText().toString());
                sdCard3.mkdir();


                // A name that is already in use overwrites the existing attachment, since
                // FileOutputStream truncates the file.
                File profilePictureFile22 = new File(sdCard3, attachmentName + ".jpg");
                FileChannel src = new FileInputStream(resultFile).getChannel();
                FileChannel dst = new FileOutputStream(profilePictureFile22).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                CompressFile compressFile = new CompressFile(this.getActivity());
                compressFile.compressImageFile(profilePictureFile22.toString());

            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Runs even after a failed copy, so the list always matches what is on disk.
            LoadAttachments();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects input whose whole inserted text appears in the symbol list: typing "#" is dropped,
     * typing "a" is kept, and pasting "ab" is kept because "ab" is not a substring.
     */
    public static InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Returning "" throws away the inserted text, while null accepts it unchanged.
            if (source != null && "~#^|$%*!@/()-'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪:-);-):-D:-(:'(:O".contains(("" + source)))
                return "";
            return null;
        }
    };

    /**
     * Rebuilds one row per file in the student's attachment folder; removing every view first
     * keeps repeated calls from adding duplicate rows.
     */
    public void LoadAttachments( ) {
        attachmentLayout.removeAllViews();
        File folder = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics/Attachments/" + studentIdEditText.getText().toString());

        if (folder.exists()) {
            File[] listFile = folder.listFiles();
            for(File file  : listFile) {

                 final LinearLayout attachmentCustom = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.custom_attachments, null);
                TextView attachmentNameTV = (TextView) attachmentCustom.findViewById(R.id.attachmentNameTV);
                TextView removeTV = (TextView) attachmentCustom.findViewById(R.id.removeTV);
                // The hidden path text carries each row's file path to its listeners, which read
                // it back when clicked.
                final TextView filePathTV = (TextView) attachmentCustom.findViewById(R.id.filePathTV);
                ImageView imageView = (ImageView) attachmentCustom.findViewById(R.id.attachmentIMG);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(filePathTV.getText().toString());
                    }
                });


                filePathTV.setText(file.getPath().toString());


                attachmentNameTV.setText(file.getName());
                removeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), "Long Press To Remove",Toast.LENGTH_SHORT).show();
                    }
                });

                // In edit mode a long press deletes the file and removes its row at once, without
                // reloading the folder.
                removeTV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(editMode) {
                            File deleteFile = new File(filePathTV.getText().toString());
                            if (deleteFile.exists()) {
                                deleteFile.delete();
                            }

                            attachmentLayout.removeView(attachmentCustom);
                        }
                        else {
                            Toast.makeText(getActivity(), "Please Edit Profile", Toast.LENGTH_LONG).show();
                        }

                        return false;
                    }
                });
                attachmentCustom.invalidate();
                attachmentLayout.addView(attachmentCustom);
                try {
                    // Each thumbnail decodes the full image, and a failed decode is only logged,
                    // so the row stays with an empty image.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(file));
                    imageView.setImageBitmap(bitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        attachmentLayout.invalidate();
        attachmentLayout.requestLayout();
    }

    /**
     * Shows an image in a zoomable dialog with a share button.
     */
    public void showImage(String imagePath ) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_image_dialog, null);

        Button shareBT       = (Button) dialogView.findViewById(R.id.shareImageBT);
        PhotoView photoView  = (PhotoView) dialogView.findViewById(R.id.imageView);
        Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
        photoView.setImageBitmap(myBitmap);


        shareBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Sharing goes through the same FileProvider authority as the ID card, so the
                // receiving app gets a content URI.
                final File tmpFile = new File(imagePath);
                Uri fileUri = FileProvider.getUriForFile(
                        getActivity(), "com.mivitra.tuitionclassmanagementsystem.provider", tmpFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, "");
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
        dialogBuilder.setView(dialogView);

        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * Requires a "+" country prefix and opens a chat for the first mobile number in the messaging
     * app's conversation screen.
     */
    public void WhatsApp(){

        if(!mobileEditText.getText().toString().contains("+")){
            Toast.makeText(getActivity(), "Mobile Number must have Country Code. eg +9199XXXXXXXX", Toast.LENGTH_LONG).show();
            mobileEditText.setError("Mobile Number must have Country Code. eg +9199XXXXXXXX");
        }
        else {

            try {
                String phone = mobileEditText.getText().toString();
                // Drops the first character and then strips separators, so "+12 345-678" becomes
                // "12345678", assuming the "+" comes first.
                phone = phone.substring(1);
                phone = PhoneNumberUtils.stripSeparators(phone);

                Intent intent = new Intent(Intent.ACTION_MAIN);
                // The package comes from the "whatsapp" preference, defaulting to "com.whatsapp",
                // while the activity class is fixed; any failure to start it shows a toast.
                intent.setComponent(new ComponentName(preferences.getString("whatsapp", "com.whatsapp"), "com.whatsapp.Conversation"));
                intent.putExtra("jid", phone + "@s.whatsapp.net");
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "WhatsApp not installed or check app settings", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Loads the active batches off the main thread and then hands over to allBatches on the main
     * thread.
     */
    public class LoadBatches extends AsyncTask<Void, Void, Boolean> {


        @Override
        public Boolean doInBackground(Void... voids) {

            // The lists are cleared first, so running the task again does not duplicate entries.
            batchNames.clear();
            batchIds.clear();
            String id, name;

            BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(context);
            batchDetailsDbAdapter.open();
            // Only active batches are listed, so a student in an inactive batch gets no matching
            // spinner entry.
            Cursor cursor = batchDetailsDbAdapter.fetchActiveBatchDetails();
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex("batch_id"));
                name = cursor.getString(cursor.getColumnIndex("batch_name"));
                batchIds.add(id);
                batchNames.add(name);
            }

            cursor.close();
            batchDetailsDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean categoryDetailsListModels) {
            // onPostExecute runs on the main thread, which is where allBatches can touch the
            // spinner.
            StudentProfileFragment.refreshBatches(StudentProfileFragment.this);

        }
    }

    /**
     * Static entry point to allBatches, which builds the spinner and goes on to load the student.
     */
    public static void refreshBatches(StudentProfileFragment fragment) {
        fragment.allBatches();
    }
}
