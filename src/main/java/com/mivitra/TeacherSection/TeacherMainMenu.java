/*
 * Runs the teacher's home screen. It hosts a fragment container switched from the drawer and the
 * bottom bar, and shows the academy header from the "TuitionClassManagementSystem" preferences. On
 * creation it starts a background login check that rewrites the academy, teacher and batch-access
 * values in those preferences. The tile click handlers read the per-feature access flags written
 * by that check, where "0" or a missing key means no access, before opening feature screens. The
 * logout, academy-ID and inactive-account dialogs clear the teacher session flag and restart at
 * MainActivity as a fresh task. A batch chosen in SelectTeacherBatch comes back through
 * onActivityResult, which reloads the home fragment.
 */
package com.mivitra.TeacherSection;

import android.content.Context;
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
import com.mivitra.OnlineExamStudent.TeacherExamsCategoryList;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.Settings.Settings;
import com.mivitra.StudentSection.MyAcadmeyActivity;
import com.mivitra.StudentSection.StudentHomeFragment;
import com.mivitra.StudyMaterial.TeacherMaterialCategoryList;
import com.mivitra.TeacherSocial.PostLoad;
import com.mivitra.UserAccount.UserAccount;
import com.mivitra.homework.HomeworkList;
import com.mivitra.tuitionclassmanagementsystem.AboutApp;
import com.mivitra.tuitionclassmanagementsystem.MainActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The single onNavigationItemSelected method serves both the drawer and the bottom navigation bar,
 * because the class registers itself as the listener for each.
 */
public class TeacherMainMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {

    public SharedPreferences preferences;
    public BottomNavigationView bottomNavigation;
    public ImageView academyImageView;
    public TextView academyNameTextView, mobileNumberTextView;
    /**
     * Passed to startActivityForResult in onSelectBatch and matched in onActivityResult, so that
     * only the batch picker's result reloads the home fragment.
     */
    public final int requestCode = 10;
    public long mBackPressed;
    public static final int TIME_INTERVAL = 2000;
    public int pendingValue = 3456;
    public boolean loginStarted = false;
    public boolean enabled = true;
    public long requestPressed;
    /**
     * Replaced for each teacher record in loginCheck by parsing the stored access string. Keys are
     * batch IDs and values are access strings, which need at least seven fields before anything is
     * written from them.
     */
    public Map<String, String> batchAccessMap = new HashMap<String, String>();
    /**
     * Timestamp set in onCreate and used as the Glide cache signature. Each launch therefore
     * requests the header image again instead of reusing a cached copy. loginCheck also stores it
     * as "glide_user_image_id".
     */
    public String imageSignature;

