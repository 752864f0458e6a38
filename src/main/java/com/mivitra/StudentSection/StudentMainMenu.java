/*
 * Runs the student home screen: a toolbar, a side drawer whose header shows the academy logo, name
 * and mobile, a bottom navigation bar, and a fragment area that starts on StudentHomeFragment.
 * Both navigation views send their clicks to one onNavigationItemSelected, which either opens
 * another screen or swaps the fragment. On creation a worker thread calls loginCheck, which posts
 * the stored academy code, student id and date of birth to the server. It then writes the returned
 * academy and student records back into the shared preferences that the rest of the section reads.
 * Logout, inactive-account and changed-academy flows all clear the student session flag and
 * restart at MainActivity.
 */
package com.mivitra.StudentSection;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.mivitra.OnlineExamStudent.StudentExamsCategoryList;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.Settings.Settings;
import com.mivitra.StudyMaterial.StudentMaterialCategoryList;
import com.mivitra.TeacherSocial.PostLoad;
import com.mivitra.UserAccount.UserAccount;
import com.mivitra.tuitionclassmanagementsystem.AboutApp;
import com.mivitra.tuitionclassmanagementsystem.MainActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentMainMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemSelectedListener
{

    /**
     * Holds the "TuitionClassManagementSystem" preferences. It is assigned in onCreate before the
     * login thread starts, and loginCheck, the dialogs and the header all read or write through
     * it.
     */
    public SharedPreferences preferences;

    public long mBackPressed;
    public static final int TIME_INTERVAL = 2000;

    public BottomNavigationView bottomNavigation;

    public ImageView academyImage;
    public TextView academyNameText, mobileNumberText;

    /**
     * Set to the current time in milliseconds in onCreate, so each creation of this activity
     * yields a new value. It is used as the cache signature for the drawer logo and saved by
     * loginCheck for other screens to reuse.
     */
    public String imageSignature;

    /**
     * Swaps whatever is in fragment_container for the given fragment. Returns false without
     * touching the container when passed null, and true once the replace is committed.
     */
    private boolean loadFragment(Fragment fragment)
    {
        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();

            return true;
        }
        return false;
    }

    //SET EXIT BUTTON
    public void ExitButton() {
        // The dialog cannot be dismissed by tapping outside it. EXIT finishes this activity, RATE
        // US opens the store page and then finishes, and CANCEL (null listener) only closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage("Thank you for joining us. We will provide better as much as possible for all users. Please Rate us by click on below button")
                .setCancelable(false)
                .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(" RATE US", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.tuitionapp")));
                        finish();
                    }
                })
                .setNeutralButton("CANCEL", null)
                .show();
    } //    ExitButton Ends Here ...
    //END EXIT BUTTON

    public void onStudentsProfile(View view)
    {
        // The click handlers below are bound by the View parameter signature, most likely from
        // onClick attributes in the home fragment layout; each one starts its screen on top of
        // this one.
        startActivity(new Intent(getApplicationContext(), StudentSectionProfile.class));
    }

    public void onAttendance(View view) {
        startActivity(new Intent(getApplicationContext(), StudentAttendanceHistory.class));
    }

    public void onFees(View view) {
        startActivity(new Intent(getApplicationContext(), StudentFeesHistory.class));
    }

    public void onExams(View view) {
        startActivity(new Intent(getApplicationContext(), StudentExamHistory.class));
    }

    public void onAnnouncement(View view) {
        // No screen exists for announcements; the handler only shows a long toast.
        Toast.makeText(getApplicationContext(), "Coming Soon...", Toast.LENGTH_LONG).show();
    }

    public void onHomework(View view) {
        startActivity(new Intent(getApplicationContext(), StudentHomeworkList.class));
    }

    public void onlineExams(View view) {
        startActivity(new Intent(getApplicationContext(), StudentExamsCategoryList.class));
    }

    public void studyMaterial(View view) {
        startActivity(new Intent(getApplicationContext(), StudentMaterialCategoryList.class));
    }

    public void onMyAcademy(View view) {
        startActivity(new Intent(getApplicationContext(), MyAcadmeyActivity.class));
    }

    // Logout Yes No Dialog Box...

    public void logoutButton() {
        // Asks for confirmation first; "No" has a null listener, so it only dismisses the dialog
        // and the session stays intact.
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to logout?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit() writes synchronously, so the session flag is already false on
                        // disk before MainActivity starts and reads it.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("student_account_student_account_session", false);
                        editor.commit();

                        Intent intent = new Intent( StudentMainMenu.this , MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // setFlags replaces rather than adds, so the flags that take effect are
                        // NEW_TASK and CLEAR_TASK from this last call. Together they start
                        // MainActivity on a fresh task and remove this activity from the back
                        // stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity( intent );
                        StudentMainMenu.this.finish();
                    }
                })
                .setNegativeButton("No", null).show();
    }
