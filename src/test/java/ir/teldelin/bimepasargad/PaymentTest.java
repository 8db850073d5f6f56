/*
 * Drives the payment screen under Robolectric against InsurerServer after registering a holder
 * through AppHarness. Each test opens PaymentActivity, either with an intent carrying the policy
 * code and owner or with a link, and waits for its fetch. It then checks the fields shown, the
 * browser intent for paying, the history screen opened on a returned result and cancelling. The
 * last test covers the network-error path shared by the main, history and payment screens.
 */
package ir.teldelin.bimepasargad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.teldelin.bimepasargad.activity.ContractHistoryActivity;
import ir.teldelin.bimepasargad.activity.MainActivity;
import ir.teldelin.bimepasargad.activity.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The Robolectric application, used as the context for registration, intents and string
     * lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private PaymentActivity open(Intent intent) throws Exception {
        // setup() drives the activity through creation to a visible, resumed state, which starts
        // its fetch. awaitFetch then idles the main looper until the progress dialog closes, so
        // the fields are filled when this returns.
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        AppHarness.awaitFetch();
        return activity;
    }

    private static Intent forPolicy(Context context, String[] person) {
        // Index 4 of a holder array is the policy code. The owner extra is later expected back
        // unchanged on the history intent.
        return new Intent(context, PaymentActivity.class).putExtra("code", person[4]).putExtra("owner", "علی احمدی");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The pay and cancel buttons, in the row under the details. */
    private static View button(PaymentActivity activity, int index) {
        // The grandparent of payment_message is taken as the screen, and its third child as the
        // button row. Moving these views in the layout breaks the lookup.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.payment_message).getParent().getParent();
        return ((ViewGroup) screen.getChildAt(2)).getChildAt(index);
    }

    @Test
    public void showsTheFirstUnpaidInstallmentAndPaysIt() throws Exception {
        AppHarness.register(app, AppHarness.ALI);
        PaymentActivity activity = open(forPolicy(app, AppHarness.ALI));

        // The first dialog shown is the fetch progress, which carries the downloading text.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.downloading), shadowOf(progress).getMessage());
        // PoliciesTest sees real dates only on installments 1 and 2 of this policy, so the first
        // unpaid one shown is 3.
        assertEquals("3", text(activity, R.id.payment_order));
        // The amount is grouped and suffixed the way Utils.putCommaToNumber does it.
        assertEquals("2,500,000 ریال", text(activity, R.id.payment_amount));
        // Only the shape of a date from 1400 to 1499 is checked, not a fixed day.
        assertTrue(text(activity, R.id.payment_date).matches("14\\d\\d/\\d\\d?/\\d\\d?"));
        assertEquals("1001003", text(activity, R.id.payment_bill));
        assertEquals("30010003", text(activity, R.id.payment_payment));

        View pay = button(activity, 0);
        // Paying hands off to a browser through a view intent, and afterward the pay button is
        // expected to be GONE.
        pay.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The query carries the installment order o=3 and the policy code, with each "/" encoded
        // as %2F.
        assertEquals("https://lifepay.insurer.example:8008/payment.jsp?o=3&c=48%2F30001%2F0%2F0%2F98%2F1001", browser.getDataString());
        assertEquals(View.GONE, pay.getVisibility());

        // Feeding RESULT_OK back, as a return from the browser, should make the screen open the
        // history of the same policy and owner.
        shadowOf(activity).receiveResult(browser, Activity.RESULT_OK, null);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContractHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(AppHarness.ALI[4], history.getStringExtra("code"));
        assertEquals("علی احمدی", history.getStringExtra("owner"));
    }

    @Test
    public void saysSoWhenEveryInstallmentIsPaidAndCancels() throws Exception {
        AppHarness.register(app, AppHarness.MARYAM);
        PaymentActivity activity = open(forPolicy(app, AppHarness.MARYAM));

        // With no unpaid installment, the message view appears with result_first_pay_empty and the
        // order field stays empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.payment_message).getVisibility());
        assertEquals(activity.getString(R.string.result_first_pay_empty), text(activity, R.id.payment_message));
        assertEquals("", text(activity, R.id.payment_order));

        // Index 1 of the button row is cancel, which finishes the activity.
        button(activity, 1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returnLinkOpensThePaymentOfItsPolicy() throws Exception {
        AppHarness.register(app, AppHarness.ALI);
        // A view intent on the app's payment scheme carries the code in parameter c. The package
        // manager must resolve it to PaymentActivity, which is checked before opening it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bimepay://payment?c=" + AppHarness.ALI[4]));
        assertEquals(PaymentActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);

        // The intent comes from the link alone, without code or owner extras. The screen still
        // shows the code from the link and fetches installment 3.
        PaymentActivity activity = open(link);

        assertEquals(AppHarness.ALI[4], text(activity, R.id.payment_code));
        assertEquals("3", text(activity, R.id.payment_order));
    }

    @Test
    public void withoutNetworkEveryFetchSaysSoAndSendsNothing() throws Exception {
        AppHarness.register(app, AppHarness.ALI);
        // Clearing the active network info makes the connectivity manager report no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String networkError = app.getString(R.string.network_error);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each of the three screens must show the network-error alert right away: refresh on the
        // main screen, then opening history, then opening payment.
        shadowOf(main).clickMenuItem(R.id.miUpdate);
        assertEquals(networkError, AppHarness.lastMessage());
        Robolectric.buildActivity(ContractHistoryActivity.class, forPolicy(app, AppHarness.ALI)).setup();
        assertEquals(networkError, AppHarness.lastMessage());
        Robolectric.buildActivity(PaymentActivity.class, forPolicy(app, AppHarness.ALI)).setup();
        assertEquals(networkError, AppHarness.lastMessage());

        // No ProgressDialog may have been shown by any of the three screens; this is how "sends
        // nothing" is checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!(dialog instanceof ProgressDialog));
        }
    }
}
