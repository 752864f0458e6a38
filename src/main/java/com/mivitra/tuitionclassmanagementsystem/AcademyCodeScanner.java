/*
 * Scans the academy's QR code (the one AcademyQrCode shares) for the student and teacher logins
 * and returns its text to the caller as the extra "CODE" with RESULT_OK.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class AcademyCodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public ZXingScannerView zXingScannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zXingScannerView = new ZXingScannerView(this);
        setContentView(zXingScannerView);
    }

    @Override
    public void handleResult(Result result) {
        setResult(RESULT_OK, new Intent().putExtra("CODE", result.getText()));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        zXingScannerView.setResultHandler(this);
        zXingScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        zXingScannerView.stopCamera();
    }
}
