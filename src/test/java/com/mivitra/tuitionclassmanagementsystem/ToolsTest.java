/*
 * Tests drawer tools of the admin home. ToolsTest extends SignedUpAdmin, so before each test a new
 * account is created on the server and stored in prefs. Each test builds MainMenu directly and
 * reaches a tool through open, which taps a drawer item, checks the class of the started screen
 * and builds it. The covered tools are sender id creation, the home slider change through the
 * cropper, the academy QR share, the signature pad, and the help screens. Server-backed results
 * are awaited with SignedUpAdmin.waitFor, which fails after 15 s.
 */
package com.mivitra.tuitionclassmanagementsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.navigation.NavigationView;
import com.mivitra.OnlineSMS.CreateSenderID;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends SignedUpAdmin {

    public static Activity open(MainMenu menu, int item, Class<? extends Activity> screen) {
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity consumes the intent, so repeated calls on one menu each see only
        // the newest screen.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** A sender id must be six letters; a good one is stored on the server and in the app. */
    @Test
    public void createSenderId() throws Exception {
        CreateSenderID sender = (CreateSenderID) open(Robolectric.buildActivity(MainMenu.class).setup().get(), R.id.nav_sender_id, CreateSenderID.class);
        EditText input = sender.findViewById(R.id.senderIdET);
        input.setText("ABC");
        sender.createButton(null);
        // Three letters are rejected with an error on the field.
        assertEquals("Sender ID Should be only six Alpha Characters", input.getError().toString());

        input.setText("BRIGHT");
        sender.createButton(null);
        // Six letters are accepted; the id is stored in prefs once the server replies.
        waitFor(() -> prefs.getString("user_sender_id", "").equals("BRIGHT"));
        assertTrue(((TextView) sender.findViewById(R.id.senderIDTV)).getText().toString().startsWith("New Sender ID Created"));
    }

    /** With a paid plan the home slider's picture is changed through the server and the slider reloads. */
    @Test
    public void changeHomeSlider() throws Exception {
        // Stored before MainMenu is built, so the menu reads the plan name when it is created.
        prefs.edit().putString("user_plan_name", "Gold").commit();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.editSliderImageView).performClick();
        Intent start = shadowOf(menu).getNextStartedActivity();
        // The controller is kept so the screen can be recreated below.
        org.robolectric.android.controller.ActivityController<SliderActivity> screen = Robolectric.buildActivity(SliderActivity.class, start).setup();
        // Passes the view tagged "2" from the content tree, as the tap on that slide would.
        screen.get().changeSlider(screen.get().findViewById(android.R.id.content).findViewWithTag("2"));
        Intent cropIntent = shadowOf(screen.get()).getNextStartedActivity();
        // The crop result must be handled by the recreated instance, not the one that started the
        // cropper.
        SliderActivity slider = screen.recreate().get(); // the phone turned while cropping
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        File picture = new File(slider.getCacheDir(), "slide.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40×20 JPEG in the cache is the picture returned to the cropper.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(slider).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The slider finishes with HomeFragment.RESULT_CODE only after the server accepts the
        // picture.
        waitFor(() -> shadowOf(slider).getResultCode() == HomeFragment.RESULT_CODE);
        // Expected after changing the view tagged "2": five colon-separated fields, only the
        // second set to 1.
        assertEquals("0:1:0:0:0", prefs.getString("user_slider_code", ""));
    }

    /** The academy's QR card is shared with its name and code; a drawn signature is saved. */
    @Test
    public void shareAcademyQrCodeAndSaveSignature() throws Exception {
        prefs.edit().putString("user_academy_name", "Bright Academy").commit();
        // The TCMS folder on external storage is created before the QR card is produced.
        new File(Environment.getExternalStorageDirectory(), "TCMS").mkdir();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_academy_qr, 0);
        // The drawer starts a chooser; the share itself is the intent inside EXTRA_INTENT.
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the account code the server assigned in signUp.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Academy Code : " + prefs.getString("user_code", "")));

        SignatureActivity signature = (SignatureActivity) open(menu, R.id.nav_signature, SignatureActivity.class);
        ((SignaturePad) signature.findViewById(R.id.signaturePad)).setSignatureBitmap(Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888));
        signature.findViewById(R.id.saveButton).performClick();
        // Saving writes the 60×30 bitmap set on the pad to signFile.
        assertTrue(signature.signFile.exists());
    }

    /** Help, SMS help and about open from the drawer. */
    @Test
    public void helpScreens() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Each open fails unless that exact screen class was started. Because every call consumes
        // its intent, the three checks do not see each other's screens.
        open(menu, R.id.nav_help, HelpActivity.class);
        open(menu, R.id.nav_sms_help, SMSHelp.class);
        open(menu, R.id.nav_about, AboutApp.class);
    }
}