    /**
     * Replaces whatever occupies fragment_container. On a null fragment it does nothing and
     * returns false.
     */
    private boolean loadFragment(Fragment fragment) {
        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
            return true;
        }
        return false;
    }

    /**
     * Shown by onBackPressed when the drawer is closed. The dialog cannot be cancelled by tapping
     * outside. EXIT finishes the activity, RATE US opens the store listing and then finishes, and
     * CANCEL only dismisses.
     */
    public void ExitButton() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Thank you for joining us. We will provide better as much as possible for all users. Please Rate us by click on below button");
        alertDialogBuilder.setCancelable(false).setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TeacherMainMenu.this.finish();
            }
        }).setNegativeButton(" RATE US", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TeacherMainMenu.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.mivitra.tuitionclassmanagementsystem")));
                TeacherMainMenu.this.finish();
            }
        }).setNeutralButton("CANCEL", null).show();
    }

    /**
     * Runs on the UI thread, posted from loginCheck once the server reports an unknown academy. OK
     * clears the teacher session flag and relaunches MainActivity.
     */
    public void academyIDChanged() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Academy ID Changed");
        alertDialog.setMessage("Your Academy ID is changed please contact to Academy Admin.");
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("teacher_account_teacher_account_session", false);
                        editor.commit();
                        Intent intent = new Intent(TeacherMainMenu.this, MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // setFlags overwrites the flags, so only this last call's NEW_TASK |
                        // CLEAR_TASK apply. The current task is emptied and MainActivity becomes
                        // its only activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
        // If showing the dialog throws, the error is only logged and no logout happens until the
        // dialog is shown.
        try {
            alertDialog.create().show();
        } catch (Exception e) {
            Log.i("UPLOAD", e.toString());
        }
    }

    /**
     * Makes a blocking network call, so it must run off the main thread; onCreate starts it on its
     * own thread. It posts the academy code and teacher mobile from preferences, then copies the
     * returned academy, teacher and batch-access data back into preferences.
     */
    public void loginCheck() {
        JSONObject json = null;
        try {
            MultipartUtility multipart = new MultipartUtility("https://academy-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
            multipart.addFormField("action", "login_teacher");
            multipart.addFormField("academy", preferences.getString("user_code", ""));
            multipart.addFormField("mobile", preferences.getString("teacher_account_teacher_mobile", ""));
            multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
            multipart.addFormField("close", "close");
            // Each response line overwrites myResponse, so only the last line is parsed as JSON.
            // An empty response makes the JSONObject constructor throw, and json stays null.
            Iterator<String> response = multipart.finish().iterator();
            String myResponse = "";
            while (response.hasNext()) {
                myResponse = response.next();
                Log.v("UPLOAD", "Line : " + myResponse);
            }
            json = new JSONObject(myResponse);
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        if (json != null) {
            try {
                // getBoolean and getString throw when the key is absent. The catch at the end then
                // skips all updates.
                boolean response = json.getBoolean("response");
                String message = json.getString("message");
                if (response) {
                    final SharedPreferences.Editor edit = preferences.edit();
                    // Academy
                    JSONArray all = json.optJSONArray("academy");
                    int alllength = all.length();
                    // Every record writes the same keys, so with several academy records the last
                    // one wins. The login counter goes to both the counter key and its check key.
                    for (int j = 0; j < alllength; j++) {
                        JSONObject c = all.getJSONObject(j);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("my_account_session", false);
                        editor.putString("user_id", c.optString("user_id").toString());
                        editor.putString("user_name", c.optString("user_name").toString());
                        editor.putString("user_code", c.optString("user_code").toString());
                        editor.putString("user_login_counter_check", c.optString("user_login_counter").toString());
                        editor.putString("user_login_counter", c.optString("user_login_counter").toString());
                        editor.putString("user_academy_name", c.optString("user_academy_name").toString());
                        editor.putString("use_mail", c.optString("user_email").toString());
                        editor.putString("user_academy_address", c.optString("user_location").toString());
                        editor.putString("user_mobile", c.optString("user_mobile").toString());
                        editor.putString("user_plan_name", c.optString("user_plan_name").toString());
                        editor.putString("user_plan_start_date", c.optString("user_plan_start_date").toString());
                        editor.putString("user_plan_end_date", c.optString("user_plan_end_date").toString());
                        editor.putString("user_slider_code", c.optString("user_slider_code").toString());
                        editor.putString("glide_user_image_id", imageSignature);
                        editor.commit();
                    }
                    // teacher
                    JSONArray teacher = json.optJSONArray("teacher");
                    final int teacherlength = teacher.length();
                    // Each teacher record sets the session flag, commits the profile, and then
                    // re-reads the access string it just committed to choose the active batch.
                    for (int j = 0; j < teacherlength; j++) {
                        JSONObject c = teacher.getJSONObject(j);
                        SharedPreferences.Editor edit_teacher = preferences.edit();
                        edit_teacher.putBoolean("teacher_account_teacher_account_session", true);
                        edit_teacher.putString("teacher_account_teacher_id", c.optString("staff_id").toString());
                        edit_teacher.putString("teacher_account_teacher_name", c.optString("staff_name").toString());
                        edit_teacher.putString("teacher_account_teacher_guardian_name", c.optString("staff_guardian_name").toString());
                        edit_teacher.putString("teacher_account_teacher_mobile", c.optString("staff_mobile").toString());
                        edit_teacher.putString("teacher_account_teacher_address", c.optString("staff_address").toString());
                        edit_teacher.putString("teacher_account_teacher_gender", c.optString("staff_gender").toString());
                        edit_teacher.putString("teacher_account_teacher_type", c.optString("staff_type").toString());
                        edit_teacher.putString("teacher_account_teacher_access", c.optString("staff_access").toString());
                        edit_teacher.putString("teacher_account_teacher_salary_type", c.optString("staff_salary_type").toString());
                        edit_teacher.putString("teacher_account_teacher_salary", c.optString("staff_salary").toString());
                        edit_teacher.putString("teacher_account_teacher_start_date", c.optString("staff_start_date").toString());
                        edit_teacher.putString("teacher_account_teacher_specification", c.optString("staff_specialisation").toString());
                        edit_teacher.putString("teacher_account_teacher_qualification", c.optString("staff_qualification").toString());
                        edit_teacher.putString("teacher_account_teacher_status", c.optString("staff_status").toString());
                        edit_teacher.putString("teacher_account_teacher_added_datetime", c.optString("staff_added_datetime").toString());
                        edit_teacher.commit();
                        batchAccessMap = MapUtil.stringToMap(preferences.getString("teacher_account_teacher_access", ""));
                        // With an empty access map the stored batch keys are left as they were.
                        if (batchAccessMap.size() > 0) {
                            // The previously selected batch is kept if it is still in the map, and
                            // its seven access fields are refreshed. Otherwise the code falls back
                            // to another batch.
                            String batch_id = preferences.getString("teacher_account_teacher_batch_id", "");
                            if (batchAccessMap.containsKey(batch_id)) {
                                String teacher_info = batchAccessMap.get(batch_id);
                                String[] teach_access = MapUtil.splitBatchAccess(teacher_info);
                                // An access string that splits into fewer than seven parts writes
                                // nothing for that batch.
                                if (teach_access.length >= 7) {
                                    final SharedPreferences.Editor edit1 = preferences.edit();
                                    // The batch ID goes under both the teacher and the student
                                    // key. Fields 0 to 6 map in order to batch name, attendance,
                                    // exam, fees, study material, homework and online exam; the
                                    // tile handlers later test these against "0".
                                    edit1.putString("teacher_account_teacher_batch_id", batch_id);
                                    edit1.putString("student_account_student_batch_id", batch_id);
                                    edit1.putString("teacher_account_teacher_batch_name", teach_access[0]);
                                    edit1.putString("teacher_account_teacher_attendance", teach_access[1]);
                                    edit1.putString("teacher_account_teacher_exam", teach_access[2]);
                                    edit1.putString("teacher_account_teacher_fees", teach_access[3]);
                                    edit1.putString("teacher_account_teacher_study_material", teach_access[4]);
                                    edit1.putString("teacher_account_teacher_home_work", teach_access[5]);
                                    edit1.putString("teacher_account_teacher_online_exam", teach_access[6]);
                                    edit1.commit();
                                }
                            } else {
                                // Takes the first key in HashMap iteration order, which is not a
                                // defined order. For example, a stored batch "12" with access only
                                // to "7" and "9" ends up on whichever key the iterator yields
                                // first.
                                String batches = batchAccessMap.entrySet().iterator().next().getKey();
                                if (batchAccessMap.containsKey(batches)) {
                                    String teacher_info = batchAccessMap.get(batches);
                                    String[] teach_access = MapUtil.splitBatchAccess(teacher_info);
                                    if (teach_access.length >= 7) {
                                        final SharedPreferences.Editor edit1 = preferences.edit();
                                        edit1.putString("teacher_account_teacher_batch_id", batches);
                                        edit1.putString("student_account_student_batch_id", batches);
                                        edit1.putString("teacher_account_teacher_batch_name", teach_access[0]);
                                        edit1.putString("teacher_account_teacher_attendance", teach_access[1]);
                                        edit1.putString("teacher_account_teacher_exam", teach_access[2]);
                                        edit1.putString("teacher_account_teacher_fees", teach_access[3]);
                                        edit1.putString("teacher_account_teacher_study_material", teach_access[4]);
                                        edit1.putString("teacher_account_teacher_home_work", teach_access[5]);
                                        edit1.putString("teacher_account_teacher_online_exam", teach_access[6]);
                                        edit1.commit();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Any other failure message is only logged. Just a message containing "Academy
                    // ID does not exist" forces a logout.
                    Log.i("UPLOAD", message);
                    if (message.contains("Academy ID does not exist")) {
                        final SharedPreferences.Editor edit = preferences.edit();
                        SharedPreferences.Editor editor = preferences.edit();
                        // Both session flags are committed before the dialog is posted, so the
                        // sessions stay cleared even if the dialog never appears.
                        editor.putBoolean("teacher_account_teacher_account_session", false);
                        editor.putBoolean("my_account_session", false);
                        editor.commit();
                        // The dialog has to be shown on the UI thread, but loginCheck runs on a
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                academyIDChanged();
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Asks for confirmation first. Yes clears only the teacher session flag, leaving
     * my_account_session as it is, and restarts MainActivity as a new cleared task. No dismisses
     * the dialog.
     */
    public void logoutButton() {
        new AlertDialog.Builder(this).setMessage("Are you sure you want to logout?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("teacher_account_teacher_account_session", false);
                editor.commit();
                Intent intent = new Intent(TeacherMainMenu.this, MainActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                TeacherMainMenu.this.finish();
            }
        }).setNegativeButton("No", null).show();
    }

    /**
     * Only a RESULT_OK result for the batch picker's request code reloads the home fragment.
     * commitAllowingStateLoss avoids the exception a plain commit throws when the result arrives
     * after instance state has been saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new TeacherHomeFragment()).commitAllowingStateLoss();
        }
    }

    public void onAnnouncement(View view) {
        // Placeholder; it only shows a toast.
        Toast.makeText(getApplicationContext(), "Coming Soon...", Toast.LENGTH_LONG).show();
    }

    public void onAttendance(View view) {
        startActivity(new Intent(getApplicationContext(), MyStudentsList.class));
    }

    /**
     * The first back press closes an open drawer. Otherwise the exit dialog replaces the default
     * back behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else
            ExitButton();
    }


    /**
     * Sets up the toolbar, drawer and both navigation listeners, then fills the header from
     * preferences. preferences must be assigned before the Glide load and header text, which read
     * from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_main_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Created before the Glide request below, which uses it as the cache signature.
        imageSignature = String.valueOf(System.currentTimeMillis());
        View headerView = navigationView.getHeaderView(0);
        academyImageView = (ImageView) headerView.findViewById(R.id.academyImageView);
        academyNameTextView = (TextView) headerView.findViewById(R.id.academyNameTextView);
        mobileNumberTextView = (TextView) headerView.findViewById(R.id.mobileNumberTextView);
        // The image path is built from the stored user_code. The small icon is shown while loading
        // and on error.
        Glide.with(this)
                .load("https://academy-api.example/API/ACADEMY_DATA/" + preferences.getString("user_code", "") + "/Academy/academy.jpg")
                .apply(
                        new RequestOptions()
                                .error(R.drawable.icon_small)
                                .placeholder(R.drawable.icon_small).fitCenter()
                                .signature(new ObjectKey(imageSignature))
                )
                .into(academyImageView);
        academyNameTextView.setText(preferences.getString("user_academy_name", ""));
        mobileNumberTextView.setText(preferences.getString("user_mobile", ""));
        setTitle(preferences.getString("user_academy_name", ""));
        loadFragment(new TeacherHomeFragment());
        // The network check runs on a separate thread so that onCreate returns without waiting for
        // it. Exceptions are printed, and the screen keeps showing the values stored before the
        // check.
        Thread td = new Thread(new Runnable() {
            public void run() {
                try {
                    loginCheck();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        td.start();
        // Reads the status stored before this launch's background check finishes. A missing key
        // defaults to "ACTIVE", so a first launch is not blocked.
        if (preferences.getString("teacher_account_teacher_status", "ACTIVE").equals("INACTIVE")) {
            studentAccountInactive();
        }
    }

    /**
     * A homework flag of "0", or none at all, shows a toast. Otherwise the stored batch ID and
     * name are passed as extras to HomeworkList.
     */
    public void onHomework(View view) {
        if (preferences.getString("teacher_account_teacher_home_work", "0").equals("0")) {
            Toast.makeText(getApplicationContext(), "You don't have access", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(TeacherMainMenu.this, HomeworkList.class);
            intent.putExtra("BATCH_ID", preferences.getString("teacher_account_teacher_batch_id", ""));
            intent.putExtra("BATCH_NAME", preferences.getString("teacher_account_teacher_batch_name", ""));
            startActivity(intent);
        }
    }

    public void onMyAcademy(View view) {
        startActivity(new Intent(getApplicationContext(), MyAcadmeyActivity.class));
    }

    /**
     * Items that open activities leave the title unchanged. main_menu and user_account swap the
     * fragment and set the title instead. The drawer is closed whichever bar sent the event, and
     * returning true marks the item as selected.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.my_account) {
            startActivity(new Intent(TeacherMainMenu.this, TeacherSectionProfile.class));
        } else if (id == R.id.motivation) {
            startActivity(new Intent(TeacherMainMenu.this, PostLoad.class));
        } else if (id == R.id.settings) {
            startActivity(new Intent(TeacherMainMenu.this, Settings.class));
        } else if (id == R.id.about) {
            startActivity(new Intent(TeacherMainMenu.this, AboutApp.class));
        } else if (id == R.id.help) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.youtube.com/playlist?list=PLAYLIST_ID"));
            startActivity(i);
        } else if (id == R.id.nav_share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "TCMS is a tuition class fees/earnings management & attendance tracking application. Try it : https://play.google.com/store/apps/details?id=com.mivitra.tuitionclassmanagementsystem");
            intent.setType("text/plain");
            startActivity(intent);
        } else if (id == R.id.nav_send) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/developer?id=Sample Studio")));
        } else if (id == R.id.logout) {
            logoutButton();
        } else if (id == R.id.main_menu) {
            setTitle("Home");
            loadFragment(new TeacherHomeFragment());
        } else if (id == R.id.user_account) {
            setTitle("Tools");
            loadFragment(new UserAccount());
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void onResume() {
        super.onResume();

    }

    /**
     * Starts the batch picker with requestCode, so its result reaches onActivityResult.
     */
    public void onSelectBatch(View view) {
        startActivityForResult(new Intent(getApplicationContext(), SelectTeacherBatch.class), requestCode);
    }

    public void onStart() {
        super.onStart();
    }

    public void onTeacherProfile(View view) {
        startActivity(new Intent(getApplicationContext(), TeacherSectionProfile.class));
    }

    /**
     * Uses the same gate as onHomework: an online exam flag of "0", or no flag, blocks access.
     */
    public void onlineExams(View view) {
        if (preferences.getString("teacher_account_teacher_online_exam", "0").equals("0")) {
            Toast.makeText(getApplicationContext(), "You don't have access", Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(getApplicationContext(), TeacherExamsCategoryList.class));
        }
    }


    /**
     * Shown from onCreate when the stored teacher status is "INACTIVE". OK runs the same logout as
     * academyIDChanged: it clears the teacher session flag, relaunches MainActivity as a new
     * cleared task and finishes.
     */
    public void studentAccountInactive() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("AccountInactive");
        alertDialog.setMessage("Your Account is Deactivated By Admin. Please Contact to Admin ");
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("teacher_account_teacher_account_session", false);
                        editor.commit();
                        Intent intent = new Intent(TeacherMainMenu.this, MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
        try {
            alertDialog.create().show();
        } catch (Exception e) {
            Log.i("UPLOAD", e.toString());
        }
    }

    /**
     * Gated on the study material flag in the same way as the other feature tiles.
     */
    public void studyMaterial(View view) {
        if (preferences.getString("teacher_account_teacher_study_material", "0").equals("0")) {
            Toast.makeText(getApplicationContext(), "You don't have access", Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(getApplicationContext(), TeacherMaterialCategoryList.class));
        }
    }

    /**
     * Cannot be cancelled by tapping outside. The only button, OK, does nothing except dismiss the
     * dialog.
     */
    public void updateAlerts() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("New Update Found");
        alertDialog.setMessage("Please Update App From Playstore");
        alertDialog.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.create().show();
    }
}
