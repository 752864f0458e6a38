/*
 * Changes the images of the home slider: the user picks one of the five places and an image,
 * which is uploaded through slider_update.php; the server's new slider code is stored and the
 * caller (HomeFragment) is told to reload the slider.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.Server_Configuration.ServerConstants;
import com.theartofdev.edmodo.cropper.CropImage;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

public class SliderActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    /**
     * The slider place being changed, 1 by default. It is saved in the instance state because this
     * activity may be recreated while the crop screen runs.
     */
    public int slider = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);
        prefs = getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, MODE_PRIVATE);
        if (savedInstanceState != null) {
            // Restores the place chosen before the crop screen opened, so the upload goes to the
            // right slider.
            slider = savedInstanceState.getInt("slider", 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("slider", slider);
    }

    /** The buttons of the five places carry their number as tag. */
    public void changeSlider(View view) {
        // The tag's text is parsed; for example, a tag of "3" sets slider to 3. A non-numeric tag
        // throws NumberFormatException.
        slider = Integer.parseInt(view.getTag().toString());
        // The cropped image comes back in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity().start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop fails the RESULT_OK check and uploads nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // The cropped file's path arrives in doInBackground as args[0].
            new UploadSlider().execute(CropImage.getActivityResult(data).getUri().getPath());
        }
    }

    private class UploadSlider extends AsyncTask<String, String, JSONObject> {

        @Override
        public JSONObject doInBackground(String... args) {
            try {
                MultipartUtility multipart = new MultipartUtility(ServerConstants.SLIDER_UPDATE, "UTF-8");
                multipart.addFormField("action", "update_slider");
                // "0" is sent when no user id is stored.
                multipart.addFormField("salt", prefs.getString("user_id", "0"));
                multipart.addFormField("academy", prefs.getString("user_code", ""));
                multipart.addFormField("slider", String.valueOf(slider));
                multipart.addFilePart("uploaded_file", new File(args[0]));
                List<String> response = multipart.finish();
                // Only the last line of the response is parsed as JSON; any earlier lines are
                // ignored.
                return new JSONObject(response.get(response.size() - 1));
            } catch (Exception e) {
                // Any failure, network or JSON, turns into null, which onPostExecute reports as a
                // failed update.
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject json) {
            // optBoolean gives false when "response" is missing, so a reply without it also counts
            // as a failure.
            if (json == null || !json.optBoolean("response")) {
                Toast.makeText(SliderActivity.this, "Slider not updated, please try again", Toast.LENGTH_LONG).show();
                return;
            }
            // Stores the user_slider_code of the first object in the server's data array.
            prefs.edit().putString("user_slider_code",
                    json.optJSONArray("data").optJSONObject(0).optString("user_slider_code")).commit();
            // The activity stays open, so HomeFragment receives this result only when the user
            // leaves. Each successful upload sets it again.
            setResult(HomeFragment.RESULT_CODE);
            Toast.makeText(SliderActivity.this, "Slider updated", Toast.LENGTH_SHORT).show();
        }
    }
}
