/*
 * Lets the user draw a signature on a SignaturePad and stores it as sign.png under TCMS/Academy on
 * external storage. Any earlier copy is loaded into the pad when the screen opens. Save and Clear
 * start disabled; the pad's listener enables them when it reports a signature and disables them
 * when it reports a clear. Each save writes a transparent-background PNG over the same file.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;

public class SignatureActivity extends AppCompatActivity {
    public SignaturePad signaturePad;
    public Button saveButton, clearButton;
    /**
     * A single fixed path serves both loading and saving, so each save replaces the previous
     * signature.
     */
    public File signFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        setTitle("Auth. Signature");

        signaturePad = (SignaturePad) findViewById(R.id.signaturePad);
        saveButton = (Button) findViewById(R.id.saveButton);
        clearButton = (Button) findViewById(R.id.clearButton);

        saveButton.setEnabled(false);
        clearButton.setEnabled(false);

        // mkdir creates only one level, so the parent TCMS folder must be made before Academy;
        // both calls just return false if the folder already exists.
        File file = new File(Environment.getExternalStorageDirectory() + "/TCMS");
        file.mkdir();
        file = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
        file.mkdir();
        signFile = new File(file, "sign.png");
        // The last saved signature is preloaded so the user can keep it or redraw it.
        if (signFile.exists()) {
            Bitmap bitmap_logo = BitmapFactory.decodeFile(signFile.toString());
            signaturePad.setSignatureBitmap(bitmap_logo);
        }

        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                saveButton.setEnabled(true);
                clearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                saveButton.setEnabled(false);
                clearButton.setEnabled(false);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast appears only after the file is written; a failed write is only printed to
                // the log.

                // The transparent bitmap keeps only the strokes, with no background colour.
                Bitmap signatureBitmap = signaturePad.getTransparentSignatureBitmap();

                try {
                    try (FileOutputStream out = new FileOutputStream(signFile)) {
                        // PNG is lossless, so the quality value 100 does not change the output.
                        signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    Toast.makeText(SignatureActivity.this, "Signature Saved", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the drawing is emptied; the saved sign.png on disk stays in place until the
                // next save.
                signaturePad.clear();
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
        // The up arrow arrives as android.R.id.home and closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
