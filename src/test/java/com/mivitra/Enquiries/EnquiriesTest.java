/*
 * Robolectric tests of the enquiry screens, opened through the shared open, start and idle helpers
 * of AdminScreens. Each test records an enquiry with addEnquiry first, then works on EnquiryList,
 * where a row tap opens an options dialog; chooseOption always picks from the first row's dialog.
 * Results are checked on the screens, in toasts, in the SMS shadow and in the exported PDF rather
 * than in the database.
 */
package com.mivitra.Enquiries;

import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import static com.mivitra.expenses.AdminScreens.idle;
import static com.mivitra.expenses.AdminScreens.open;
import static com.mivitra.expenses.AdminScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.tuitionclassmanagementsystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EnquiriesTest {

    /** Records an enquiry through the app ("No" to the welcome message) and returns the screen it opens next. */
    static Intent addEnquiry(String name, String mobile) {
        // The screen is opened fresh on each call through the drawer item.
        AddEnquiryDetail add = open(R.id.nav_add_enquiry, AddEnquiryDetail.class);
        ((EditText) add.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) add.findViewById(R.id.mobileEditText)).setText(mobile);
        ((EditText) add.findViewById(R.id.addressEditText)).setText("Park Street");
        ((EditText) add.findViewById(R.id.enquiryTopicEditText)).setText("Maths");
        add.findViewById(R.id.saveButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the save finish and start the next screen.
        idle();
        // The Intent is only returned, not built; callers pass it to start to get the screen.
        return shadowOf(add).getNextStartedActivity();
    }

    static void chooseOption(EnquiryList list, int option) {
        ListView enquiries = list.findViewById(R.id.enquiryListview);
        // Clicks the first row using its view from the adapter, then taps the option by index in
        // the dialog that opens.
        enquiries.performItemClick(enquiries.getAdapter().getView(0, null, enquiries), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    /** A new enquiry opens its conversation log, where notes are added and listed. */
    @Test
    public void addEnquiryAndItsConversations() {
        // The screen started after saving is the conversation log for the new enquiry.
        EnquiryConversations conversations = start(addEnquiry("Meera", "+919800000001"), EnquiryConversations.class);
        assertEquals("Enquiry Added Successfully", ShadowToast.getTextOfLatestToast());
        ((EditText) conversations.findViewById(R.id.messageET)).setText("Asked about fees");
        conversations.findViewById(R.id.saveButton).performClick();
        ListView notes = conversations.findViewById(R.id.conversationListView);
        assertEquals(1, notes.getAdapter().getCount());
        // Each note row starts with its text and a newline, with more text after it.
        assertTrue(notes.getAdapter().getItem(0).toString().startsWith("Asked about fees\n"));

        // the list's "Conversation" option opens the same log
        EnquiryList list = open(R.id.nav_enquiries, EnquiryList.class);
        // Option 1 in the row dialog is the one that opens the log.
        chooseOption(list, 1);
        conversations = start(shadowOf(list).getNextStartedActivity(), EnquiryConversations.class);
        // The note added on the first visit is still there, so the log is read from stored notes.
        assertEquals(1, ((ListView) conversations.findViewById(R.id.conversationListView)).getAdapter().getCount());
    }

    static int count(EnquiryList list) {
        return ((ListView) list.findViewById(R.id.enquiryListview)).getAdapter().getCount();
    }

    /** An enquiry closed from its detail leaves the open list, is listed under Closed Enquiries and reopens from there. */
    @Test
    public void closeAndReopenEnquiry() {
        addEnquiry("Meera", "+919800000001");
        EnquiryList open = open(R.id.nav_enquiries, EnquiryList.class);
        // Option 0 opens a detail dialog whose statusBT toggles the enquiry's state.
        chooseOption(open, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.statusBT).performClick();
        idle();
        // The same list object drops the row once the status changes.
        assertEquals(0, count(open));

        // The closed-enquiries drawer item opens the same EnquiryList class, showing the other
        // status.
        EnquiryList closed = open(R.id.nav_closed_enquiries, EnquiryList.class);
        assertEquals(1, count(closed));
        chooseOption(closed, 0);
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.statusBT);
        // On a closed enquiry, the button is labelled with the state it will switch to.
        assertEquals("OPEN", status.getText().toString());
        status.performClick();
        idle();
        assertEquals(0, count(closed));
        // A freshly opened list of open enquiries shows it again.
        assertEquals(1, count(open(R.id.nav_enquiries, EnquiryList.class)));
    }

    /** Typing into the mobile field works; an enquiry without a country code in the mobile number is refused. */
    @Test
    public void mobileWithoutCountryCodeRefused() {
        AddEnquiryDetail add = open(R.id.nav_add_enquiry, AddEnquiryDetail.class);
        ((EditText) add.findViewById(R.id.nameEditText)).setText("Meera");
        ((EditText) add.findViewById(R.id.mobileEditText)).setText("9800000001");
        // With the event at (1,1), no Intent may be queued, so nothing like a contact picker
        // starts.
        add.findViewById(R.id.mobileEditText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)); // a tap on the text, not the contact icon
        assertNull(shadowOf(add).getNextStartedActivity());
        add.findViewById(R.id.saveButton).performClick();
        // The number without a leading country code is rejected with an error on the field itself.
        assertTrue(((EditText) add.findViewById(R.id.mobileEditText)).getError().toString().startsWith("Mobile Number must have Country Code"));
    }

    /** "Add Student" hands the enquiry to the admission screen; once admitted, the enquiry is deleted. */
    @Test
    public void enquiryTurnsIntoStudent() {
        addEnquiry("Meera", "+919800000001");
        EnquiryList list = open(R.id.nav_enquiries, EnquiryList.class);
        // Option 3 hands the enquiry over to admission.
        chooseOption(list, 3);
        Intent admit = shadowOf(list).getNextStartedActivity();
        assertEquals("com.mivitra.student_management.AddStudentDetail", admit.getComponent().getClassName());
        // Name, mobile and address travel as STUDENT_ extras.
        assertEquals("Meera", admit.getStringExtra("STUDENT_NAME"));
        assertEquals("+919800000001", admit.getStringExtra("STUDENT_MOBILE"));
        assertEquals("Park Street", admit.getStringExtra("STUDENT_ADDRESS"));

        // RESULT_OK acts as if admission succeeded. The list then asks to delete the enquiry, and
        // the positive button confirms.
        shadowOf(list).receiveResult(admit, Activity.RESULT_OK, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ((ListView) list.findViewById(R.id.enquiryListview)).getAdapter().getCount());
    }

    /** The enquirers listed get the broadcast message by SMS, and the list exports to PDF. */
    @Test
    public void messageEnquirersAndReport() {
        addEnquiry("Meera", "+919800000001");
        EnquiryList list = open(R.id.nav_enquiries, EnquiryList.class);
        list.findViewById(R.id.fab).performClick();
        EnquiryBroadcastSmsSend broadcast = start(shadowOf(list).getNextStartedActivity(), EnquiryBroadcastSmsSend.class);
        // Permissions are granted after the screen has started and before sending, so the send
        // goes through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        ((EditText) broadcast.findViewById(R.id.messageET)).setText("Dear [STUDENT_NAME], batches start Monday");
        broadcast.findViewById(R.id.sendSmsButton).performClick();
        assertEquals("+919800000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The [STUDENT_NAME] placeholder is replaced with each enquirer's own name.
        assertEquals("Dear Meera, batches start Monday", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        BarMenu.click(list, R.id.export_pdf);
        assertEquals("application/pdf", shadowOf(list).getNextStartedActivity().getType());
        // The report file is written under external storage at a fixed path and must not be empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TCMS/Reports/Expense Reports/Enquiry.pdf").length() > 0);

        // With checkActivities(true), starting an Intent that no installed activity resolves
        // throws, and the export turns that into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a phone without a PDF viewer
        BarMenu.click(list, R.id.export_pdf);
        assertEquals("No application found to open the PDF", ShadowToast.getTextOfLatestToast());
    }
}
