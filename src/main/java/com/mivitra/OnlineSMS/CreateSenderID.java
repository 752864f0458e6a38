/*
 * Lets the user set a six-character sender ID, pre-filled from the "user_sender_id" preference and
 * kept in upper case while typed. The create button checks the length, then CreateSender posts an
 * update_sender_id form with the stored email and the new ID on a background thread. If the last
 * reply line parses to JSON whose "response" is true, the ID is saved, the form is locked and
 * SENDSMSSINGLE sends a text with the email, mobile number and ID. CreateSenderViaSms4India
 * instead posts JSON credentials to an external gateway and, on success, sends the same portal
 * update. Both tasks share mProgress, statusView and the preferences.
 */
package com.mivitra.OnlineSMS;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.SendSMS;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * AsyncTask and ProgressDialog are deprecated Android APIs, so the warnings are suppressed for the
 * whole class.
 */
@SuppressWarnings("deprecation")
public class CreateSenderID extends AppCompatActivity {

    //SENDER ID
    EditText senderIdInput;
    TextView statusView;
    Button createButton;

    /**
     * Keys read here are user_sender_id and use_mail, plus api_key, secret_key and use_type for
     * the gateway task and user_mobile for the text message.
     */
    SharedPreferences mSharedPreferences;
    /**
     * A new dialog is built in each task's onPreExecute, so this field always refers to the latest
     * one, and that is the one the task dismisses or cancels.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sender_id);

        setTitle("Create Sender ID");

        try {
            // getSupportActionBar() returns null when the theme has no action bar, and the catch
            // logs that instead of crashing.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        senderIdInput = (EditText) findViewById(R.id.senderIdET);
        statusView = findViewById(R.id.senderIDTV);
        createButton=findViewById(R.id.createButton);
        // Stays hidden until a task reports a result or an error.
        statusView.setVisibility(View.GONE);

        mSharedPreferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        // Shows the saved ID, or an empty field when none is stored.
        senderIdInput.setText(mSharedPreferences.getString("user_sender_id", ""));

        senderIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keep the sender ID in upper case and the cursor at the end
                String text = s.toString();
                // setText fires onTextChanged again, so this check stops the loop: typing "abc"
                // sets "ABC", the second call sees text already in upper case and does not set it
                // again.
                if (!text.equals(text.toUpperCase())) {
                    String tempUserName = text.toUpperCase();
                    senderIdInput.setText(tempUserName);
                }
                // setText puts the cursor at the start, so it is moved back to the end on every
                // change.
                senderIdInput.setSelection(senderIdInput.getText().length());

                if (!s.equals("") && senderIdInput.getText().toString().length() == 6) {
                    if (senderIdInput.getText().toString().equals(mSharedPreferences.getString("user_sender_id", ""))) {

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow only closes this screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the length is checked, so any six characters start the request, and any other length
     * shows an error on the field and focuses it.
     */
    public void createButton(View view) {
        if (senderIdInput.getText().toString().length() != 6) {
            senderIdInput.setError("Sender ID Should be only six Alpha Characters");
            senderIdInput.requestFocus();
        } else {
            new CreateSender().execute();
        }
    }

    //Update sender id on the server
    private class CreateSender extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /******Show Progress Dialog***********/
            mProgress = new ProgressDialog(CreateSenderID.this);
            mProgress.setMessage(getResources().getString(R.string.please_wait));
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();
            /*********Show Progress Dialog**********/
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String charset = "UTF-8";
            String requestURL = "https://sms-portal.example/API/TCMS_NEW/users_data.php";
            // Ends up holding only the last reply line, the one parsed as JSON.
            String lines = "";
            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addFormField("action", "update_sender_id");
                multipart.addFormField("user_email", mSharedPreferences.getString("use_mail", ""));
                multipart.addFormField("sender_id", senderIdInput.getText().toString());
                multipart.addFormField("close", "close");

