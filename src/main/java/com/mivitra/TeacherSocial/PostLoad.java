/*
 * Shows a list of motivational post cards, first from a JSON string cached in shared preferences
 * and then from a fresh network response. onCreate sets the preferences and the academy image
 * file, draws the cached posts with LoadCache, then starts GetPostsData. GetPostsData posts a form
 * request, stores the raw reply as the new cache and redraws the list. Both paths parse the same
 * JSON shape and call addDynamicPosts once per post. Each card's share button snapshots part of
 * the card to a file and hands it to a share chooser through a FileProvider URI.
 */
package com.mivitra.TeacherSocial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostLoad extends AppCompatActivity {

    /**
     * Holds the "response" flag of the most recently parsed JSON; the list is rebuilt only when it
     * is true.
     */
    public boolean response;
    public String message = "";
    public String imageName = "";
    /**
     * Assigned in onCreate before any card is built; addDynamicPosts calls exists() on it, so it
     * must not be null by then.
     */
    public File imageFile;

    public SharedPreferences preferences;

    public LinearLayout convLayout;

    /**
     * Redraws the list from the last saved server reply so posts appear before the network call
     * finishes.
     */
    public void LoadCache() {
        String responseText = preferences.getString("motivational_post_cache", "");
        // An empty string means nothing has been cached yet, and the layout is left as inflated.
        if (responseText.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                response = jsonObject.getBoolean("response");
                message = jsonObject.getString("message");

                if (response) {
                    LinearLayout conversationLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
                    // Clears earlier cards so a second rebuild replaces the list instead of
                    // appending to it.
                    conversationLayout.removeAllViews();
                    JSONArray jsonArray = jsonObject.optJSONArray("data");

                    // If "data" is missing, optJSONArray returns null and this line throws; the
                    // empty catch below then leaves the layout already cleared.
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {

                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String image_url = jsonObj.optString("image_url").toString();
                        String heading_color = jsonObj.optString("heading_color").toString();
                        String mobile_color = jsonObj.optString("mobile_color").toString();
                        String email_color = jsonObj.optString("email_color").toString();
                        String messagePost = jsonObj.optString("message").toString();

                        String senderName = "";

                        // Cards are appended in array order, so the first JSON entry appears at
                        // the top.
                        addDynamicPosts(senderName, image_url, heading_color, mobile_color, email_color, messagePost);
                    }

                }


            } catch (Exception e) {
            }
        }
    }

    /**
     * Inflates one post card and fills it with the post message and image, plus the academy name,
     * email and mobile from preferences. It then appends the card to the post container. Only
     * imageUrl and message come from the post; the other arguments are not read here.
     */
    public void addDynamicPosts(String senderName, String imageUrl, String headColor, String mobileColor, String emailColor, String message) {
        LinearLayout conversationLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
        LayoutInflater mInflater = getLayoutInflater();
        // Inflated without a parent, so the card's own root layout params are not applied until
        // addView below.
        final LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.custom_post, null);

        final ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imageView11);

        TextView academyTV = (TextView) linearLayout.findViewById(R.id.academyNameTextView);
        academyTV.setText(preferences.getString("user_academy_name", ""));

        TextView emailTV = (TextView) linearLayout.findViewById(R.id.emailTextView);
        emailTV.setText(preferences.getString("use_mail",""));

        TextView mobileTV = (TextView) linearLayout.findViewById(R.id.mobileNumberTextView);
        mobileTV.setText(preferences.getString("user_mobile", ""));

        CircleImageView iconIMB = (CircleImageView)linearLayout.findViewById(R.id.medicineImageIMB);
        // The avatar is replaced only when the academy image exists on external storage; otherwise
        // the layout's default image stays.
        if (imageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.toString());
            if(imageFile.exists())
                iconIMB.setImageBitmap(bitmap);
        }

        final TextView messageTV = (TextView) linearLayout.findViewById(R.id.messageTV);
        messageTV.setText(message);

        // Only this sub-view is captured when sharing, not the whole card.
        final View shareArea = (View)linearLayout.findViewById(R.id.postShareAB);

        RequestOptions options = new RequestOptions().error(R.drawable.icon_small)
                .placeholder(R.drawable.icon_small).fitCenter();
        Button share = (Button) linearLayout.findViewById(R.id.shareButton);
        // Each click captures the current pixels of shareArea and shares them with this card's
        // message text.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = takeScreenshot(shareArea);
                if (file != null)
                    sharePost(PostLoad.this, file, messageTV.getText().toString());
            }

        });


        // Glide loads the image asynchronously. It shows icon_small while loading and also when
        // the load fails.
        Glide.with(this).load(imageUrl).apply(options).into(imageView);
        conversationLayout.addView(linearLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_load);
        setTitle("Motivational Post");

        // Uses the same preference file name as the other screens, so keys such as
        // user_academy_name written elsewhere are read here.
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        convLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // The academy image is expected at TCMS/Academy/academy.jpg under the external storage
        // root.
        File rootDir = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
        imageName = "academy.jpg";
        imageFile = new File(rootDir, imageName);

        // The cache is drawn first. The network task then replaces the list in onPostExecute when
        // its reply parses with response true.
        LoadCache();

        String url = "https://api.tuition.example/API/TCMS_NEW/motivational_post.php";
        (new GetPostsData()).execute(new String[]{url});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish(); break;

            // Clears only Glide's disk cache. The post list is not reloaded, so new images appear
            // the next time they are loaded.
            case R.id.refresh:
                Toast.makeText(getApplicationContext(), "Cache Cleared", Toast.LENGTH_SHORT).show();
                // Glide's clearDiskCache must run off the main thread, so a plain background
                // thread is used.
                new Thread(new Runnable() {
                    public void run() {
                        Glide.get(PostLoad.this).clearDiskCache();
                    }
                }).start();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Writes the bitmap to TCMS/share.png under external storage and returns that File. The path
     * is the same every time, so each share overwrites the previous image. Write errors are
     * logged, and null is returned in that case.
     */
    public File saveBitmap(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory() + "/TCMS";
        File rootDir = new File(path);
        // mkdir creates only the last directory level, so this relies on the external storage root
        // already existing.
        rootDir.mkdir();
        File file = new File(rootDir + "/share.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Encoded as JPEG at quality 100, whatever the file extension.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
            return null;
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
            return null;
        }

        return file;
    }

    /**
     * Turns on the view's drawing cache and passes the cached bitmap to saveBitmap. The returned
     * file is what shareIt attaches.
     */
    public File takeScreenshot(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        File file = saveBitmap(bitmap);

        return file;
    }

    /**
     * Static entry point that forwards to the private shareIt of the given activity.
     */
    public static void sharePost(PostLoad activity, File file, String message) {
        activity.shareIt(file, message);
    }

    private void shareIt(File file, String message) {

        // The authority string must match a FileProvider declared for the app. The provider's path
        // configuration must also cover the TCMS folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "com.mivitra.tuitionclassmanagementsystem.provider", file);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "TCMS APP");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Fetches the post list on a worker thread, then caches and renders it on the UI thread in
     * onPostExecute.
     */
    private class GetPostsData extends AsyncTask<String, String, String> {
        public ProgressDialog pDialog;

        public GetPostsData() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... arg0) {
            String url = arg0[0];

            String stringResponse = "";
            try {
                String charset = "UTF-8";
                // Timeout in milliseconds passed to MultipartUtility.
                int connectTimeout = 2000;
                MultipartUtility multipart = new MultipartUtility(url, charset, connectTimeout);
                multipart.addFormField("action", "get_posts");
                multipart.addFormField("close", "close");
                // the last line of the response is kept
                for(String res: multipart.finish()) {
                    stringResponse = res;
                }
            } catch (Exception e) {
                // doInBackground runs off the main thread, so the connection error toast is posted
                // to the UI thread.
                PostLoad.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(PostLoad.this.getApplicationContext(), PostLoad.this.getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Returns an empty string when the request threw before any response line was read.
            return stringResponse;
        }

        @Override
        public void onPostExecute(String result) {

            // Runs on the UI thread, so the views can be rebuilt directly here.
            if (result != null) {
                try {
                    // Parsing failures, including an empty result, are caught silently, and the
                    // cards drawn from the cache stay on screen.
                    JSONObject jsonObject = new JSONObject(result);
                    response = jsonObject.getBoolean("response");
                    message = jsonObject.getString("message");

                    if (response) {
                        // update cache data
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("motivational_post_cache", result);
                        // commit writes synchronously, so the cache is stored before the list is
                        // redrawn.
                        editor.commit();

                        LinearLayout conversationLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
                        conversationLayout.removeAllViews();
                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {

                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            String image_url = jsonObj.optString("image_url").toString();
                            String heading_color = jsonObj.optString("heading_color").toString();
                            String mobile_color = jsonObj.optString("mobile_color").toString();
                            String email_color = jsonObj.optString("email_color").toString();
                            String messagePost = jsonObj.optString("message").toString();

                            String senderName = "";

                            addDynamicPosts(senderName, image_url, heading_color, mobile_color, email_color, messagePost);
                        }

                    }

                } catch (Exception e) {
                }

            }

        }
    }
}