// dialog Yes No Ends Here...

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does it ask
        // whether to exit, so the first back press never leaves the app directly.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            ExitButton();
        }
    }

    public int defaultCode = 3456;
    public final int defaultLimit = 10;

    public boolean checkedFlag = false, active = true;

    /**
     * Does network I/O and must run off the main thread; onCreate calls it from a worker thread.
     * It expects preferences and imageSignature to be set already. The server is asked to validate
     * the stored academy code, student id and date of birth, and the stored profile is refreshed
     * from its reply.
     */
    public void loginCheck()
    {
        MultipartUtility multipart = null;
        String charset = "UTF-8";
        String requestURL = "https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php";

        String response = "";

        JSONObject responseForJSON = null;

        try
        {
            multipart = new MultipartUtility(requestURL, charset);

            multipart.addFormField("action", "login_student");
            multipart.addFormField("academy", preferences.getString("user_code", ""));
            multipart.addFormField("student_id", preferences.getString("student_account_student_id", ""));
            multipart.addFormField("student_dob", preferences.getString("student_account_student_dob", ""));

            // Adds a field whose name and value are both the current date-time from
            // MyFunctions.getDateTime().
            multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
            multipart.addFormField("close", "close");

            // finish() sends the multipart request and returns the reply body as a list of lines.
            List<String> responseForList = multipart.finish();

            // Only the last line survives the loop, so the JSON must sit on the final line. For
            // example, lines ["", "{...}"] leave response as "{...}"; every line is still logged.
            for (String line : responseForList) {
                response = line;
                Log.v("UPLOAD", "Line : " + response);
            }

            // Any failure in building, sending or parsing the request lands in the catch, which
            // leaves responseForJSON null so the block below is skipped entirely.
            responseForJSON = new JSONObject(response);
        }
        catch (Exception e)
        {
            Log.e("UPLOAD", "Login refresh failed", e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        if(responseForJSON != null)
        {
            try
            {
                // "response" is the success flag and "message" the server text. A missing key
                // throws and is swallowed by the catch at the end, so nothing is written.
                boolean status = responseForJSON.getBoolean("response");
                String message = responseForJSON.getString("message");

                if( status == true )
                {
                    SharedPreferences.Editor prefsEditor = preferences.edit();

                    // Each academy entry is committed over the same keys, so with several entries
                    // the last one's values remain. For two entries A and B, user_name ends as
                    // B's.
                    JSONArray academy = responseForJSON.optJSONArray("academy");

                    int n = academy.length();
                    for (int i = 0; i < n; ++i)
                    {
                        final JSONObject categorys = academy.getJSONObject(i);

                        SharedPreferences.Editor prefs = preferences.edit();

                        // my_account_session is set false on every refresh. user_login_counter is
                        // stored under two keys, user_login_counter_check and user_login_counter,
                        // both from the same server field.
                        prefs.putBoolean("my_account_session", false);

                        prefs.putString("user_id", categorys.optString("user_id").toString());
                        prefs.putString("user_name", categorys.optString("user_name").toString());
                        prefs.putString("user_code", categorys.optString("user_code").toString());
                        prefs.putString("user_login_counter_check", categorys.optString("user_login_counter").toString());
                        prefs.putString("user_login_counter", categorys.optString("user_login_counter").toString());
                        prefs.putString("user_academy_name", categorys.optString("user_academy_name").toString());
                        prefs.putString("use_mail", categorys.optString("user_email").toString());
                        prefs.putString("user_academy_address", categorys.optString("user_location").toString());
                        prefs.putString("user_mobile", categorys.optString("user_mobile").toString());
                        prefs.putString("user_slider_code", categorys.optString("user_slider_code").toString());
                        // Stores this launch's signature so screens that load the academy image
                        // can use the same cache key.
                        prefs.putString("glide_user_image_id", imageSignature);
                        prefs.commit();
                    }

                    // Rewrites the student session flag to true and refreshes every stored student
                    // field. This includes student_dob, which is what the next loginCheck sends.
                    JSONArray student = responseForJSON.optJSONArray("student");

                    int x = student.length();
                    for (int i = 0; i < x; ++i)
                    {
                        final JSONObject categorys = student.getJSONObject(i);

                        SharedPreferences.Editor prefs = preferences.edit();

                        prefs.putBoolean("student_account_student_account_session", true);

                        prefs.putString("student_account_student_id", categorys.optString("student_id").toString());
                        prefs.putString("student_account_student_roll_number", categorys.optString("student_roll_number").toString());
                        prefs.putString("student_account_student_name", categorys.optString("student_name").toString());
                        prefs.putString("student_account_student_guardian_name", categorys.optString("student_guardian_name").toString());
                        prefs.putString("student_account_student_mobile", categorys.optString("student_mobile").toString());
                        prefs.putString("student_account_student_mobile_2", categorys.optString("student_mobile_2").toString());
                        prefs.putString("student_account_student_address", categorys.optString("student_address").toString());
                        prefs.putString("student_account_student_gender", categorys.optString("student_gender").toString());

                        prefs.putString("student_account_student_batch_id", categorys.optString("student_batch_id").toString());
                        prefs.putString("student_account_student_batch_name", categorys.optString("student_batch_name").toString());
                        prefs.putString("student_account_student_fees_type", categorys.optString("student_fees_type").toString());
                        prefs.putString("student_account_student_fees", categorys.optString("student_fees").toString());
                        prefs.putString("student_account_student_fees_installments", categorys.optString("student_fees_installments").toString());
                        prefs.putString("student_account_student_start_date", categorys.optString("student_start_date").toString());
                        prefs.putString("student_account_student_end_date", categorys.optString("student_end_date").toString());
                        prefs.putString("student_account_student_dob", categorys.optString("student_dob").toString());
                        prefs.putString("student_account_student_class_subject", categorys.optString("student_class_subject").toString());
                        prefs.putString("student_account_student_school_college", categorys.optString("student_school_college").toString());

                        // student_status is what onCreate compares with "INACTIVE" to show
                        // studentAccountInactive.
                        prefs.putString("student_account_student_status", categorys.optString("student_status").toString());
                        prefs.putString("student_account_student_field1", categorys.optString("student_field1").toString());
                        prefs.putString("student_account_student_field2", categorys.optString("student_field2").toString());
                        prefs.putString("student_account_student_field3", categorys.optString("student_field3").toString());
                        prefs.putString("student_account_student_added_datetime", categorys.optString("student_added_datetime").toString());

                        // StudentSectionProfile reads this back as the cache signature for the
                        // student photo. A new launch therefore makes it fetch the photo again
                        // instead of reusing the cached one.
                        prefs.putString("glide_student_image_id", imageSignature);

                        prefs.commit();
                    }
                }
                else
                {
                    // Failure replies are only logged, except for the academy-missing message
                    // below, which also ends both sessions.
                    Log.i("UPLOAD",  message);

                    if(message.contains("Academy ID does not exist"))
                    {
                        preferences.edit();

                        SharedPreferences.Editor prefsEditor = preferences.edit();

                        // Both the student and the account session flags are cleared before the
                        // dialog appears. The user is therefore logged out even if they never
                        // press OK.
                        prefsEditor.putBoolean("student_account_student_account_session", false);
                        prefsEditor.putBoolean("my_account_session", false);
                        prefsEditor.commit();

                        // loginCheck runs on a worker thread and dialogs must be built on the main
                        // thread, so the dialog is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                academyIDChanged();
                            }
                        });
                    }
                }
                }
                catch( Exception e ){}
            }
    }

    /**
     * Non-cancelable notice that the academy code no longer exists; OK is the only way out. It
     * clears the student session again and restarts at MainActivity on a fresh task, in the same
     * way as logout.
     */
    public void academyIDChanged() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Academy ID Changed");
        builder.setMessage("Your Academy ID is changed please contact to Academy Admin.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("student_account_student_account_session", false);
                editor.commit();

                Intent intent = new Intent( StudentMainMenu.this , MainActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity( intent );
                StudentMainMenu.this.finish();
            }
        });
        // An exception from creating or showing the dialog is logged under "UPLOAD" instead of
        // thrown, leaving the activity on screen.
        try {
            AlertDialog alert11 = builder.create();
            alert11.show();
        }catch( Exception e){
            Log.i("UPLOAD",e.toString());
        }
    }


    //UPDATE ALERT
    public void updateAlerts()
    {
        // Non-cancelable notice asking for an app update. Its OK listener is empty, so pressing it
        // only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("New Update Found");
        builder.setMessage("Please Update App From Playstore");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }
    //UPDATE ALERT ENDS


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public long requestPressed;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, since the toolbar, navigation,
        // drawer and header views all come from it.
        setContentView(R.layout.activity_student_main_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be assigned before loginCheck starts on the thread below, which reads it
        // immediately.
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        bottomNavigation = findViewById(R.id.navigation);
        // This activity is the listener for both the bottom bar and the drawer, so both share one
        // onNavigationItemSelected.
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's hamburger icon to the drawer; syncState draws the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Created before the Glide call and the login thread, both of which use it.
        imageSignature = String.valueOf(System.currentTimeMillis());

        View headerView = navigationView.getHeaderView(0);

        academyImage = (ImageView) headerView.findViewById(R.id.academyImageView);
        academyNameText = (TextView) headerView.findViewById(R.id.academyNameTextView);
        mobileNumberText = (TextView) headerView.findViewById(R.id.mobileNumberTextView);

        // The logo URL is built from the stored user_code. Because the signature changes each
        // launch, Glide treats the image as new and fetches it again rather than serving an older
        // cached copy; icon_small shows while loading and on error.
        Glide.with(StudentMainMenu.this)
                .load("https://tuition-api.example/API/ACADEMY_DATA/" + preferences.getString("user_code", "") + "/Academy/academy.jpg")
                .apply(new RequestOptions()
                        .error(R.drawable.icon_small)
                        .placeholder(R.drawable.icon_small)
                        .fitCenter()
                        .signature(new ObjectKey(imageSignature))
                ).into(academyImage);

        // Header and title are filled from the values stored by the previous login refresh. Values
        // that loginCheck refreshes now appear only on the next creation of this activity.
        academyNameText.setText(preferences.getString("user_academy_name",""));
        mobileNumberText.setText(preferences.getString("user_mobile",""));

        setTitle(preferences.getString("user_academy_name",""));

        // By default we are showing the HomeFragment
        loadFragment(new StudentHomeFragment());

        // The login refresh runs on its own thread because network calls are not allowed on the
        // main thread; exceptions that escape loginCheck are only printed.
        Thread thread = new Thread( new Runnable(){
            public void run()
            {
                try
                {
                    StudentMainMenu.this.loginCheck();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }});
        thread.start();

        // This runs right after the thread starts, so it usually sees the status saved by an
        // earlier refresh, not the one loginCheck is now fetching. A missing value counts as
        // "ACTIVE".
        if( preferences.getString("student_account_student_status", "ACTIVE").equals("INACTIVE"))
        {
            studentAccountInactive();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // Items from both the drawer and the bottom bar arrive here. Most open another screen;
        // main_menu and user_account swap the fragment and set the title; logout opens its
        // confirmation dialog.
        int id = item.getItemId();

        if (id == R.id.my_account) {
            startActivity(new Intent(this, StudentSectionProfile.class));
        }
        else if (id == R.id.my_family) {
            startActivity(new Intent(this, FamilyStudentList.class));
        }
        else if (id == R.id.motivation) {
            startActivity(new Intent(this, PostLoad.class));
        }
        else if (id == R.id.settings) {
            startActivity(new Intent(this, Settings.class));
        }
        else if (id == R.id.about) {
            startActivity(new Intent(this, AboutApp.class));
        }
        else if (id == R.id.help) {
            // Help opens a video playlist in whatever app handles ACTION_VIEW for that link.
            Intent VIDEO = new Intent(Intent.ACTION_VIEW);
            VIDEO.setData(Uri.parse("https://www.youtube.com/playlist?list=PLAYLIST_ID"));
            startActivity(VIDEO);
        }
        else if (id == R.id.nav_share) {
            // Offers a plain-text share of the app description through the system chooser for
            // ACTION_SEND.
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, "TCMS is a tuition class fees/earnings management & attendance tracking application. Try it : https://play.google.com/store/apps/details?id=com.example.tuitionapp");
            share.setType("text/plain");
            startActivity(share);
        }
        else if (id == R.id.nav_send) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Example Labs")));
        }
        else if (id == R.id.logout)
        {
            logoutButton();
        }
        else if (id == R.id.main_menu)
        {
            // Using this methods we can replace one fragment with another
            // we have passed the fragment object and and then committing
            // the transaction
            setTitle("Home");
            loadFragment(new StudentHomeFragment());
        }
        else if(id == R.id.user_account)
        {
            setTitle("Tools");
            loadFragment(new UserAccount());
        }
        // The drawer is closed for every item, including taps on the bottom bar. Returning true
        // marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Non-cancelable notice for a deactivated account. OK clears the student session and restarts
     * at MainActivity with the same task flags as logout; any failure to show the dialog is
     * logged.
     */
    public void studentAccountInactive() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("AccountInactive");
        builder.setMessage("Your Account is Deactivated By Admin. Please Contact to Admin ");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("student_account_student_account_session", false);
                editor.commit();

                Intent intent = new Intent( StudentMainMenu.this, MainActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity( intent );
                StudentMainMenu.this.finish();
            }
        });
        try {
            AlertDialog alert11 = builder.create();
            alert11.show();
        }catch( Exception e){
            Log.i("UPLOAD",e.toString());
        }
    }

}
