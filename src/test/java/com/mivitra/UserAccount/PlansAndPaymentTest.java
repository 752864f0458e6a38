/*
 * Checks the plan purchase and payment verification screens, starting from a signed-up admin;
 * prefs and waitFor are inherited from SignedUpAdmin. The purchase test follows the plan list, the
 * payment screen, a coupon and a payment that fails. The verification test follows a failure
 * result to its details screen and back to the main menu.
 */
package com.mivitra.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.tuitionclassmanagementsystem.SignedUpAdmin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlansAndPaymentTest extends SignedUpAdmin {

    static void open(MainMenu menu, int item) {
        // Selects a drawer item as if it were tapped; callers read the screen it starts with
        // getNextStartedActivity.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /** Plans come from the server; a coupon lowers the amount; a payment stays unpaid and the plan is unchanged. */
    @Test
    public void listPlansApplyCouponAndPayStaysUnpaid() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        open(menu, R.id.nav_plans);
        PlansList plans = Robolectric.buildActivity(PlansList.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = plans.findViewById(R.id.plansListview);
        // The list fills once the plans arrive, so the test waits for three entries before tapping
        // the first.
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent payment = shadowOf(plans).getNextStartedActivity();
        // The first plan's price reaches the payment screen as the PAYMENT_AMOUNT string extra.
        assertEquals("199", payment.getStringExtra("PAYMENT_AMOUNT"));
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        ((EditText) pay.findViewById(R.id.couponCodeET)).setText("TCMS10");
        pay.couponCodeApply(null);
        waitFor(() -> pay.findViewById(R.id.discountRow).getVisibility() == View.VISIBLE);
        // With TCMS10 the discount row shows 19 and finalAmount holds 180, which is 199 minus 19.
        assertEquals("19", ((TextView) pay.findViewById(R.id.discountTV)).getText().toString());
        assertEquals("180", pay.finalAmount);

        // Pressing pay opens a confirmation whose positive button starts the payment. The wait
        // checks for a title view before reading it, because the latest dialog may have none.
        pay.paymentButton(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle) != null
                && "Payment Failed".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()));
        // After the failure the stored plan end date is still 0000-00-00.
        assertEquals("0000-00-00", prefs.getString("user_plan_end_date", ""));
    }

    /** A transaction the gateway doesn't know fails twice: the failure screen, then back to the main menu. */
    @Test
    public void verifyUnknownTransactionShowsFailure() throws Exception {
        Intent verify = new Intent(RuntimeEnvironment.getApplication(), PaymentVerification.class).putExtra("ORDER_ID", "TCMS-NONE");
        Activity verification = Robolectric.buildActivity(PaymentVerification.class, verify).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(verification).peekNextStartedActivity() != null);
        Intent failed = shadowOf(verification).getNextStartedActivity();
        assertEquals(PaymentFailedDetails.class.getName(), failed.getComponent().getClassName());
        assertEquals("TXN_FAILURE", failed.getStringExtra("PAYMENT_STATUS"));
        PaymentFailedDetails details = Robolectric.buildActivity(PaymentFailedDetails.class, failed).setup().get();
        // okButton is passed null as its view and must start MainMenu.
        details.okButton(null);
        assertEquals(MainMenu.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }
}
