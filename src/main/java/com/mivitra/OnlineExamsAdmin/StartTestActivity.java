/*
 * Runs a timed multiple-choice exam for one student. LoadData fetches the exam's duration and
 * question array from the server in the background, LoadList adds one row per question, and
 * StartTestAlert starts the countdown once the student agrees. Submission comes from the confirm
 * dialog or from the timer running out. SubmitTest grades each row by comparing the picked
 * choice's text with the stored answer text, reveals the answers, and builds an INSERT statement
 * that SaveResults posts. The ProgressDialog, the question array and the three counters are fields
 * shared by the background tasks and the UI methods, and showResultDialog charts the counters
 * after the save ends.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartTestActivity extends AppCompatActivity {

    public Button submitButton;
    public LinearLayout questionsLayout;
    public TextView timerView,examNameView,totalQuestionsView;
    public SharedPreferences prefs;
    public ProgressDialog mProgress;
    /**
     * These default to "NA" or "false", but onCreate overwrites every one of them from the
     * launching intent whenever an extras bundle is present. attempt is compared with "false" to
     * choose which exam-detail query LoadData sends.
     */
    public String examId,examName,studentId="NA",studentName="NA",batchId="NA",attempt="false";
    /**
     * Stays null until LoadData parses a successful response. onPostExecute treats null as "test
     * not available", so a failed request and a rejected request end the same way.
     */
    public JSONArray questions = null;
    /**
     * Exam length in minutes, taken from the server's "total_time" field; startTimer and
     * SubmitTest turn it into milliseconds.
     */
    public int totalTime = 0;
    /**
     * Filled only by SubmitTest, which adds exactly one to one of these three for each question
     * row, so together they sum to questions.length().
     */
    public int correctCount=0,wrongCount=0,notAttendedCount=0;
    public CountDownTimer countDownTimer;
    public PieChart pieChart;
    public PieData pieData;
    public PieDataSet pieDataSet;
    public ArrayList pieEntries;

    public String query;
    /**
     * Set by startTimer and by each timer tick, and set to zero on finish. SubmitTest subtracts it
     * from the full duration to get the time taken.
     */
    private long remainingMillis;

    /**
     * Lets the inner AsyncTask classes reach the one shared dialog. Each task shows it in its
     * constructor and dismisses it when done.
     */
    public static ProgressDialog getProgressDialog(StartTestActivity activity) {
        return activity.mProgress;
    }

    /**
     * Percentages use integer division before conversion to float, so they are truncated. For
     * example, 2 correct out of 3 gives 200/3 = 66, and 1 not attended gives 33. A count that
     * works out below 1% becomes 0, so its slice is dropped.
     */
    private void getEntries() {
        // Questions is never empty here, because LoadList finishes the activity when there are no
        // questions, so the timer and submit path that lead here are never reached.
        int questionsCount = questions.length();
        float correctPercentage = correctCount*100/questionsCount;
        float wrongPercentage = wrongCount*100/questionsCount;
        float notAttendedPercentage = notAttendedCount*100/questionsCount;
        // Zero slices are skipped; showResultDialog applies the same three tests in the same order
        // so its colour list lines up with these entries.
        pieEntries = new ArrayList();
        if(correctPercentage!=0)
            pieEntries.add(new PieEntry(correctPercentage, "Correct"));
        if(wrongPercentage!=0)
            pieEntries.add(new PieEntry(wrongPercentage, "Wrong"));
        if(notAttendedPercentage!=0)
            pieEntries.add(new PieEntry(notAttendedPercentage, "Not Attended"));


    }

    /**
     * Left empty so the hardware back key cannot leave a running test. The toolbar Up button,
     * routed through ExitAlert, is the way out.
     */
    @Override
    public void onBackPressed() {
    }
    public void ExitAlert() {
        final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage("Want to exit quiz?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Cancelling first stops onFinish from calling SubmitTest after the
                        // activity has finished.
                        countDownTimer.cancel();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        final android.app.AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Rows are numbered from 1, so question index 0 is labelled "1". The submit button and the
     * start prompt appear only when at least one question exists.
     */
    public void LoadList() {
        try {
            int questionsCount = questions.length();
            for(int i=0;i<questionsCount;i++) {
                JSONObject c = questions.getJSONObject(i);
                addDynamicStudents(""+(i+1),c);
            }
            if(questionsCount>0) {
                submitButton.setVisibility(View.VISIBLE);
                StartTestAlert();
            }
            else {
                Toast.makeText(getApplicationContext(), "No Questions Found", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) { }
    }
    public void NotAllowed() {
        final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle("Not Allowed");
        dialog.setMessage("This test is not available. Please contact to admin").setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
        final android.app.AlertDialog alert = dialog.create();
        alert.show();
    }
    /**
     * The countdown starts only after "Yes" here. "No" closes the activity without any submission.
     */
    public void StartTestAlert() {
        final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle(examName);
        dialog.setMessage("Total Questions : "+questions.length()+"\nTotal Time : "+totalTime+" minutes"+"\nReady to play?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        startTimer();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
        final android.app.AlertDialog alert = dialog.create();
        alert.show();
    }
    public void SubmitAlert(View v) {

        final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage("Want to submit quiz?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        // SubmitTest hides the button, so this check makes a second confirmation
                        // do nothing once the test has been submitted, for example after the timer
                        // already fired.
                        if(submitButton.getVisibility()!=View.VISIBLE) return;
                        // The timer is stopped before grading so onFinish cannot submit the same
                        // test a second time.
                        countDownTimer.cancel();
                        SubmitTest();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        final android.app.AlertDialog alert = dialog.create();
        alert.show();
    }
    /**
     * Reached either from the submit dialog or from the timer's onFinish. It walks the rows in the
     * order addDynamicStudents added them, assuming every child of questionsLayout is one inflated
     * question row.
     */
    public void SubmitTest() {
        submitButton.setVisibility(View.GONE);
        for(int i=0;i<questionsLayout.getChildCount();i++) {
            LinearLayout vI = (LinearLayout) questionsLayout.getChildAt(i);
            TextView answerTextView = vI.findViewById(R.id.answerTextView);
            answerTextView.setVisibility(View.VISIBLE);
            TextView clarificationTextView = vI.findViewById(R.id.clarificationTextView);
            clarificationTextView.setVisibility(View.VISIBLE);
            RadioGroup mRadioGroup = vI.findViewById(R.id.choiceRadioGroup);
            int selectedId = mRadioGroup.getCheckedRadioButtonId();
            // -1 is the RadioGroup value for "nothing checked", which counts the question as not
            // attended.
            if(selectedId==-1) {
                notAttendedCount++;
            } else {
                RadioButton selectedRadioButton = vI. findViewById(selectedId);
                // Correctness is decided by matching text, not the choice's position. The answer
                // TextView holds the text of whichever choice the "U" field named.
                if(selectedRadioButton.getText().equals(answerTextView.getText().toString())) {
                    selectedRadioButton.setBackgroundColor(Color.GREEN);
                    correctCount++;
                } else {
                    selectedRadioButton.setBackgroundColor(Color.RED);
                    wrongCount++;
                }
            }
            // All four choices are made unclickable so the graded, coloured answers cannot be
            // changed afterwards.
            RadioButton rb1 = vI. findViewById(R.id.choice1RadioButton);
            rb1.setClickable(false);
            RadioButton rb2 = vI. findViewById(R.id.choice2RadioButton);
            rb2.setClickable(false);
            RadioButton rb3 = vI. findViewById(R.id.choice3RadioButton);
            rb3.setClickable(false);
            RadioButton rb4 = vI. findViewById(R.id.choice4RadioButton);
            rb4.setClickable(false);
        }
        // The result row is sent to the server as a raw SQL statement
        query = "INSERT INTO `"+prefs.getString("user_code", "")+"_online_exam_results`(  `exam_id`, `exam_name`, `student_id`, `student_name`,`batch_id`,`obtained_marks`,`maximum_marks`,`taken_time`,`added_datetime`) VALUES (";
        // Each text value is escaped and wrapped in single quotes. The counts are inserted as
        // quoted numbers.
        query = query +"'"+new MySqlEscape().escapeStringForMySQL(examId)+"',";
        query = query +"'"+new MySqlEscape().escapeStringForMySQL(examName)+"',";
        query = query +"'"+new MySqlEscape().escapeStringForMySQL(studentId)+"',";
        query = query +"'"+new MySqlEscape().escapeStringForMySQL(studentName)+"',";
        query = query +"'"+new MySqlEscape().escapeStringForMySQL(batchId)+"',";
        query = query +"'"+correctCount+"',";
        query = query +"'"+questions.length()+"',";
        // Time taken is the full duration minus what remained. For example, with 10 minutes and
        // 195000 ms left, it is 600000 − 195000 = 405000 ms, which is written as "6:45". Seconds
        // are not zero-padded, so 6 minutes 5 seconds becomes "6:5".
        long takenMillis = totalTime*60*1000L - remainingMillis;
        query = query +"'"+String.format(Locale.US, "%d:%d", TimeUnit.MILLISECONDS.toMinutes(takenMillis), TimeUnit.MILLISECONDS.toSeconds(takenMillis)%60)+"',";
        query = query +"'"+ MyFunctions.getDateTime()+"');";
        // SaveResults reads the query field on its worker thread, so the string must be complete
        // before the task is created.
        new SaveResults().execute();

      }
    /**
     * Inflates one question row and fills its question, hidden answer, clarification and the four
     * choices from the keys "Q", "A"–"D" and "R".
     */
    public void addDynamicStudents(String no, JSONObject jsonObject){
        LinearLayout vI = (LinearLayout)getLayoutInflater().inflate(R.layout.custom_questions_load, null, false);
        TextView numberTextView = vI.findViewById(R.id.numberTextView);
        numberTextView.setText(no);
        TextView questionTextView = vI.findViewById(R.id.questionTextView);
        questionTextView.setText(jsonObject.optString("Q").toString());
        // "U" holds the number of the correct choice (1-4)
        String answer =jsonObject.optString("U").toString();
        String ans = null;
        // Any value of "U" other than "1" to "4", including a missing one, falls back to choice
        // A's text as the answer.
        switch (answer) {
            case "1":
                ans = jsonObject.optString("A").toString();
                break;
            case "2":
                ans = jsonObject.optString("B").toString();
                break;
            case "3":
                ans = jsonObject.optString("C").toString();
                break;
            case "4":
                ans = jsonObject.optString("D").toString();
                break;
            default:
                ans = jsonObject.optString("A").toString();
                break;
        }

        TextView answerTextView = vI.findViewById(R.id.answerTextView);
        answerTextView.setText(ans);
        TextView clarificationTextView = vI.findViewById(R.id.clarificationTextView);
        clarificationTextView.setText(jsonObject.optString("R").toString());
        RadioButton rb1 = vI. findViewById(R.id.choice1RadioButton);
        rb1.setText(jsonObject.optString("A").toString());
        RadioButton rb2 = vI. findViewById(R.id.choice2RadioButton);
        rb2.setText(jsonObject.optString("B").toString());
        RadioButton rb3 = vI. findViewById(R.id.choice3RadioButton);
        rb3.setText(jsonObject.optString("C").toString());
        RadioButton rb4 = vI. findViewById(R.id.choice4RadioButton);
        rb4.setText(jsonObject.optString("D").toString());

        // The order in which rows are added is the order SubmitTest later grades them.
        questionsLayout.addView(vI);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        submitButton =  findViewById(R.id.submitButton);
        // Hidden until LoadList confirms there is at least one question.
        submitButton.setVisibility(View.GONE);
        questionsLayout =  findViewById(R.id.questionsLoadLayout);
        timerView = findViewById(R.id.timerTextView);
        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            examId = extras.getString("EXAM_ID");
            examName = extras.getString("EXAM_NAME");
            studentId = extras.getString("STUDENT_ID");
            studentName = extras.getString("STUDENT_NAME");
            batchId = extras.getString("BATCH_ID");
            attempt = extras.getString("ATTEMPT");

        }
        setTitle(examName);

        // The dialog must exist before LoadData is constructed, because the task's constructor
        // calls show on it.
        mProgress = new ProgressDialog(this);

        String info_loading = getString(R.string.loading_info);
        mProgress.setTitle(info_loading);
        String please_wait = getString(R.string.please_wait);
        mProgress.setMessage(please_wait);
        mProgress.setCancelable(false);
        // Executed on the UI thread, so the constructor's dialog call runs there. onPostExecute
        // later builds the question rows.
        new LoadData().execute();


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
                // Up goes through a confirmation instead of closing at once, matching the disabled
                // back key.
                ExitAlert();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Fetches the exam definition. It sends the detail query as a file part along with account
     * fields read from preferences, then parses only the last line of the response as JSON.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        public LoadData(){
            getProgressDialog(StartTestActivity.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject jobj = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://exams-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "get_data_new");
                // When attempt is "false", the exam-detail query is built from the exam id alone;
                // any other value also passes the student id.
                if(attempt.equals("false")) {
                    multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(new CreateServerJson(StartTestActivity.this).GetOnlineExamsDetail(examId)));
                } else {
                    multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(new CreateServerJson(StartTestActivity.this).GetOnlineExamsDetail(examId,studentId)));
                }


                multipart.addFormField("salt", prefs.getString("user_id", "0"));
                multipart.addFormField("academy", prefs.getString("user_code", "0"));
                multipart.addFormField( MyFunctions.getDateTime(),  MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                String s = "";
                // Only the final line of the response is kept; earlier lines are overwritten.
                for (String line : response) {
                    s = line;
                }
                jobj = new JSONObject(s);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        getProgressDialog(StartTestActivity.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (jobj != null) {
                try {
                    boolean response = jobj.getBoolean("response");
                    String message = jobj.getString("message");
                    if (response) {
                        JSONArray jsonArray = jobj.optJSONArray("data");
                        // If the data array has several entries, the last one's time and questions
                        // win.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            // "questions" arrives as a string that holds a JSON array and is
                            // parsed a second time here. A non-numeric total_time throws and
                            // leaves questions null.
                            totalTime = Integer.parseInt(c.optString("total_time").toString());
                            questions = new JSONArray(c.optString("questions").toString());

                        }
                    }
                } catch (Exception e) {

                }
            }
            return true;
        }
        @Override
        public void onPostExecute(Boolean result) {
            // A null question array covers a connection error, a response of false, and a bad
            // payload alike.
            if(questions == null) {
                getProgressDialog(StartTestActivity.this).dismiss();
                NotAllowed();
            } else {
                LoadList();
                getProgressDialog(StartTestActivity.this).dismiss();
            }

        }
    }
    /**
     * Posts the INSERT statement built by SubmitTest, reusing the shared progress dialog with a
     * new title and message.
     */
    public class SaveResults extends AsyncTask<Void, Void, Boolean> {
        public SaveResults(){
            getProgressDialog(StartTestActivity.this).show();
            getProgressDialog(StartTestActivity.this).setCancelable(false);
            String saving_results = "Saving Result";
            String please_wait = "Please wait... ";
            getProgressDialog(StartTestActivity.this).setTitle(saving_results);
            getProgressDialog(StartTestActivity.this).setMessage(please_wait);
        }

        @Override
        public Boolean doInBackground(Void... params) {

            JSONObject jobj = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://exams-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(query));
                multipart.addFormField("salt", prefs.getString("user_id", "0"));
                multipart.addFormField("academy", prefs.getString("user_code", "0"));
                multipart.addFormField( MyFunctions.getDateTime(),  MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                String s = "";
                for (String line : response) {
                    s = line;
                }

                jobj = new JSONObject(s);

            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        getProgressDialog(StartTestActivity.this).dismiss();
                        showResultDialog();
                        Toast.makeText(getApplicationContext(), "Results not submitted due to connection problem", Toast.LENGTH_LONG).show();
                    }
                });
                // Returning null tells onPostExecute that the failure dialog and toast were
                // already shown on the UI thread, so they are not shown again.
                return null;
            }

            if (jobj != null) {
                try {
                    boolean response = jobj.getBoolean("response");
                    String message = jobj.getString("message");
                    if (response) {

                        // Only a parsed response with "response" set to true counts as saved. A
                        // false value, a missing key or bad JSON gives false.
                        return true;
                    }

                } catch (Exception e) {

                }

            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Skips the connection-failure case that was already handled inside doInBackground.
            if (result == null) return;

            getProgressDialog(StartTestActivity.this).dismiss();

            // The result dialog is shown whether or not the save succeeded; only the toast text
            // differs.
            if (result) {
                showResultDialog();
                Toast.makeText(getApplicationContext(), "Results submitted successfully", Toast.LENGTH_LONG).show();
            } else {
                showResultDialog();
                Toast.makeText(getApplicationContext(), "Results not submitted due to some problems", Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Charts the three counters and lists them beside the exam name. Closing it leaves the
     * activity on screen with the graded questions visible.
     */
    public void showResultDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_test_results);
        pieChart = dialog.findViewById(R.id.pieChart);
        getEntries();
        pieDataSet = new PieDataSet(pieEntries,"");
        // Colours are added under the same non-zero tests getEntries uses, in the same correct,
        // wrong, not-attended order, so each slice gets its matching colour. For example, 2
        // correct and 1 not attended gives GREEN then GRAY.
        ArrayList colors = new ArrayList();
        if(correctCount*100/questions.length()!=0)
            colors.add(Color.GREEN);
        if(wrongCount*100/questions.length()!=0)
            colors.add(Color.RED);
        if(notAttendedCount*100/questions.length()!=0)
            colors.add(Color.GRAY);
        pieDataSet.setColors(colors);
        pieData = new PieData(pieDataSet);
        pieChart.setData(pieData);

        pieDataSet.setSliceSpace(2f);
        pieDataSet.setValueTextColor(Color.BLACK);
        pieDataSet.setValueTextSize(10f);
        // This second call replaces the 2f set above, so slices end up 5 apart.
        pieDataSet.setSliceSpace(5f);

        examNameView = dialog.findViewById(R.id.examNameTextView);
        examNameView.setText(examName);
        totalQuestionsView = dialog.findViewById(R.id.totalQuestionsTextView);
        totalQuestionsView.setText(questions.length()+"");
        TextView correctTextView = dialog.findViewById(R.id.correctTextView);
        correctTextView.setText(correctCount+"");
        TextView wrongTextView = dialog.findViewById(R.id.wrongTextView);
        wrongTextView.setText(wrongCount+"");
        TextView notAttendedTextView = dialog.findViewById(R.id.notAttendedTextView);
        notAttendedTextView.setText(notAttendedCount+"");
        Button okButton = dialog.findViewById(R.id.okBT);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Set after setContentView so the dialog spans the screen width while keeping its content
        // height.
        Window window = dialog.getWindow();
        window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
    public void startTimer() {
        // Seeded with the full duration so SubmitTest gets a taken time of zero if it runs before
        // the first tick.
        remainingMillis = totalTime*60*1000L;
        // Ticks every second. The label shows minutes and the remaining seconds of that minute,
        // again without zero-padding.
        countDownTimer =  new CountDownTimer(totalTime*60*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                timerView.setText("" + String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            // When time runs out, the test is submitted directly, without the confirmation dialog.
            public void onFinish() {
                remainingMillis = 0;
                timerView.setText("Times Up");
                SubmitTest();
            }
        }.start();
    }


}
