/*
 * Edits the signed-in user's account details and academy image, and saves what the server returns
 * back into shared preferences. onCreate fills the fields from preferences and shows any saved
 * image from a fixed external-storage path. TakePicture checks storage permission and opens the
 * crop screen. onActivityResult copies the cropped file to that fixed path, compresses it and
 * shows it. signupBT checks the required fields, copies them into the user fields and starts
 * SendUserData. That task posts them, writes the returned values under the same preference keys
 * and closes the screen with RESULT_OK. GENERATE_CARDS needs its activity field set before it
 * runs.
 */
package com.mivitra.UserAccount;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.util.CompressFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAccountActivity extends AppCompatActivity {


    public static final int REQUEST_CODE_CONTACT = 3;
    public CircleImageView profileImage;

    public EditText nameET, emailET, mobileNumberET, academyNameET, addressET;
    public Button           signUpBT;
    public CoordinatorLayout coordinatorLayout;

    /**
     * Values are copied from the edit texts in signupBT before SendUserData starts, because
     * doInBackground reads these fields from a background thread and not the views.
     */
    public String userName, userEmail, academyName, userMobile, userAddress;

    /**
     * Attributes decalared here
     * message To Hold Message which is to be displayed in server Required
     * responseOK which contains whether the response is ok or not  Required
     */
    public String  message    = "";
    public boolean responseOk = false;

    /**
     * Shared Preferences Code here
     * To store the response received from server
     */
    public SharedPreferences prefs;
    /**
     * Sent as user_device_info and user_device_id in the update form.
     */
    public String            deviceInfo, deviceId;

    /**
     * Media Upload variables
     */
    public final int  requestCodeCamera = 1;
    public final int  requestCodeCrop   = 101;
    public final int  maxRetries        = 4;
    public final int  pageSize          = 10;
    /**
     * Always resolves to academy.jpg inside TCMS/Academy on external storage; onCreate reads it,
     * onActivityResult overwrites it, and GENERATE_CARDS builds a URI from it.
     */
    public File academyImageFile;



    /**
     * Set only after a cropped image has been copied and shown in profileImage.
     */
    public boolean          imageChanged      = false;
    public final int        requestCodeGallery = 1;
    public final int        requestCodeOther   = 2;
    public String           imageFileName = "";


    /**
     * Both storage permissions are requested together whenever write access is missing.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final int REQUEST_EXTERNAL_STORAGE = 2;

    /**
     * GENERATE_CARDS opens one chat per entry, so when the list is empty it opens nothing.
     */
    public ArrayList<String> phoneNumbers = new ArrayList<String>();

    /**
     * Shown after a failed update; RETRY runs SendUserData again with the values captured by the
     * last signupBT, not with the current text in the fields.
     */
    public void SnackBar() {
        Snackbar snackbar = Snackbar.make( coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG )
                .setAction( "RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new SendUserData().execute( "https://api.example/API/TCMS_NEW/users_data.php" );

                    }
                } );

        snackbar.setActionTextColor( Color.RED );
        View sbView = snackbar.getView();
        // Looks up the snackbar's message view so its text can be recolored yellow.
        TextView textView = (TextView) sbView.findViewById( com.smarteist.autoimageslider.R.id.snackbar_text );
        textView.setTextColor( Color.YELLOW );
        snackbar.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the result of the crop screen opened in TakePicture; other request codes are
        // ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri picUri = result.getUri();

                Log.d( "picUri" , picUri.toString());

                try {
                    // The parent folder is made first because mkdir creates only one level; when a
                    // folder already exists the false return is ignored.
                    File tile_folder = new File( Environment.getExternalStorageDirectory() + "/TCMS" );
                    tile_folder.mkdir();
                    File tile_source = new File( Environment.getExternalStorageDirectory() + "/TCMS/Academy" );
                    tile_source.mkdir();

                    imageFileName = "academy.jpg";

                    academyImageFile = new File( tile_source , imageFileName );

                    // Treats the URI's path as a local file path, which holds for file URIs
                    // returned by the crop screen.
                    File source=new File(picUri.getPath());


                    // Copies the whole cropped file over academy.jpg, so each new crop replaces
                    // the previous image.
                    try (FileChannel src = new FileInputStream(source).getChannel();
                         FileChannel dst = new FileOutputStream(academyImageFile).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }

                }catch (IOException e)
                {
                    e.printStackTrace();
                    return;
                }

                try {
                    // Compresses the file at the same path; any failure is ignored and the
                    // uncompressed copy stays in place.
                    CompressFile compressFile = new CompressFile( getApplicationContext() );
                    compressFile.compressImageFile( academyImageFile.toString() );
                } catch ( Exception e){

                }

                try{


                    // Reads back the final file, so the preview shows the image as stored after
                    // compression.
                    Bitmap selectedImage = MediaStore.Images.Media.getBitmap( getContentResolver() ,
                            Uri.fromFile(academyImageFile));
                    profileImage.setImageBitmap(selectedImage);
                    imageChanged = true;

                }catch (IOException e)
                {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }


    @SuppressLint("WrongThread")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_account);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        prefs = getSharedPreferences( "TuitionClassManagementSystem", Context.MODE_PRIVATE );

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        nameET          = (EditText)findViewById( R.id.nameEditText );
        emailET         = (EditText)findViewById( R.id.emailEditText );
        mobileNumberET  = (EditText)findViewById( R.id.mobileEditText );
        academyNameET   = (EditText)findViewById( R.id.academyNameET );
        addressET       = (EditText)findViewById( R.id.addressEditText );
        profileImage    = (CircleImageView)findViewById( R.id.medicineImageIMB);

        nameET.setText( prefs.getString("user_name", "") );
        // use_mail is the same key that SendUserData writes the returned email under, so the two
        // must stay matching.
        emailET.setText( prefs.getString("use_mail", "") );
        mobileNumberET.setText( prefs.getString("user_mobile", "") );
        academyNameET.setText( prefs.getString("user_academy_name", "") );
        addressET.setText( prefs.getString("user_academy_address", "") );

        academyNameET.requestFocus();

        // Of the two focus requests, the last one wins, so the name field ends up focused.
        nameET.requestFocus();

        File tile_folder = new File( Environment.getExternalStorageDirectory() + "/TCMS" );
        File tileSource  = new File( Environment.getExternalStorageDirectory() + "/TCMS/Academy" );
        imageFileName    = "academy.jpg";
        academyImageFile = new File( tileSource, imageFileName );
        // The saved image is decoded only when the file exists; otherwise profileImage keeps its
        // layout default.
        if (academyImageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile( academyImageFile.toString() );
            if (academyImageFile.exists()) {
                profileImage.setImageBitmap(bitmap);
            }
        }

        // Email cannot be edited here, but its shown value is still checked and sent with the
        // update.
        emailET.setEnabled(false);


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected( item );
    }


    /**
     * Opens a WhatsApp chat for each collected phone number
     */
    public class GENERATE_CARDS extends AsyncTask<String, String, File> {

        /**
         * Must be assigned before execute, since doInBackground reads academyImageFile and
         * phoneNumbers through it.
         */
        public UpdateAccountActivity activity;

        @Override
        public File doInBackground(String... args) {

            Uri uri = null;
            // From Android N onward a file URI may not be shared with other apps, so a
            // FileProvider content URI is built for newer devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile( activity , "com.mivitra.tuitionclassmanagementsystem.provider", activity.academyImageFile);
            } else {
                uri = Uri.fromFile( activity.academyImageFile );
            }

            for( int index = 0 ; activity.phoneNumbers.size() > index ; index ++ ){
                Intent sendIntent = new Intent( Intent.ACTION_VIEW );
                String text = "Hello";
                // Builds a chat link from the number and the fixed text Hello; for a number
                // 911234567890 the phone parameter is exactly that digit string.
                String url = "https://api.whatsapp.com/send?phone=" + activity.phoneNumbers.get( index )  + "&text=" + text;
                sendIntent.setData( Uri.parse( url ) );
                activity.startActivity( sendIntent );
            }

            return null;
        }


        @Override
        public void onPostExecute(File unused ) {

        }
    }


    /**
     * Takes a View, so it can be set as a click handler from the layout.
     */
    public void TakePicture( View view ) {

        //Check Permissions for storage
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When write access is missing, both storage permissions are requested and the method
        // returns, so the user must tap again after granting.
        if( permission != PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions( this, PERMISSIONS_STORAGE,  REQUEST_EXTERNAL_STORAGE );
        }
        else {
            if( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
                ActivityCompat.requestPermissions( this, new String [ ] { Manifest.permission.CAMERA } ,  requestCodeCamera );
            } else {
                // The crop screen returns its result to onActivityResult in this activity.
                CropImage.activity()
                        .setGuidelines( CropImageView.Guidelines.ON)
                        .start(this);
            }
        }

    }


    /**
     * Fields are checked in the order name, email, academy name, mobile; the first empty one gets
     * the error and focus, and the address is optional.
     */
    public void signupBT(View view) {

        if ( nameET.getText().toString().equals("") ) {
            nameET.setError( getResources().getString( R.string.enter_valid_user_name ) );
            nameET.requestFocus();
            return;
        } else if ( emailET.getText().toString().equals("") ) {
            emailET.setError( getResources().getString( R.string.enter_valid_user_email ) );
            emailET.requestFocus();
            return;
        }  else if ( academyNameET.getText().toString().equals("") ) {
            academyNameET.setError( getResources().getString( R.string.enter_valid_user_academy ) );
            academyNameET.requestFocus();
            return;
        }  else if ( mobileNumberET.getText().toString().equals("") ) {
            mobileNumberET.setError( getResources().getString( R.string.enter_valid_user_mobile ) );
            mobileNumberET.requestFocus();
            return;
        }


        // These copies are what SendUserData and the snackbar retry send.
        userName     = nameET.getText().toString();
        userEmail    = emailET.getText().toString();
        userMobile   = mobileNumberET.getText().toString();
        academyName  = academyNameET.getText().toString();
        userAddress  = addressET.getText().toString();

        new SendUserData().execute("https://api.example/API/TCMS_NEW/users_data.php");

    }


    /**
     * Async Task to send the updated account details to the server
     */
    private class SendUserData extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            /**
             * Progress DialogBox Code
             * Show Progress bar while data processing
             */
            pDialog = new ProgressDialog( UpdateAccountActivity.this );
            pDialog.setMessage( getResources().getString(R.string.please_wait) );
            pDialog.setIndeterminate( false );
            pDialog.setCancelable( false );
            pDialog.show();

        }

        @Override
        public JSONObject doInBackground(String... args) {
            try {
                MultipartUtility multipartUtility = new MultipartUtility( args [ 0 ] , "UTF-8" );
                multipartUtility.addFormField( "action" , "update_user" );
                multipartUtility.addFormField( "user_name" , userName );
                multipartUtility.addFormField( "user_email" , userEmail );
                // The update always sends NA as the password.
                multipartUtility.addFormField( "user_password" , "NA" );
                multipartUtility.addFormField( "user_academy_name" , academyName );
                multipartUtility.addFormField( "user_mobile" , userMobile );
                multipartUtility.addFormField( "user_location" , userAddress );
                multipartUtility.addFormField( "user_device_info" , deviceInfo );
                multipartUtility.addFormField( "user_device_id" , deviceId );
                // Sends the stored messaging token, or the text Null when none has been saved.
                multipartUtility.addFormField( "user_firebase_id" , prefs.getString("my_fcm_reg_id", "Null"));
                multipartUtility.addFormField( "close" , "close" );

                // As in the plans request, only the last response line is parsed, and an empty
                // response makes the JSON constructor throw into the catch below.
                List<String> response = multipartUtility.finish();
                String line = "";
                for ( String string : response ) {
                    Log.v("rht" , "Line : "+string );
                    line = string;
                }

                return new JSONObject( line );

            }  catch ( Exception e ) {
                Log.e("rht", "" + e);
                // The dialog and snackbar must be handled on the UI thread because this catch runs
                // on the background thread.
                UpdateAccountActivity.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        SnackBar();
                    }
                });

                // Null makes onPostExecute skip all parsing, since the failure was already shown.
                return null;
            }

        }

        @Override
        public void onPostExecute(JSONObject obj) {

            if ( obj != null) {
                pDialog.cancel();
                try {
                    // A missing key throws into the catch below, which leaves the screen
                    // open with the dialog closed and shows a failure message.
                    responseOk = obj.getBoolean("response");
                    /*
                     * If response is positive that is it will return ok in request then get user data
                     * More things to be noted
                     * To save data into local storage we are using Shared Preferences
                     */
                    message    = obj.getString("message");

                    if (responseOk) {

                        JSONArray jsonArray = obj.optJSONArray("data");
                        int k = jsonArray.length();
                        // Every element writes the same keys, so with several elements the last
                        // one's values are the ones kept.
                        for (int i = 0; i < k; i++) {

                            JSONObject json_data = jsonArray.getJSONObject(i);

                            /*
                             * Save the returned user data into shared preferences
                             */

                            SharedPreferences.Editor editor = prefs.edit();

                            editor.putString( "user_name" , json_data.optString("user_name").toString() );
                            editor.putString( "user_code" , json_data.optString("user_code").toString() );
                            // The login counter is stored under two keys with the same value.
                            editor.putString( "user_login_counter_check" , json_data.optString("user_login_counter").toString() );
                            editor.putString( "user_login_counter" , json_data.optString("user_login_counter").toString() );
                            editor.putString( "user_academy_name" , json_data.optString("user_academy_name").toString() );

                            editor.putString( "use_mail" , json_data.optString("user_email").toString() );
                            editor.putString( "user_mobile" , json_data.optString("user_mobile").toString() );
                            editor.putString( "user_academy_address" , json_data.optString("user_location").toString() );

                            editor.putString( "user_plan_name" , json_data.optString("user_plan_name").toString() );
                            editor.putString( "user_plan_start_date" , json_data.optString("user_plan_start_date").toString() );
                            editor.putString( "user_plan_end_date" , json_data.optString("user_plan_end_date").toString() );
                            editor.putString( "user_sender_id" , json_data.optString("user_sender_id").toString() );
                            editor.putString( "user_sms_balance" , json_data.optString("user_sms_balance").toString() );
                            // The SMS balance is also stored as the original balance, so both keys
                            // start equal after an update.
                            editor.putString( "original_user_sms_balance" , json_data.optString("user_sms_balance").toString() );
                            // commit writes synchronously on the UI thread for each element.
                            editor.commit();

                        }

                        Toast.makeText( UpdateAccountActivity.this , "Updated Successfully" , Toast.LENGTH_LONG ).show();
                        // Returns the launching intent with RESULT_OK so the caller can tell the
                        // account was updated.
                        Intent intent = getIntent();
                        setResult( Activity.RESULT_OK, intent);

                        finish();

                    } else {
                        Toast.makeText( UpdateAccountActivity.this , message.isEmpty() ? "Update failed" : message , Toast.LENGTH_LONG ).show();
                    }


                } catch (Exception e) {
                    Toast.makeText( UpdateAccountActivity.this , "Update failed" , Toast.LENGTH_LONG ).show();
                }
            }
        }

        public ProgressDialog pDialog;
    }
}
