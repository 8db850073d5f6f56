/*
 * Walks the login dialog of MainActivity through filling, field checks, the SMS code step, a
 * server refusal and cancel, with InsurerServer started before each test. The helpers look the
 * dialog up through its "login" fragment on each call, because pressLogin replaces the activity
 * with the MainActivity it starts. fill splits the policy code into the dialog's fields, and error
 * reads the dialog's message line.
 */
package ir.teldelin.bimepasargad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ir.teldelin.bimepasargad.activity.MainActivity;
import ir.teldelin.bimepasargad.util.SecurePreferences;

import insurer.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * pressLogin replaces this, so views and the dialog must not be cached across a login press.
     */
    private MainActivity activity;

    @Before
    public void openLoginDialog() throws Exception {
        AppHarness.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Dialog dialog() {
        // Looked up on each call because the activity instance changes after each login press.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login")).getDialog();
    }

    private void type(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    private void select(int id, String item) {
        Spinner spinner = dialog().findViewById(id);
        // Picks an entry by its text. The item must be one the adapter holds, since getPosition
        // gives -1 otherwise.
        spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(item));
    }

    private void fill(String[] person) {
        // For example, 48/30001/0/0/98/1001 splits into 48, 30001, 0, 0, 98 and 1001; parts[0] is
        // not typed into any field.
        String[] parts = person[4].split("/");
        type(R.id.nationalCode, person[0]);
        type(R.id.phone, person[1]);
        type(R.id.serialNo, person[2]);
        select(R.id.birthYear, person[3]);
        type(R.id.p2, parts[1]);
        type(R.id.p3, parts[2]);
        type(R.id.p4, parts[3]);
        // The year part goes to a spinner that StartTest shows starting at 86, so it must be one
        // of its entries.
        select(R.id.p5, parts[4]);
        type(R.id.p6, parts[5]);
    }

    /** Presses login, waits for the answer and opens the MainActivity that it starts. */
    private void pressLogin() throws Exception {
        // The press restarts MainActivity. The new instance is built from the started intent so
        // that the dialog state it carries over can be checked.
        dialog().findViewById(R.id.login).performClick();
        AppHarness.awaitFetch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private String error() {
        return ((TextView) dialog().findViewById(R.id.error_message)).getText().toString();
    }

    @Test
    public void loginWithRightDataAsksForTheSmsCode() throws Exception {
        fill(AppHarness.ALI);
        pressLogin();

        // After a correct login, success_sms shows, the activation code field appears and the form
        // is hidden. The typed values and spinner selections survive the restart.
        assertEquals(activity.getString(R.string.success_sms), error());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.activationCode).getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.formItems).getVisibility());
        assertEquals(AppHarness.ALI[0], ((TextView) dialog().findViewById(R.id.nationalCode)).getText().toString());
        assertEquals("1001", ((TextView) dialog().findViewById(R.id.p6)).getText().toString());
        assertEquals("98", ((Spinner) dialog().findViewById(R.id.p5)).getSelectedItem());
    }

    @Test
    public void smsCodeConfirmsAndListsThePolicies() throws Exception {
        fill(AppHarness.ALI);
        pressLogin();

        // With the code field empty, the press fails locally and asks for the activation code.
        dialog().findViewById(R.id.login).performClick();
        assertEquals("لطفا کد فعالسازی را وارد نمایید", error());

        // With a wrong code the server refuses, fail_activation shows and REGISTER_KEY stays
        // unset.
        type(R.id.activationCode, "1");
        pressLogin();
        assertEquals(activity.getString(R.string.fail_activation), error());
        assertNull(SecurePreferences.get(activity, "REGISTER_KEY"));

        // The code InsurerServer recorded for this mobile completes registration. The next
        // activity then fetches and lists the two policies, hence the second awaitFetch.
        type(R.id.activationCode, InsurerServer.lastCodeSentTo(AppHarness.ALI[1]));
        pressLogin();
        AppHarness.awaitFetch();
        assertEquals("REGISTER_OK", SecurePreferences.get(activity, "REGISTER_KEY"));
        RecyclerView list = activity.findViewById(R.id.contract_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(AppHarness.ALI[4], AppHarness.text(list, 0, R.id.contract_code));
    }

    @Test
    public void fieldChecksShowTheirErrorAndCallNothing() {
        fill(AppHarness.ALI);
        // An empty national code is caught first.
        type(R.id.nationalCode, "");
        dialog().findViewById(R.id.login).performClick();
        assertEquals("لطفا کد ملی را وارد نمایید", error());

        type(R.id.nationalCode, AppHarness.ALI[0]);
        // A ten-digit mobile without the leading 0 fails the 09xxxxxxxxx format check.
        type(R.id.phone, "9121234567");
        dialog().findViewById(R.id.login).performClick();
        assertEquals("لطفا شماره موبایل را به صورت 09xxxxxxxxx وارد نمایید", error());

        // Only the login dialog was ever shown and no activity was started, so neither failed
        // check made a request.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        fill(AppHarness.ALI);
        // The other holder's mobile makes the server refuse. fail_mobile shows, and the form stays
        // open with the typed number kept.
        type(R.id.phone, AppHarness.MARYAM[1]);
        pressLogin();

        assertEquals(activity.getString(R.string.fail_mobile), error());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.formItems).getVisibility());
        assertEquals(AppHarness.MARYAM[1], ((TextView) dialog().findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void cancelGoesToTheHomeScreen() {
        // Cancel leaves through an intent to the home screen.
        dialog().findViewById(R.id.login_cancel).performClick();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
