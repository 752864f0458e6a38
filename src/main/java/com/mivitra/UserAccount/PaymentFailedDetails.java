/*
 * Shows the result of a failed payment. onCreate reads the transaction id, status, cancel reason
 * and message from the launching Intent, reads the user's name and email from the shared
 * preferences, and puts each value in its own text view. okButton returns to MainMenu and closes
 * the activities above it.
 */
package com.mivitra.UserAccount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;

public class PaymentFailedDetails extends AppCompatActivity {

    /**
     * idTextView receives the stored user name and nameTextView receives the stored email.
     */
    public TextView nameTextView, idTextView, transactionIdTextView, statusTextView, cancelReasonTextView, cancelMessageTextView;
    public String transactionId, paymentStatus, cancelReason, message;
    public SharedPreferences preferences;

    public void okButton(View view) {
        Intent intent = new Intent(PaymentFailedDetails.this, MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_failed_detail);

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        // Only these four extras are read; the USER_NAME and USER_EMAIL extras that
        // PaymentVerification adds are ignored in favour of the preferences.
        if (extras != null) {
            transactionId = extras.getString("TRANSACTION_ID");
            paymentStatus = extras.getString("PAYMENT_STATUS");
            cancelReason = extras.getString("CANCEL_REASON");
            message = extras.getString("MESSAGE");
        }

        idTextView = findViewById(R.id.idTextView);
        nameTextView = findViewById(R.id.nameTextView);
        transactionIdTextView = findViewById(R.id.transactionIdTextView);
        statusTextView = findViewById(R.id.statusTextView);
        cancelReasonTextView = findViewById(R.id.cancel_reasonTV);
        cancelMessageTextView = findViewById(R.id.cancel_messageTV);

        idTextView.setText(preferences.getString("user_name", ""));
        nameTextView.setText(preferences.getString("use_mail", ""));
        transactionIdTextView.setText(transactionId);
        statusTextView.setText(paymentStatus);
        cancelReasonTextView.setText(cancelReason);
        cancelMessageTextView.setText(message);

    }
}
