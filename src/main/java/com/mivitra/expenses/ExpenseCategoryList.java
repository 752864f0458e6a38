/*
 * The expense categories, from the drawer's expense entry: a row opens the category in
 * EditExpenseCategory (to edit and pay it) or deletes it with its alarms; the add button opens
 * EditExpenseCategory empty. Started with ALERTS (from the toolbar's Alerts) it lists the expense
 * alerts that ExpenseAlarmReceiver has shown instead, and a row removes one.
 */
package com.mivitra.expenses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mivitra.BroadcastReceivers.BootBroadcastReceiver;
import com.mivitra.db.ExpenseAlertDbAdapter;
import com.mivitra.db.ExpenseCategoryDbAdapter;
import com.mivitra.list_View_Adapter.ExpenseAlertsListModel;
import com.mivitra.list_View_Adapter.ExpenseAlertsListViewAdapter;
import com.mivitra.list_View_Adapter.ExpenseCategoryListModel;
import com.mivitra.list_View_Adapter.ExpenseCategoryListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;

public class ExpenseCategoryList extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * One request code serves both the add and the edit launches of EditExpenseCategory;
     * onActivityResult reloads only for this code with RESULT_OK.
     */
    public final int requestCode = 10;
    /**
     * Read once from the ALERTS extra. It decides the title, the add button, the menu, which table
     * loadData reads, what a row tap does and what a delete removes.
     */
    public boolean alerts;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams_category_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        alerts = getIntent().getBooleanExtra("ALERTS", false);
        setTitle(alerts ? R.string.expense_alerts : R.string.expense_categories);

        View fab = findViewById(R.id.fab);
        // Nothing can be added in alerts mode, so the button is hidden; its listener is still set
        // but cannot be reached.
        fab.setVisibility(alerts ? View.GONE : View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ExpenseCategoryList.this, EditExpenseCategory.class), requestCode);
            }
        });

        listView = (ListView) findViewById(R.id.categoryListview);
        listView.setOnItemClickListener(this);
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Alerts menu appears only in categories mode, so the alerts screen cannot open yet
        // another alerts screen from its toolbar.
        if (!alerts) {
            getMenuInflater().inflate(R.menu.menu_expense_categories, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_alerts) {
            // Starts a second instance of this activity in alerts mode on top of this one; back
            // returns to the categories.
            startActivity(new Intent(this, ExpenseCategoryList.class).putExtra("ALERTS", true));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the whole list from the database and replaces the adapter on each call. It runs at
     * creation, after a delete and after a successful add or edit.
     */
    public void loadData() {
        if (alerts) {
            ArrayList<ExpenseAlertsListModel> alertList = new ArrayList<>();
            ExpenseAlertDbAdapter db = new ExpenseAlertDbAdapter(this);
            db.open();
            Cursor cursor = db.fetchAllExpenseAlerts();
            while (cursor.moveToNext()) {
                // Each row carries the alert id, which onItemClick reads back from
                // alertIdTextView. The date is put in app format and joined to the stored time
                // with a space.
                alertList.add(new ExpenseAlertsListModel(cursor.getString(cursor.getColumnIndex("expense_alert_id")),
                        cursor.getString(cursor.getColumnIndex("expense_alert_name")),
                        MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("expense_alert_date")), this)
                                + " " + cursor.getString(cursor.getColumnIndex("expense_alert_time")),
                        cursor.getString(cursor.getColumnIndex("expense_alert_remarks"))));
            }
            cursor.close();
            db.close();
            listView.setAdapter(new ExpenseAlertsListViewAdapter(this, alertList));
        } else {
            ArrayList<ExpenseCategoryListModel> categories = new ArrayList<>();
            ExpenseCategoryDbAdapter db = new ExpenseCategoryDbAdapter(this);
            db.open();
            Cursor cursor = db.fetchAllExpenseDetails();
            while (cursor.moveToNext()) {
                // The id goes into the row so that the tap handler can read it from
                // expenseIdTextView instead of looking it up in the list.
                categories.add(new ExpenseCategoryListModel(cursor.getString(cursor.getColumnIndex("expense_id")),
                        cursor.getString(cursor.getColumnIndex("expense_name")),
                        cursor.getString(cursor.getColumnIndex("expense_frequency"))));
            }
            cursor.close();
            db.close();
            listView.setAdapter(new ExpenseCategoryListViewAdapter(this, categories));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (alerts) {
            // Alerts have only one action, so a tap goes straight to the delete confirmation, with
            // the id taken from the row's alertIdTextView.
            AskOption(((TextView) view.findViewById(R.id.alertIdTextView)).getText().toString());
            return;
        }
        TextView expenseIdTextView = (TextView) view.findViewById(R.id.expenseIdTextView);
        TextView expenseNameTextView = (TextView) view.findViewById(R.id.expenseNameTextView);
        final Intent intent = new Intent(ExpenseCategoryList.this, EditExpenseCategory.class);
        intent.putExtra("EXPENSE_NAME", expenseNameTextView.getText().toString());
        intent.putExtra("EXPENSE_ID", expenseIdTextView.getText().toString());
        // Item 0 opens the edit and pay screen and item 1 asks to delete. Item 2 (Cancel) matches
        // neither check, so the dialog just closes.
        new AlertDialog.Builder(this)
                .setTitle("Select an option")
                .setItems(new String[]{"Edit / Pay", "Delete", "Cancel"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            startActivityForResult(intent, requestCode);
                        }
                        if (item == 1) {
                            AskOption(intent.getStringExtra("EXPENSE_ID"));
                        }
                    }
                })
                .show();
    }

    //Asks before deleting the category (with its alarms) or the alert of that id
    public void AskOption(final String id) {
        new AlertDialog.Builder(this)
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The id arrives as a plain string for both kinds, so the alerts flag
                        // alone decides which table it is deleted from.
                        if (alerts) {
                            ExpenseAlertDbAdapter db = new ExpenseAlertDbAdapter(ExpenseCategoryList.this);
                            db.open();
                            db.deleteIndex(id);
                            db.close();
                        } else {
                            ExpenseCategoryDbAdapter db = new ExpenseCategoryDbAdapter(ExpenseCategoryList.this);
                            db.open();
                            db.deleteData(id);
                            db.close();
                            // The category row is deleted first, then its scheduled alarms are
                            // cancelled by the parsed id; a non-numeric id would throw only after
                            // the row is gone.
                            BootBroadcastReceiver.cancelAlarms(ExpenseCategoryList.this, Integer.parseInt(id));
                        }
                        loadData();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the edit screen returns a result other than OK, and the list is left as
        // it is.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            loadData();
        }
    }
}
