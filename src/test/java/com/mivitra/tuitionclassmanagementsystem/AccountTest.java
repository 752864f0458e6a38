/*
 * Drives the admin's account flows end to end under Robolectric: signing in from the start screen
 * through the Google account picker, signing up through the form, signing in again with a known
 * address, a refused sign-in, and editing the account with a cropped logo. signIn hands the picked
 * account back to LoginActivity. next then polls the main looper until a new screen is started,
 * because the server's reply arrives on other threads. signUp chains these steps and is reused by
 * two tests. The tests share state through the app's "TuitionClassManagementSystem" preferences,
 * which they read and, in one case, clear.
 */
package com.mivitra.tuitionclassmanagementsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mivitra.Backup.LoginRestoreActivity;
import com.mivitra.UserAccount.UpdateAccountActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The admin's sign-in, sign-up and account edit, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own address and its
     * first sign-in is always for an unknown account.
     */
    private final String email = "admin" + System.nanoTime() + "@example.com";

    /**
     * Mode 0 is MODE_PRIVATE. This is the same named file the app writes its session and user
     * fields to.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TuitionClassManagementSystem", 0);
    }

    /** Runs the main looper while the server answers on its own threads, for up to 15 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 50 ms give the 15 s limit. This loop does not fail on timeout; callers
        // assert afterwards, as next does.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * getNextStartedActivity consumes the intent it returns. The one-element array keeps the
     * intent the lambda polled so it can be returned.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Fails when no screen was started within the wait.
        assertNotNull(next[0]);
        return next[0];
    }

    /** From the start: Admin, accepts the disclaimer, taps the Google button and picks the account as the picker returns it. */
    private static LoginActivity signIn(String account) {
        // Starting at MainActivity reaches the login the way a user does, through the Admin
        // button's intent.
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        start.findViewById(R.id.onAdminLogin).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Granting requiredPermissions first keeps the login from stopping to ask, so the
        // disclaimer is the latest dialog when the next line confirms it.
        shadowOf(login.getApplication()).grantPermissions(login.requiredPermissions);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The Google button's child view starts the account picker. Its result carries the chosen
        // name and the type "com.google"; refusedSignInShowsTheServersMessage passes an empty
        // name.
        Intent picker = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        // Returns before the server answers, so callers wait with next or waitFor.
        return login;
    }

    /** A new e-mail goes to the sign-up form; it creates the account and opens MainMenu. */
    private MainMenu signUp() throws InterruptedException {
        Intent form = next(signIn(email));
        // A first sign-in with this address must lead to the sign-up form.
        assertEquals(SignupActivity.class.getName(), form.getComponent().getClassName());
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, form).setup().get();
        // The form is prefilled with the address picked at sign-in.
        assertEquals(email, signup.emailET.getText().toString());
        signup.nameET.setText("Ravi Kumar");
        signup.mobileNumberET.setText("+919812345678");
        signup.findViewById(R.id.signupBT).performClick();
        // The first tap, with no academy name, must be refused with this error on the field, and
        // no screen is started.
        assertEquals(signup.getString(R.string.enter_valid_user_academy), signup.academyNameET.getError().toString());
        signup.academyNameET.setText("Bright Academy");
        signup.findViewById(R.id.signupBT).performClick();
        // The second tap sends the form and opens MainMenu only after the server replies.
        Intent menu = next(signup);
        assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
        return Robolectric.buildActivity(MainMenu.class, menu).setup().get();
    }

    @Test
    public void newEmailSignsUpAndKnownEmailSignsInThroughRestore() throws InterruptedException {
        // MainMenu takes the academy name as its title.
        assertEquals("Bright Academy", signUp().getTitle().toString());
        assertEquals(email, prefs().getString("use_mail", ""));
        String code = prefs().getString("user_code", "");
        // The account code assigned by the server must have been stored.
        assertFalse(code.isEmpty());

        // Clearing every preference stands for a fresh install, so the second sign-in can rely
        // only on the server's record.
        prefs().edit().clear().commit();
        Intent restore = next(signIn(email));
        assertEquals(LoginRestoreActivity.class.getName(), restore.getComponent().getClassName());
        // The known address goes to restore and brings back the same account code as before.
        assertEquals(code, prefs().getString("user_code", ""));
        // the server holds no backup of this new academy: straight on to MainMenu, signed in
        LoginRestoreActivity activity = Robolectric.buildActivity(LoginRestoreActivity.class, restore).setup().get();
        assertEquals(MainMenu.class.getName(), next(activity).getComponent().getClassName());
        // The session flag is set only once restore hands over to MainMenu.
        assertTrue(prefs().getBoolean("my_account_session", false));
    }

    @Test
    public void refusedSignInShowsTheServersMessage() throws InterruptedException {
        LoginActivity login = signIn("");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal text reaches the user as a toast.
        assertEquals("E-mail is required", ShadowToast.getTextOfLatestToast());
        // A refused sign-in starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void updateAccountWithNewLogoFromTheDrawer() throws Exception {
        MainMenu menu = signUp();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_update_account, 0);
        // The update screen opens prefilled with the current academy name.
        UpdateAccountActivity update = Robolectric.buildActivity(UpdateAccountActivity.class, next(menu)).setup().get();
        assertEquals("Bright Academy", update.academyNameET.getText().toString());

        // the logo: pick a picture through the cropper
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the storage permission granted, tapping the logo starts the cropper directly.
        update.profileImage.performClick();
        Intent cropIntent = shadowOf(update).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        File picture = new File(update.getCacheDir(), "logo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 40×40 JPEG to the cache to serve as the picture the cropper's own picker
            // returns.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the cropper's picker with the file. The cropper's result is then relayed to the
        // update screen under the original crop intent.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        shadowOf(update).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(update.imageChanged);
        // The cropped logo is copied to TCMS/Academy/academy.jpg on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TCMS/Academy/academy.jpg").exists());

        ((EditText) update.findViewById(R.id.academyNameET)).setText("Bright Star Academy");
        update.findViewById(R.id.signupBT).performClick();
        // Saving finishes the screen only after the server replies.
        waitFor(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        // The new name is written back to the preferences as well as sent.
        assertEquals("Bright Star Academy", prefs().getString("user_academy_name", ""));
    }

    @Test
    public void drawerOpensResetPassword() {
        // MainMenu is built directly, with no sign-up.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_reset_password, 0);
        Intent reset = shadowOf(menu).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // The reset screen must stay open after setup.
        assertFalse(Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get().isFinishing());
    }
}
