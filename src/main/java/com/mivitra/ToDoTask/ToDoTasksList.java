package com.mivitra.ToDoTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.list_View_Adapter.ToDoTasksListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ToDoTasksList extends BaseActivity {

    public SharedPreferences preferences;
    public ProgressDialog mProgress;
    public static final String TAG = "ToDoTasksList";
    /**
     * Passed to startActivityForResult and matched by the literal case 10 in onActivityResult, so
     * changing this value means changing that case as well.
     */
    public final int requestCode = 10;

    /**
     * These hold the result of the most recent load: onPostExecute replaces each list by reference
     * with the lists LoadData filled, rather than adding to these.
     */
    public ArrayList<ToDoTasksListModel> overDueTasks = new ArrayList<>();
    public ArrayList<ToDoTasksListModel> todayTasks = new ArrayList<>();
    public ArrayList<ToDoTasksListModel> tomorrowTasks = new ArrayList<>();
    public ArrayList<ToDoTasksListModel> upcomingTasks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_tasks_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("To Do Task List");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ToDoTasksList.this, AddToDoTask.class);
                startActivityForResult(intent, requestCode);
            }
        });

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        // Must be created before the LoadData below, because the LoadData constructor calls show()
        // on this dialog.
        mProgress = new ProgressDialog(this);
        Resources resources = getResources();
        String loading_info = resources.getString(R.string.loading_info);
        mProgress.setTitle(loading_info);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        // getSupportActionBar() can return null when no action bar is set. Catching the exception
        // lets onCreate still reach the first load. The up arrow is handled as android.R.id.home
        // in onOptionsItemSelected.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // First load of the list; later loads come from updateTask, deleteTask and
        // onActivityResult.
        LoadData loadData = new LoadData();
        loadData.execute();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Loads all four sections and redraws the list. The constructor runs on the caller's thread
     * and shows the dialog. doInBackground queries the database off the UI thread, and
     * onPostExecute builds the views back on the UI thread. An AsyncTask instance can execute only
     * once, so every reload creates a new LoadData.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled only by the background thread and published in onPostExecute. This way the
         * activity's lists are never changed while a query is running.
         */
        private final ArrayList<ToDoTasksListModel> overDueTasks = new ArrayList<>();
        private final ArrayList<ToDoTasksListModel> todayTasks = new ArrayList<>();
        private final ArrayList<ToDoTasksListModel> tomorrowTasks = new ArrayList<>();
        private final ArrayList<ToDoTasksListModel> upcomingTasks = new ArrayList<>();

        public LoadData() {
            getProgressDialog(ToDoTasksList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            overDueTasks.clear();
            todayTasks.clear();
            tomorrowTasks.clear();
            upcomingTasks.clear();

            ToDoTaskDbAdapter db = new ToDoTaskDbAdapter(ToDoTasksList.this);
            // The adapter is opened here and closed only after all four cursors have been read, so
            // every query shares one open connection.
            db.open();

            // Each of the four query loops reads the same eight columns by name. The model
            // constructor takes them in a different order from how they are read: id, name,
            // remarks, date, time, frequency (as repeat), type, priority.
            Cursor toDoCursor = db.fetchOverDueTask();
            while (toDoCursor.moveToNext()){


                String taskID = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_id"));
                String taskName = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_name"));
                String taskRemarks = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_remarks"));
                String taskPriority = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_priority"));
                String taskRepeat = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_frequency"));
                String taskType = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_type"));
                String taskDate = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_date"));
                String taskTime = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_time"));

                overDueTasks.add(new ToDoTasksListModel(taskID,taskName,taskRemarks,taskDate,taskTime,taskRepeat,taskType,taskPriority));

            }

            // Each cursor is closed before the variable is pointed at the next query; otherwise
            // the earlier cursor would be left open.
            toDoCursor.close();
            toDoCursor = db.fetchTodayTask();
            while (toDoCursor.moveToNext()){


                String taskID = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_id"));
                String taskName = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_name"));
                String taskRemarks = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_remarks"));
                String taskPriority = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_priority"));
                String taskRepeat = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_frequency"));
                String taskType = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_type"));
                String taskDate = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_date"));
                String taskTime = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_time"));

                todayTasks.add(new ToDoTasksListModel(taskID,taskName,taskRemarks,taskDate,taskTime,taskRepeat,taskType,taskPriority));

            }

            toDoCursor.close();
            toDoCursor = db.fetchTommorowTask();
            while (toDoCursor.moveToNext()){


                String taskID = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_id"));
                String taskName = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_name"));
                String taskRemarks = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_remarks"));
                String taskPriority = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_priority"));
                String taskRepeat = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_frequency"));
                String taskType = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_type"));
                String taskDate = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_date"));
                String taskTime = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_time"));


                tomorrowTasks.add(new ToDoTasksListModel(taskID,taskName,taskRemarks,taskDate,taskTime,taskRepeat,taskType,taskPriority));

            }

            toDoCursor.close();
            toDoCursor = db.fetchUpcommingTask();
            while (toDoCursor.moveToNext()){


                String taskID = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_id"));
                String taskName = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_name"));
                String taskRemarks = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_remarks"));
                String taskPriority = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_priority"));
                String taskRepeat = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_frequency"));
                String taskType = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_type"));
                String taskDate = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_date"));
                String taskTime = toDoCursor.getString(toDoCursor.getColumnIndex("to_do_time"));


                upcomingTasks.add(new ToDoTasksListModel(taskID,taskName,taskRemarks,taskDate,taskTime,taskRepeat,taskType,taskPriority));

            }

            toDoCursor.close();
            db.close();

            // Always true; onPostExecute does not look at this value.
            return true;
        }

        @Override
        public void onPostExecute(Boolean tuitionBatchFee) {

            // Publishes the loaded lists to the activity on the UI thread, once loading has
            // finished.
            ToDoTasksList.this.overDueTasks = overDueTasks;
            ToDoTasksList.this.todayTasks = todayTasks;
            ToDoTasksList.this.tomorrowTasks = tomorrowTasks;
            ToDoTasksList.this.upcomingTasks = upcomingTasks;

            LinearLayout todoTaskListLayout = (LinearLayout) findViewById(R.id.taskListLayout);
            // Clearing first is what keeps a reload from appending a second copy of every section
            // under the old one.
            todoTaskListLayout.removeAllViews();

            // A section header and its rows appear only when that list is non-empty, so an empty
            // database leaves the layout blank. The order of these four blocks fixes the on-screen
            // order.
            if(overDueTasks.size()>0){

                category("Over Due", ContextCompat.getColor(getApplicationContext(),R.color.main_red));
                for (int i = 0; i  < overDueTasks.size(); i ++) {

                    ToDoTasksListModel data = overDueTasks.get(i);

                    // The displayed text is the app-formatted date plus the raw time string. The
                    // unformatted date is passed last so updateTask can parse it as yyyy-MM-dd.
                    // Overdue dates are drawn in red.
                    addDynamic(data.getTaskID(),data.getTaskName(),MyFunctions.formatDateApp(data.getTaskDate(), getApplicationContext()) + " " + data.getTaskTime(),data.getRepeat(),data.getPriority(),
                            ContextCompat.getColor(getApplicationContext(), R.color.main_red),data.getTaskDate());
                }
            }

            if(todayTasks.size()>0){

                category("Today",ContextCompat.getColor(getApplicationContext(),R.color.colorPrimaryDark));
                for (int i = 0; i  < todayTasks.size(); i ++) {

                    ToDoTasksListModel data = todayTasks.get(i);

                    // Today and tomorrow rows both draw their date in green under a
                    // colorPrimaryDark header; only the header text tells them apart.
                    addDynamic(data.getTaskID(),data.getTaskName(),MyFunctions.formatDateApp(data.getTaskDate(), getApplicationContext()) + " " + data.getTaskTime(),data.getRepeat(),data.getPriority(),
                            ContextCompat.getColor(getApplicationContext(), R.color.main_green),data.getTaskDate());
                }
            }

            if(tomorrowTasks.size()>0){

                category("Tomorrow",ContextCompat.getColor(getApplicationContext(),R.color.colorPrimaryDark));
                for (int i = 0; i  < tomorrowTasks.size(); i ++) {

                    ToDoTasksListModel data = tomorrowTasks.get(i);

                    addDynamic(data.getTaskID(),data.getTaskName(),MyFunctions.formatDateApp(data.getTaskDate(), getApplicationContext()) + " " + data.getTaskTime(),data.getRepeat(),data.getPriority(),
                            ContextCompat.getColor(getApplicationContext(), R.color.main_green),data.getTaskDate());
                }
            }

            if(upcomingTasks.size()>0){

                category("Upcoming",ContextCompat.getColor(getApplicationContext(),R.color.main_orange));
                for (int i = 0; i  < upcomingTasks.size(); i ++) {

                    ToDoTasksListModel data = upcomingTasks.get(i);

                    // Upcoming rows use orange for both the header and the date text.
                    addDynamic(data.getTaskID(),data.getTaskName(),MyFunctions.formatDateApp(data.getTaskDate(), getApplicationContext()) + " " + data.getTaskTime(),data.getRepeat(),data.getPriority(),
                            ContextCompat.getColor(getApplicationContext(), R.color.main_orange),data.getTaskDate());
                }
            }

            // Dismissed only after every row has been added, so the dialog covers the whole
            // rebuild.
            getProgressDialog(ToDoTasksList.this).dismiss();

        }
    }

    /**
     * Returns the activity's shared dialog; LoadData uses it both to show and to dismiss the same
     * instance.
     */
    public static ProgressDialog getProgressDialog(ToDoTasksList toDoTasksList) {
        return toDoTasksList.mProgress;
    }

    /**
     * Inflates one custom_task_list row and fills in the id, name, date-time text and repeat
     * label. It then colours the priority strip, wires the click and check-box handlers, and
     * appends the row to taskListLayout. Rows are added in call order, so a row lands under
     * whichever header category added last.
     */
    public void addDynamic(String taskID, final String taskName, String taskDateTime, final String repeat, String taskPriority, int textColor, final String taskDate)
    {

        final LinearLayout taskListLayout = (LinearLayout) findViewById(R.id.taskListLayout);

        // Inflated with a null parent, so the row's root layout_ attributes are not applied
        // against a parent here. The row gets default params when addView attaches it.
        final LinearLayout taskListItem = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_task_list, null);   // Creating an instance for View Object

        final TextView taskIdTextView = (TextView) taskListItem.findViewById(R.id.taskIdTextView);
        taskIdTextView.setText(taskID);

        final TextView taskNameTextView = (TextView) taskListItem.findViewById(R.id.taskNameTextView);
        taskNameTextView.setText(taskName);

        taskListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToDoTaskDialog toDoTaskDialog = new ToDoTaskDialog();
               toDoTaskDialog.showDialog(ToDoTasksList.this,taskIdTextView.getText().toString());
            }
        });

        final TextView taskDateTextView = (TextView) taskListItem.findViewById(R.id.taskDateTimeTextView);
        taskDateTextView.setText(taskDateTime);
        taskDateTextView.setTextColor(textColor);

        final TextView taskRepeatTextView = (TextView) taskListItem.findViewById(R.id.repeatTextView);
        taskRepeatTextView.setText(repeat);

        LinearLayout taskPriorityLinearLayout = (LinearLayout) taskListItem.findViewById(R.id.priorityLL);

        // Priority "1" gives colorPrimary, "2" orange and "3" red. Any other string leaves the
        // strip with the background set in the layout.
        if(taskPriority.equals("1")){
            taskPriorityLinearLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
        }
        if(taskPriority.equals("2")){
            taskPriorityLinearLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.main_orange));
        }
        if(taskPriority.equals("3")){
            taskPriorityLinearLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.main_red));
        }

        final CheckBox taskCompleteCheckBox = (CheckBox) taskListItem.findViewById(R.id.taskCompleteCB);
        taskCompleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only checking the box acts; unchecking does nothing. This matters because the
                // "No" button below unchecks the box programmatically, which fires this listener
                // again with false.
                if(isChecked){
                    // Any repeat label that does not contain "No Repeat" counts as repeating.
                    // "Yes" moves the task to its next date; "No" deletes it.
                    if(!repeat.contains("No Repeat")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ToDoTasksList.this);
                        builder.setMessage("Repeat Task ?");
                        builder.setCancelable(true);

                        builder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The repeat text is read back from the row's view, and
                                        // the raw stored date comes from the captured parameter
                                        // rather than the formatted text shown on screen.
                                        updateTask(taskIdTextView.getText().toString(), taskRepeatTextView.getText().toString(), taskDate);
                                        dialog.cancel();
                                    }
                                });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteTask(taskIdTextView.getText().toString());
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                    else{
                        // Non-repeating task: "Yes" deletes it. "No" unchecks the box so the row
                        // returns to its unfinished state.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ToDoTasksList.this);
                        builder.setTitle("Are you sure ?");
                        builder.setMessage("Finish Task ?");
                        builder.setCancelable(true);

                        builder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        deleteTask(taskIdTextView.getText().toString());
                                        dialog.cancel();
                                    }
                                });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                taskCompleteCheckBox.setChecked(false);
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        });




        taskListLayout.addView(taskListItem);
    }

    /**
     * Parses the stored yyyy-MM-dd date, adds one interval per keyword found in the repeat text,
     * writes only to_do_date back for this id, and reloads. Example: a date ending in day 10 with
     * a label containing "Week" becomes day 17. If parsing fails, c keeps the current time, so the
     * next date is counted from now.
     */
    public void updateTask(String taskID, String taskRepeat,String taskDate)
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            c.setTime(dateFormat.parse(taskDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The checks are independent ifs, not else-ifs. A label containing two keywords advances
        // by both intervals, and a label with none of them writes back the same date.
        if(taskRepeat.contains("Day")) {
            c.add(Calendar.DAY_OF_YEAR,1);
        }
        if(taskRepeat.contains("Week")) {
            c.add(Calendar.DAY_OF_YEAR,7);
        }
        if(taskRepeat.contains("Month")) {
            // Calendar.add clamps the day of month, so day 31 plus one month lands on the last day
            // of a shorter month.
            c.add(Calendar.MONTH,1);
        }
        if(taskRepeat.contains("Year")) {
            c.add(Calendar.YEAR,1);
        }
        Date newDate = c.getTime();
        ToDoTaskDbAdapter db = new ToDoTaskDbAdapter(ToDoTasksList.this);
        db.open();

        ContentValues values = new ContentValues();
        values.put("to_do_date", dateFormat.format(newDate).toString());
        // Only the date column is in values, so the task's other fields are left as they were.
        db.updateExpenseDetails(taskID, values);

        db.close();
        // Reload so the task moves to the section that matches its new date.
        LoadData loadData = new LoadData();
        loadData.execute();
    }

    /**
     * Removes the task by id and reloads, which drops its row and, if it was the last task in its
     * section, that section's header.
     */
    public void deleteTask(String taskID)
    {
        ToDoTaskDbAdapter db = new ToDoTaskDbAdapter(ToDoTasksList.this);
        db.open();

        db.deleteIndex(taskID);

        db.close();
        LoadData loadData = new LoadData();
        loadData.execute();
    }

    /**
     * Adds a section header as a plain TextView: two leading spaces, 18 sp, in the given colour.
     * It must be called before the rows of that section, since rows are appended after it.
     */
    public void category(String category, int textColor){

        final LinearLayout taskListLayout = (LinearLayout) findViewById(R.id.taskListLayout);
        final TextView categoryTextView = new TextView(getApplicationContext());
        categoryTextView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        categoryTextView.setText("  " + category);
        categoryTextView.setTextSize(18);
        categoryTextView.setTextColor(textColor);
        taskListLayout.addView(categoryTextView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the add-task request (code 10) is handled. A reload happens just on RESULT_OK, so
        // backing out of the add screen leaves the list as it was.
        switch (requestCode)
        {
            case 10:
                if (resultCode == RESULT_OK)
                {
                    LoadData loadData = new LoadData();
                    loadData.execute();

                }
                break;
            default:
                break;

        }

    }

}