                // finish() sends the form and returns the reply body as a list of lines.
                List<String> response = multipart.finish();
                // The last line of the reply holds the JSON result
                for (String line : response) {
                    // Each pass overwrites the previous value, so only the last line remains. An
                    // empty reply leaves "", the JSONObject constructor throws, and control goes
                    // to the catch.
                    lines = line;
                }
                return new JSONObject(lines);
            } catch (final Exception ex) {
                // doInBackground runs off the UI thread, so the views are changed through
                // runOnUiThread. The null return makes onPostExecute do nothing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgress.dismiss();
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(getResources().getString(R.string.connection_error_message));
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
        }

        @Override
        protected void onPostExecute(final JSONObject response) {
            // Null means the error was already shown from doInBackground.
            if (response != null) {
                mProgress.cancel();
                /********Check And Parse Response*****************/
                if (response != null) {
                    try {
                        // "response" true means the portal accepted the ID. False shows the
                        // server's own "message" in the status view.
                        boolean servererror = response.getBoolean("response");
                        String servermessage = response.getString("message");
                        if (servererror) {
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            // The ID is saved first. Then the button is hidden and the field
                            // disabled, so this screen cannot submit again, and the notification
                            // text is sent.
                            editor.putString("user_sender_id", "" + senderIdInput.getText().toString());
                            editor.commit();
                            statusView.setVisibility(View.VISIBLE);
                            statusView.setText("New Sender ID Created it takes 3-4 hours to get activated.");
                            createButton.setVisibility(View.INVISIBLE);
                            senderIdInput.setEnabled(false);
                            new SENDSMSSINGLE().execute();
                        } else if (!servererror) {
                            statusView.setVisibility(View.VISIBLE);
                            statusView.setText(servermessage);
                        }
                    } catch (Exception ex) {
                        // A missing "response" or "message" key throws here and is only logged, so
                        // the status view stays hidden.
                        Log.i("DEVLOG", ex.toString());
                    }
                }
                /********Check And Parse Response*****************/
            }
        }
    }

    /**
     * Creates the ID at an external gateway through a JSON POST. Only after that succeeds does it
     * save the ID and send the same portal update as CreateSender.
     */
    private class CreateSenderViaSms4India extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /******Show Progress Dialog***********/
            mProgress = new ProgressDialog(CreateSenderID.this);
            mProgress.setMessage(getResources().getString(R.string.please_wait));
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();
            /*********Show Progress Dialog**********/
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HttpURLConnection conn = null;
            JSONObject response = null;
            try {
                JSONObject postDataParams = new JSONObject();
                // Credentials come from preferences, and any missing key is sent as an empty
                // string.
                postDataParams.put("apikey", mSharedPreferences.getString("api_key",""));
                postDataParams.put("secret", mSharedPreferences.getString("secret_key",""));
                postDataParams.put("usetype", mSharedPreferences.getString("use_type",""));
                postDataParams.put("senderid", senderIdInput.getText().toString());

                String BASE_URI = "https://www.sms4india.com";

                String ACTION = "/api/v1/createSenderId";

                URL url = new URL(BASE_URI + ACTION);

                conn = (HttpURLConnection) url.openConnection();

                // Enables a request body, which the POST below writes.
                conn.setDoOutput(true);

                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Type", "application/json");

                DataOutputStream os = new DataOutputStream(conn.getOutputStream());

                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                os.write(postDataParams.toString().getBytes());
                os.close();

                BufferedReader in;
                // For any status other than 200 the error stream is read, so the gateway's error
                // JSON is still parsed.
                if (conn.getResponseCode() == 200) {
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                } else { // Error
                    in = new BufferedReader(new
                            InputStreamReader(
                            conn.getErrorStream()));
                }

                String inputLine;
                StringBuilder sb = new StringBuilder();

                // Lines are joined with newlines, which JSON parsing treats as whitespace.
                while ((inputLine = in.readLine()) != null) {

                    sb.append(inputLine);
                    sb.append("\n");
                    System.out.println("Response" + inputLine);
                }
                in.close();
                System.out.println(sb.toString());

                response = new JSONObject(sb.toString());

                // Only a "success" status leads to saving and the portal update. Any other status
                // is returned as is, and onPostExecute shows nothing for it.
                if (response.getString("status").equals("success")) {
                    try {
                        // An ID that already exists returns early, without saving it or updating
                        // the portal. onPostExecute then shows this message.
                        if (response.getString("message").equals("sender id already existed")){
                            return response;
                        }
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("user_sender_id", "" + senderIdInput.getText().toString());
                        editor.commit();

                        String charset = "UTF-8";
                        String requestURL = "https://sms-portal.example/API/TCMS_NEW/users_data.php";
                        MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                        multipart.addFormField("action", "update_sender_id");
                        multipart.addFormField("user_email", mSharedPreferences.getString("use_mail", ""));
                        multipart.addFormField("sender_id", senderIdInput.getText().toString());
                        multipart.addFormField("close", "close");

                        // The portal's reply is ignored here. Only an exception counts as a
                        // failure.
                        multipart.finish();

                    } catch (Exception e) {
                        // A failure in saving or in the portal update shows a fixed contact
                        // message, and the null return skips onPostExecute.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mProgress.dismiss();
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setText("Sender ID Creation Error Please Contact To TCMS Team via WhatsApp");
                            }
                        });
                        return null;
                    }
                }
                return response;
            } catch (Exception e) {
                System.out.println("Exception at createSenderId():" + e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                // Runs on every path, including the early returns inside the try, so the
                // connection is always released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(final JSONObject response) {
            // Shows the gateway's message only for a "success" status, including the
            // already-existing case. Parse errors are ignored.
            if (response != null) {
                mProgress.cancel();
                /********Check And Parse Response*****************/
                try {
                    if (response.getString("status").equals("success")) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(response.getString("message"));
                    }
                } catch (Exception e) {
                }
                /********Check And Parse Response*****************/
            }
        }
    }

    /**
     * Fire-and-forget task that texts a fixed number through SendSMS. Its result string is not
     * used.
     */
    private class SENDSMSSINGLE extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                //SENDING SMS
                String smsText = "" + mSharedPreferences.getString("use_mail", "") + ", " + mSharedPreferences.getString("user_mobile", "") + ", SID: " + senderIdInput.getText().toString() + "";

                new SendSMS(CreateSenderID.this).sendSMS("+915550000000", smsText);
                return "";

            } catch (Exception ex) {
                // Any failure is swallowed, and "Error" is returned, which onPostExecute ignores.
                return "Error";
            }
        } //End do in background

        @Override
        protected void onPostExecute(String file_url) {
        }

    }
}
