/*
 * Edits one multiple-choice question with a text, an optional clarification, four choices and a
 * correct-answer number. When a QUESTION extra holds JSON, the fields and the checked radio button
 * are filled from it. Saving returns the edited question as JSON text, together with the incoming
 * QUESTION_ID, through the result intent. Nothing is sent over the network here.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import org.json.JSONObject;

public class AddQuestions extends BaseActivity {

    public EditText questionET, clarificationET;
    public EditText choice1ET, choice2ET, choice3ET, choice4ET;
    public RadioButton radioChoice1, radioChoice2, radioChoice3, radioChoice4;
    public ProgressDialog mProgress;
    public String emptyText = "";
    /**
     * Holds the correct choice as the text "1" to "4"; it stays "1" when no radio button is ever
     * clicked.
     */
    public String selectedAnswer = "1";
    public SharedPreferences sharedPreferences;
    public String placeholderText = "";
    /**
     * Passed through unchanged and returned as the NUMBER extra so the caller can tell which
     * question came back.
     */
    public String questionId = "";
    /**
     * An empty string means a blank form for a new question; otherwise it must be JSON using the
     * keys Q, R, A, B, C, D and U.
     */
    public String questionJson = ""; /* Expects a JSON Object */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_questions);
        setTitle("Add Question");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            questionId = extras.getString("QUESTION_ID");
            questionJson = extras.getString("QUESTION");
        }
        sharedPreferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        mProgress = new ProgressDialog(this);
        String message1 = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message1);
        String message2 = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message2);

        questionET = (EditText) findViewById(R.id.questionET);
        clarificationET = (EditText) findViewById(R.id.clarificationET);
        choice1ET = (EditText) findViewById(R.id.choice1ET);
        choice2ET = (EditText) findViewById(R.id.choice2ET);
        choice3ET = (EditText) findViewById(R.id.choice3ET);
        choice4ET = (EditText) findViewById(R.id.choice4ET);
        radioChoice1 = (RadioButton) findViewById(R.id.radioButton1);
        radioChoice2 = (RadioButton) findViewById(R.id.radioButton2);
        radioChoice3 = (RadioButton) findViewById(R.id.radioButton3);
        radioChoice4 = (RadioButton) findViewById(R.id.radioButton4);
        // Each listener records its choice number and unchecks the other three, so only the
        // clicked button stays checked and selectedAnswer always matches it.
        radioChoice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAnswer = "1";
                radioChoice2.setChecked(false);
                radioChoice3.setChecked(false);
                radioChoice4.setChecked(false);
            }
        });
        radioChoice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAnswer = "2";
                radioChoice1.setChecked(false);
                radioChoice3.setChecked(false);
                radioChoice4.setChecked(false);
            }
        });
        radioChoice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAnswer = "3";
                radioChoice2.setChecked(false);
                radioChoice1.setChecked(false);
                radioChoice4.setChecked(false);
            }
        });
        radioChoice4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAnswer = "4";
                radioChoice2.setChecked(false);
                radioChoice3.setChecked(false);
                radioChoice1.setChecked(false);
            }
        });

        // optString yields "" for a missing key, so absent fields show as empty boxes rather than
        // failing the whole prefill.
        if (!questionJson.equals("")) {
            try {
                JSONObject json = new JSONObject(questionJson);
                json.optString("Q").toString();
                questionET.setText(json.optString("Q").toString());
                clarificationET.setText(json.optString("R").toString());
                choice1ET.setText(json.optString("A").toString());
                choice2ET.setText(json.optString("B").toString());
                choice3ET.setText(json.optString("C").toString());
                choice4ET.setText(json.optString("D").toString());
                // A U value outside "1" to "4" matches no case, which leaves selectedAnswer at "1"
                // and no radio button checked.
                switch (json.optString("U").toString()) {
                    case "1":
                        selectedAnswer = "1";
                        radioChoice1.setChecked(true);
                        radioChoice2.setChecked(false);
                        radioChoice3.setChecked(false);
                        radioChoice4.setChecked(false);
                        break;
                    case "2":
                        selectedAnswer = "2";
                        radioChoice1.setChecked(false);
                        radioChoice2.setChecked(true);
                        radioChoice3.setChecked(false);
                        radioChoice4.setChecked(false);
                        break;
                    case "3":
                        selectedAnswer = "3";
                        radioChoice1.setChecked(false);
                        radioChoice2.setChecked(false);
                        radioChoice3.setChecked(true);
                        radioChoice4.setChecked(false);
                        break;
                    case "4":
                        selectedAnswer = "4";
                        radioChoice1.setChecked(false);
                        radioChoice2.setChecked(false);
                        radioChoice3.setChecked(false);
                        radioChoice4.setChecked(true);
                        break;
                }
            } catch (Exception ignore) {

            }
        }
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
        return super.onOptionsItemSelected(item);
    }

    public void saveButton(View view) {
        // Fields are checked in screen order and the first empty one gets the error and focus. The
        // clarification may be left empty.
        if (questionET.getText().toString().equals("")) {
            questionET.setError("Please Enter Valid Question");
            questionET.requestFocus();
            return;
        }
        if (choice1ET.getText().toString().equals("")) {
            choice1ET.setError("Please Enter Valid Choice 1");
            choice1ET.requestFocus();
            return;
        }
        if (choice2ET.getText().toString().equals("")) {
            choice2ET.setError("Please Enter Valid Choice 2");
            choice2ET.requestFocus();
            return;
        }
        if (choice3ET.getText().toString().equals("")) {
            choice3ET.setError("Please Enter Valid Choice 3");
            choice3ET.requestFocus();
            return;
        }
        if (choice4ET.getText().toString().equals("")) {
            choice4ET.setError("Please Enter Valid Choice 4");
            choice4ET.requestFocus();
            return;
        }

        // Each apostrophe is prefixed with a backslash before storing. "It's" becomes It\'s, which
        // toString writes as "It\\'s", since JSON escapes the backslash.
        JSONObject question = new JSONObject();
        try {
            question.put("Q", questionET.getText().toString().replace("'", "\\'"));
            question.put("R", clarificationET.getText().toString().replace("'", "\\'"));
            question.put("A", choice1ET.getText().toString().replace("'", "\\'"));
            question.put("B", choice2ET.getText().toString().replace("'", "\\'"));
            question.put("C", choice3ET.getText().toString().replace("'", "\\'"));
            question.put("D", choice4ET.getText().toString().replace("'", "\\'"));
            // The answer is stored as a string, matching the string comparison used when
            // prefilling.
            question.put("U", "" + selectedAnswer);
        } catch (Exception e) {

        }
        // A fresh intent is used, so only NUMBER and QUESTION reach the caller. QUESTION holds the
        // JSON text, which is "{}" if building the object threw.
        Intent goBack = new Intent();
        goBack.putExtra("NUMBER", questionId);
        goBack.putExtra("QUESTION", question.toString());
        setResult(Activity.RESULT_OK, goBack);
        finish();
    }
}
