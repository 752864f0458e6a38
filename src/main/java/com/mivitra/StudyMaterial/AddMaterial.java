/*
 * Lets the user enter or edit one study-material entry, either a typed URL or an uploaded image or
 * PDF, plus a description, and hands it back to the calling activity as a JSON string. onCreate
 * reads the MATERIAL_ID and MATERIAL extras and prefills the form from that JSON. The type spinner
 * decides whether the browse button or the homework layout is shown. Browsing opens the system
 * document picker. onActivityResult uploads the picked file to Firebase Storage and writes the
 * resulting download URL into urlInput. saveButton validates the form and returns the U, D and T
 * fields together with NUMBER.
 */
package com.mivitra.StudyMaterial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AddMaterial extends BaseActivity {

   
    public EditText descriptionInput,urlInput;
    public Spinner typeSpinner;
    public Button browseButton;
    public SharedPreferences preferences;
    public LinearLayout homeworkLayout;
    public StorageReference mStorageRef;
    public ProgressDialog mProgress;
    /**
     * Shared by the browse button's startActivityForResult call and the check in onActivityResult,
     * so both must keep using this same value.
     */
    public final int requestCode = 100;
    public String materialId="";
    public String materialJson="";
    /**
     * Builds the storage object name from the current local time rather than from the picked
     * file's name. Only the file's extension is carried over from its display name, which is read
     * through the content resolver.
     */
    public String getNameFromURI(Uri uri){
        Cursor c = getContentResolver().query(uri, null, null, null, null);
        c.moveToFirst();
        String currentTimeStamp="";
        String sdName=c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        c.close();
        currentTimeStamp=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // keep the original file extension, if there is one
        int extensionIndex=sdName.lastIndexOf(".");
        // For a display name "notes.v2.pdf", lastIndexOf finds the last dot, so ".pdf" is appended
        // to the timestamp. A name with no dot gets no extension.
        if(extensionIndex>=0){
            currentTimeStamp+=sdName.substring(extensionIndex);
        }
        return currentTimeStamp;
    }
    public String type="";
    public String number="1";
    public String fileName="";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requestCode parameter shadows the field, so this.requestCode is needed to compare
        // against 100. Cancelled picks fall through and do nothing.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using data.getData().
            final ProgressDialog progressDialog = new ProgressDialog(this);progressDialog.setTitle("Uploading");
            progressDialog.setMessage(getResources().getString(R.string.please_wait));progressDialog.show();
            Uri uri = data.getData();
            // Files land under MAIN/<stored user_code>/SM/<timestamp name>. The user_code falls
            // back to an empty segment when the preference is absent.
            final StorageReference uploadPath=mStorageRef.child("MAIN/"+preferences.getString("user_code","")+"/SM/"+getNameFromURI(uri));
            uploadPath.putFile(uri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The upload succeeding is not enough. A second asynchronous call,
                            // getDownloadUrl, fetches the public URL, and only that URL is put
                            // into the form.
                            Uri downloadUrl = taskSnapshot.getUploadSessionUri();uploadPath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(),"File Attached Successfully",Toast.LENGTH_SHORT).show();
                                    Log.i("FIREBASE",uri.toString());
                                    // The URL entered here is what saveButton later stores under
                                    // "U", so a FILE entry is saved as a link, just like a URL
                                    // entry.
                                    urlInput.setText(uri.toString());
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Toast.makeText(getApplicationContext(),"File Not Attached, Try again",Toast.LENGTH_SHORT).show();
                            Log.i("FIREBASE",exception.toString());progressDialog.dismiss();
                        }
                    });
        }
    }
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_material);
    setTitle("Add Material");
    mStorageRef = FirebaseStorage.getInstance().getReference();

    // Without extras both fields stay "", which marks a new entry. The empty materialJson skips
    // prefilling, and an empty materialId is returned as NUMBER.
    Bundle data = getIntent().getExtras();
    if(data!=null){
        materialId=data.getString("MATERIAL_ID");
        materialJson=data.getString("MATERIAL");
    }

    preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

    // ADD TOOLBAR
    try {
        // getSupportActionBar can return null when the theme has no action bar. The exception is
        // caught and logged so the screen still opens.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    } catch (NullPointerException e){
        Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
    }
    mProgress = new ProgressDialog(this);String msg=getResources().getString(R.string.loading_info);mProgress.setTitle(msg);msg=getResources().getString(R.string.please_wait);mProgress.setMessage(msg);
    urlInput=findViewById(R.id.urlET);
    descriptionInput=findViewById(R.id.descriptionET);
    browseButton=findViewById(R.id.browseFile);
    homeworkLayout=  (LinearLayout) findViewById(R.id.homeworkLayout);
    // The button starts hidden and is shown only after the spinner listener sees "FILE" selected.
    browseButton.setVisibility(View.GONE);
    typeSpinner=findViewById(R.id.typeSpinner);
    typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The decision rests on the adapter item's toString text, so the spinner entries must
            // read exactly "FILE" for the upload path to appear.
            if(typeSpinner.getSelectedItem().toString().equals("FILE")){
                browseButton.setVisibility(View.VISIBLE);
                homeworkLayout.setVisibility(View.GONE);;
            }else{
                browseButton.setVisibility(View.GONE);
                homeworkLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    });
    if(!materialJson.equals("")){
try{
    JSONObject material=new JSONObject(materialJson);
    // optString yields "" for a missing key, so absent fields leave the inputs blank. Any parse
    // error is swallowed and leaves the form empty.
    urlInput.setText(material.optString("U").toString());
    descriptionInput.setText(material.optString("D").toString());
    // Spinner position 1 is used for "URL" and position 2 for "FILE". Any other stored type leaves
    // the default selection. setSelection also fires the listener above, which sets the matching
    // visibility.
    if(material.optString("T").toString().equals("URL")){
        typeSpinner.setSelection(1);
    }
    if(material.optString("T").toString().equals("FILE")){
        typeSpinner.setSelection(2);
    }

}catch(Exception ex){}
    }
    browseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String[] mimetypes = {"image/*", "application/pdf"};

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            startActivityForResult(intent, requestCode);
        }
    });
}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes the screen without calling setResult, so the caller gets
                // the default cancelled result.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    public void saveButton(View view) {
        // URL is checked before description, and only the first empty field gets the error and the
        // focus.
        if(urlInput.getText().toString().equals("")){
            urlInput.setError("Please Enter Valid URL or File");
            urlInput.requestFocus();
            return;
        }
        if(descriptionInput.getText().toString().equals("")){
            descriptionInput.setError("Please Enter Valid Description");
            descriptionInput.requestFocus();
            return;
        }
        JSONObject material=new JSONObject();
       try{
           // Single quotes become backslash-quote before storage. For example, Tom's notes is
           // stored as Tom\'s notes, and JSONObject.toString then writes that backslash escaped in
           // the JSON text.
           material.put("U",""+urlInput.getText().toString().replace("'","\\'"));
           material.put("D",""+descriptionInput.getText().toString().replace("'","\\'"));
           material.put("T",""+typeSpinner.getSelectedItem().toString());
       }catch(Exception ex){}
       Intent intent = new Intent();
       // NUMBER echoes the MATERIAL_ID that was received, letting the caller tell an edit of an
       // existing entry from a new one that carries "".
       intent.putExtra("NUMBER", materialId);
       intent.putExtra("MATERIAL", material.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

}
