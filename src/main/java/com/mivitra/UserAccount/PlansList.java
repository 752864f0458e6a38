/*
 * Loads the subscription plans offered for the user's country from the server and passes the one
 * the user taps to PaymentActivity. onCreate binds an adapter over the shared plans list and
 * starts GetPlanData. That task posts a multipart form with country values read from preferences,
 * parses the last response line as JSON, and refills plans and planCodes together. onItemClick
 * reads the tapped row's id, name, time and amount from its text views, takes the plan code from
 * planCodes at the same position, and sends all of them to PaymentActivity as extras.
 */
package com.mivitra.UserAccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.PlansListModel;
import com.mivitra.list_View_Adapter.PlansListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlansList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled by the same loop in onPostExecute, so index i here and in planCodes describe the same
     * plan; onItemClick depends on that pairing.
     */
    public ArrayList<PlansListModel> plans            = new ArrayList<PlansListModel>();
    /**
     * Plan codes are kept apart from the row models because PlansListModel is built without them.
     */
    public ArrayList<String>         planCodes        = new ArrayList<String>();


    public PlansListViewAdapter plansAdapter;
    public ListView             plansListView;
    public SharedPreferences prefs;
    public ProgressDialog    mProgress;
    public final int    maxPlanCount  = 10;
    public boolean  responseOk    = false;
    public String   message       = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans_list);

        setTitle("Select Subscription");
        // Holds the country name and code that doInBackground sends; when a key is absent the
        // request falls back to India and IN.
        prefs      = getSharedPreferences( "TuitionClassManagementSystem" , Context.MODE_PRIVATE );
        mProgress  = new ProgressDialog( PlansList.this );
        String loading_info = getResources().getString( R.string.loading_info );
        mProgress.setTitle( loading_info );
        mProgress.setMessage( getResources().getString( R.string.please_wait ) );



            // getSupportActionBar returns null when the theme has no action bar, so the
            // NullPointerException is caught and logged and the screen still loads.
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (NullPointerException e) {
                Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
            }


        plansListView = (ListView) findViewById(R.id.plansListview);
        // Starts over the empty list so the view is attached before the network call;
        // onPostExecute swaps in a new adapter once data arrives.
        plansAdapter  = new PlansListViewAdapter(PlansList.this, plans);
        plansListView.setAdapter(plansAdapter);
        plansListView.setOnItemClickListener( this );

        // onPreExecute runs first on the UI thread to show the dialog, and the request then runs
        // on a background thread.
        new PlansList.GetPlanData().execute("https://api.example/API/TCMS_NEW/tcms_plans.php");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {

        TextView PlansIdTextView     = (TextView)view.findViewById(R.id.PlansIdTextView);
        TextView PlansNameTextView     = (TextView)view.findViewById(R.id.PlansNameTextView);
        TextView PlansTimeTextView     = (TextView)view.findViewById(R.id.PlansTimeTextView);
        TextView PlansAmountTextView     = (TextView)view.findViewById(R.id.PlansAmountTextView);



        Intent shopIntent = new Intent( this , PaymentActivity.class );
        shopIntent.putExtra( "PAYMENT_ID" , PlansIdTextView.getText().toString() );
        // Uses the row position instead of a text view because the code has no view in the row
        // layout.
        shopIntent.putExtra( "PAYMENT_CODE" , planCodes.get(position ));
        shopIntent.putExtra( "PAYMENT_NAME" , PlansNameTextView.getText().toString() );
        shopIntent.putExtra( "PAYMENT_TIME" , PlansTimeTextView.getText().toString() );
        shopIntent.putExtra( "PAYMENT_AMOUNT" , PlansAmountTextView.getText().toString() );
        startActivity( shopIntent );


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Async Task to load the subscription plans from the server
     */
    private class GetPlanData extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            /**
             * Progress DialogBox Code
             * Show Progress bar while data processing
             */
            pDialog = new ProgressDialog( PlansList.this );
            pDialog.setMessage( getResources().getString(R.string.please_wait) );
            pDialog.setIndeterminate( false );
            pDialog.setCancelable( false );
            // The dialog cannot be cancelled, so the list stays blocked until the task dismisses
            // or cancels it.
            pDialog.show();

        }

        @Override
        public JSONObject doInBackground(String... args) {
            try {
                MultipartUtility multipartUtility = new MultipartUtility( args [ 0 ] , "UTF-8" );
                multipartUtility.addFormField( "action" , "get_plans2" );
                multipartUtility.addFormField( "country_name" ,  prefs.getString("country_name", "India" ) );
                multipartUtility.addFormField( "country_code" ,  prefs.getString("country_code", "IN" ) );
                multipartUtility.addFormField( "country_currency" ,  prefs.getString("country_currency", "INR" ) );
                multipartUtility.addFormField( "close" , "close" );

                // Only the last response line is kept; for a response of two lines, a blank one
                // and then the JSON, line ends up holding the JSON.
                List<String> response = multipartUtility.finish();
                String line = "";
                for ( String string : response ) {
                    line = string;
                }
                // An empty response leaves line as an empty string, the JSONObject constructor
                // throws, and control goes to the catch below.
                return new JSONObject( line );

            }  catch ( Exception e ) {
                // doInBackground runs off the UI thread, so closing the dialog and showing the
                // toast are posted to the UI thread.
                PlansList.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText( getApplicationContext() , getResources().getString(R.string.connection_error_message) , Toast.LENGTH_LONG ).show();
                    }
                });

                // Null tells onPostExecute that the request failed, and it then leaves the list
                // untouched.
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject obj) {
            if ( obj != null) {
                pDialog.cancel();
                try {

                    // Both lists are cleared together so they stay the same length and a repeated
                    // load does not add duplicate rows.
                    planCodes.clear();
                    plans.clear();

                    // getBoolean and getString throw when a key is missing; the empty catch below
                    // then ends parsing with whatever rows were added so far.
                    responseOk = obj.getBoolean("response");
                    message    = obj.getString("message");

                    if (responseOk) {

                        // optJSONArray returns null when data is absent, and the length call then
                        // throws into the same catch.
                        JSONArray jsonArray = obj.optJSONArray("data");
                        int k = jsonArray.length();
                        for (int i = 0; i < k; i++) {

                            JSONObject json_data = jsonArray.getJSONObject(i);

                            String plan_id      = json_data.optString("plan_id").toString();
                            String plan_name    = json_data.optString("plan_name").toString();
                            String plan_months  = json_data.optString("plan_months").toString();
                            String plan_new_amount     = json_data.optString("plan_new_amount").toString();
                            String plan_old_amount     = json_data.optString("plan_old_amount").toString();

                            String plan_code     = json_data.optString("plan_code").toString();

                            planCodes.add( plan_code );

                            PlansListModel plan = new PlansListModel( plan_id , plan_name , plan_months , plan_new_amount , plan_old_amount );

                            plans.add( plan );
                        }

                        // The list object is the same one the first adapter held, but a new
                        // adapter is set so the view redraws from the refilled data.
                        plansAdapter  = new PlansListViewAdapter(PlansList.this, plans);
                        plansListView.setAdapter(plansAdapter);
                        plansListView.invalidateViews();

                    }


                } catch (Exception e) {

                }
            }
        }

        public ProgressDialog pDialog;
    }
}
