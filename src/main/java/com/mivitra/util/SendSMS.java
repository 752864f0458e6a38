/*
 * Sends SMS through two HTTP gateways and fetches usage reports. Credentials, sender ID and route
 * choice come from the app's private SharedPreferences. The constructor loads the key and sets
 * senderIdRestricted from the stored balance and sender ID. sendCampaign then routes by the
 * sms_way preference, either to a query-string gateway call via MultipartUtility or to a JSON
 * POST. Each network method returns a string, either the gateway reply or a single-quoted
 * JSON-like status object, and turns exceptions into a fixed 500 message instead of throwing.
 */
package com.mivitra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.util.Log;

import com.mivitra.Server_Configuration.MultipartUtility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendSMS
{
    public SharedPreferences prefs ;
    public final Context mCtx;
    /**
     * Starts true and is cleared only by the constructor; sendCampaignText refuses to send while
     * it is false.
     */
    public boolean senderIdRestricted = true;

    public String senderKey = "YOUR_SENDER_KEY";

    public SendSMS(Context context) {
        this.mCtx = context;
        prefs = this.mCtx.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        // Falls back to the placeholder from the field's initializer when no key is stored.
        senderKey = prefs.getString("sender_key","YOUR_SENDER_KEY");

        String g_sender_id = prefs.getString("user_sender_id","");
        String user_sms_balance = prefs.getString("user_sms_balance","0");

        // A stored balance that is not a plain integer throws NumberFormatException out of the
        // constructor; a missing one counts as 0.
        int balance = Integer.parseInt(user_sms_balance);
        // Only a positive balance together with the same fixed sender ID that sendSMS hard-codes
        // clears the flag, e.g. balance 5 with that ID gives false, while balance 0 keeps true.
        if (balance > 0 && g_sender_id.equals("TCMSAP")){
            senderIdRestricted = false;
        }
    }

    /**
     * Re-decodes the UTF-8 bytes as ISO-8859-1 so each byte becomes one char, e.g. "é" (two UTF-8
     * bytes) turns into a two-char string; a null argument throws NullPointerException.
     */
    public static String convertStringToUTF8(String s) {
        String out = null;
        try {
            out = new String(s.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return out;
    }

    /**
     * Requests the current month's report as a query string and returns the response body with a
     * newline after each line, or the fixed error string on any exception.
     */
    public String reports() {


        try {
            String data_api_key = "apikey=" + URLEncoder.encode(prefs.getString("api_key",""), "UTF-8");
            String data_api_secret = "&secret=" + URLEncoder.encode(prefs.getString("secret_key",""), "UTF-8");
            String data_usetype = "&usetype=" + URLEncoder.encode(prefs.getString("use_type",""), "UTF-8");
            // Keeps the first eight characters of MyFunctions.getDate() and appends "01" for the
            // start date; a shorter date throws StringIndexOutOfBoundsException, which the outer
            // catch turns into the 500 string.
            String data_fromdate = "&fromdate=" + URLEncoder.encode(MyFunctions.getDate().substring(0, 8) + "01", "UTF-8");
            String data_todate = "&todate=" + URLEncoder.encode(MyFunctions.getDate(), "UTF-8");

            String send_url = "https://www.sms4india.com/api/v1/apireports?"+data_api_key+data_api_secret+data_usetype+data_fromdate+data_todate;
            Log.v("rht", "DATA "+data_usetype+data_fromdate+data_todate);
            URL url = new URL(send_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);

            // Non-200 replies are still read, from the error stream, so the caller sees the
            // gateway's error body.
            BufferedReader rd;

            // Get the response
            if (conn.getResponseCode() == 200)
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            else
                rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            String line;
            StringBuilder sb = new StringBuilder();
            // The finally block closes the reader and disconnects even if readLine fails; that
            // exception then reaches the outer catch.
            try {
                while ((line = rd.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                rd.close();
                conn.disconnect();
            }

            return sb.toString();
        } catch (Exception e) {
            return "{'status':500,'message':'Internal Server Error'}";
        }

    }

    /**
     * Dispatches on the stored sms_way value, defaulting to TEXT when unset; any other stored
     * value returns an error without sending.
     */
    public String sendCampaign(String Number,String Message) {
        if(prefs.getString("sms_way","TEXT").equals("WAY")) {
            return sendCampaignWay(Number,Message);
        }else if (prefs.getString("sms_way","TEXT").equals("TEXT")) {
            return sendCampaignText(Number,Message);
        } else{
            return "{'status':500,'message':'Something Went Wrong'}";
        }
    }

    public String sendCampaignText(String Number,String message)
    {
        String response = "";

        // Strips the +91 prefix and all spaces, e.g. "+91 98765 43210" becomes "9876543210", which
        // passes the 10-character check below.
        Number = Number.replace("+91","").replace(" ","");


        // This check runs before number validation, so a cleared flag reports the sender ID
        // message even for a bad number.
        if (!senderIdRestricted){
            return "{'status':500,'message':'Please Create Your Own Sender ID From Online SMS Section Then You Can Send SMS'}";
        }

        SmsManager smsm = SmsManager.getDefault();
        // Splits only to count the segments reported as total-messages-sent; the gateway receives
        // the whole message.
        ArrayList<String> parts = smsm.divideMessage(message);

        final String group = "0";
        final String route_id = "13";
        final String type = "unicode";
        final String senderId = prefs.getString("user_sender_id","");

        if (Number.equals("") || Number.length() != 10){
            return "{'status':500,'message':'Invalid Number'}";
        }

        try {
            String charset = "UTF-8";
            // Only the message is URL-encoded; key, number and sender ID are appended as stored.
            String requestURL = "https://sms.textmysms.com/app/smsapi/index.php?key="+this.senderKey+"&campaign="+group+"&routeid="+route_id+"&type="+type+"&contacts="+Number+"&senderid="+senderId+"&msg="+ URLEncoder.encode(message, charset);

            MultipartUtility multipart = new MultipartUtility(requestURL, charset, 1500);

            List<String> response1 = multipart.finish();
            // Keeps only the last line of the reply; an empty reply leaves "" and falls to the
            // failed branch.
            for (String line : response1) {
                response = line;
            }
            // A reply containing SHOOT-ID counts as success and is echoed back whole as shoot_id.
            if (response.contains("SHOOT-ID")){
                return "{'status':'success','message':'Message Send Successfully','shoot_id':'"+response+"','total-messages-sent':'"+parts.size()+"'}";
            }else{
                return "{'status':'failed','message':'"+response+"'}";
            }


        } catch (Exception e) {
            Log.v("rht", "SMS Campaign : "+e);
            return "{'status':500,'message':'Internal Server Error'}";
        }
    }

    public String sendCampaignWay(String Number,String message)
    {

        Number = Number.replace("+91","").replace(" ","");
        // Unlike sendCampaignText, only an empty number is rejected; no length check or sender ID
        // restriction applies.
        if (Number.equals("")){
            return "{'status':500,'message':'Invalid Number'}";
        }
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("apikey", prefs.getString("api_key",""));
            jsonData.put("secret", prefs.getString("secret_key",""));
            jsonData.put("usetype", prefs.getString("use_type",""));
            jsonData.put("phone", Number);
            // The message is URL-encoded before being placed in the JSON body, so the receiver
            // gets the encoded form.
            jsonData.put("message",URLEncoder.encode(message, "UTF-8"));
            jsonData.put("senderid",prefs.getString("user_sender_id",""));



            String send_url = "https://www.sms4india.com" + "/api/v1/sendCampaign";
            URL url = new URL(send_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            // Uses the platform default charset for the body bytes; the body is written before
            // getResponseCode reads the reply.
            new DataOutputStream(conn.getOutputStream()).write(jsonData.toString().getBytes());

            BufferedReader rd;

            // Get the response
            if (conn.getResponseCode() == 200)
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            else
                rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            String line;
            StringBuilder sb = new StringBuilder();
            try {
                while ((line = rd.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                rd.close();
                conn.disconnect();
            }

            return sb.toString();
        } catch (Exception e) {
            System.out.println("Exception at:"+e);
            return "{'status':500,'message':'Internal Server Error'}";
        }

    }

    /**
     * Sends one message through the same query-string gateway with a fixed sender ID, skipping the
     * restriction and number checks that sendCampaignText applies.
     */
    public String sendSMS(String Number,String message)
    {
        String response = "";
        Number = Number.replace("+91","").replace(" ","");

       try {
            String charset = "UTF-8";
            String requestURL = "https://sms.textmysms.com/app/smsapi/index.php?key="+this.senderKey+"&campaign=0&routeid=13&type=text&contacts="+Number+"&senderid=TCMSAP&msg="+URLEncoder.encode(message, "UTF-8");

            MultipartUtility multipart = new MultipartUtility(requestURL, charset, 1500);

            List<String> response1 = multipart.finish();
            for (String line : response1) {
                response = line;
            }
            if (response.contains("SHOOT-ID")){
                // total-messages-sent is reported as 1 regardless of message length.
                return "{'status':'success','message':'Message Send Successfully','shoot_id':'"+response+"','total-messages-sent':'1'}";
            }else{
                return "{'status':'failed','message':'"+response+"'}";
            }

        } catch (Exception e) {
            Log.v("rht", "SMS Line : "+e);
            return "{'status':500,'message':'Internal Server Error'}";
        }
    }
}
