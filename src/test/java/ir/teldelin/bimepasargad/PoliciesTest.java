/*
 * Checks the policy list on the main screen and the installment history screen against the data
 * from InsurerServer, with the first holder registered before each test. The list test covers the
 * two policies, a hidden status line on the active one, that only the active one opens its
 * history, refreshing and the support menu. The history test covers five installments in order
 * with their dates and badge colours, the pay shortcut and the back item.
 */
package ir.teldelin.bimepasargad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ir.teldelin.bimepasargad.activity.ContractHistoryActivity;
import ir.teldelin.bimepasargad.activity.MainActivity;
import ir.teldelin.bimepasargad.activity.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PoliciesTest {

    @Before
    public void registerAli() throws Exception {
        // Runs before each test and stores the keys that AppHarness writes, including REGISTER_KEY
        // set to REGISTER_OK.
        AppHarness.register(RuntimeEnvironment.getApplication(), AppHarness.ALI);
    }

    @Test
    public void listsThePoliciesAndOpensOnlyActiveOnes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.awaitFetch();
        RecyclerView list = activity.findViewById(R.id.contract_rv);

        // This holder gets two policies: the active one first, then one whose status message is
        // shown.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("علی احمدی", AppHarness.text(list, 0, R.id.owner_name));
        assertEquals("48/30001/0/0/95/1002", AppHarness.text(list, 1, R.id.contract_code));
        assertEquals("این بیمه‌نامه بازخرید شده است", AppHarness.text(list, 1, R.id.status_message));
        // The active policy's status line is hidden rather than shown empty.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status_message).getVisibility());

        // Tapping the inactive row starts no activity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContractHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(AppHarness.ALI[4], history.getStringExtra("code"));
        assertEquals("علی احمدی", history.getStringExtra("owner"));

        // Refresh shows a progress dialog at once. Once the dialog closes, the list holds two
        // items again, so a refresh replaces the rows rather than appending to them.
        shadowOf(activity).clickMenuItem(R.id.miUpdate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        AppHarness.awaitFetch();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.contract_rv)).getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.miSupport);
        assertEquals(activity.getString(R.string.support_guide), AppHarness.lastMessage());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void listsInstallmentsOldestFirstWithTheirState() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractHistoryActivity.class)
                .putExtra("code", AppHarness.ALI[4]).putExtra("owner", "علی احمدی");
        ContractHistoryActivity activity = Robolectric.buildActivity(ContractHistoryActivity.class, intent).setup().get();
        AppHarness.awaitFetch();
        RecyclerView list = activity.findViewById(R.id.contract_history_rv);

        assertEquals(5, list.getAdapter().getItemCount());
        // Each card's order badge must carry the colour at its index; the last two share
        // window_background.
        int[] colours = {R.color.ok, R.color.my_accent, R.color.warning, R.color.window_background, R.color.window_background};
        for (int i = 0; i < 5; i++) {
            assertEquals(String.valueOf(i + 1), AppHarness.text(list, i, R.id.history_card_order));
            assertTrue(AppHarness.text(list, i, R.id.history_card_due_date).matches("14\\d\\d/\\d\\d?/\\d\\d?"));
            // Only the first two installments have a non-empty real date.
            assertEquals(i < 2, !AppHarness.text(list, i, R.id.history_card_real_date).isEmpty());
            View order = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.history_card_order);
            assertEquals(activity.getColor(colours[i]), ((ColorDrawable) order.getBackground()).getColor());
        }
        // Matches the first case of RulesTest's comma grouping.
        assertEquals("1,234,567 ریال", AppHarness.text(list, 0, R.id.history_card_amount));

        ViewGroup screen = (ViewGroup) list.getParent();
        // The last child of the list's parent is taken as the pay shortcut, and it opens
        // PaymentActivity with the same code and owner.
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(AppHarness.ALI[4], payment.getStringExtra("code"));
        assertEquals("علی احمدی", payment.getStringExtra("owner"));

        // The back menu item finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.miBack);
        assertTrue(activity.isFinishing());
    }
}
