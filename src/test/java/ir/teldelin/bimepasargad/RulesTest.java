/*
 * Checks three helper rules in isolation: thousands grouping in Utils.putCommaToNumber, the order
 * that ContractHistoryService.historyReceived gives installments, and SecurePreferences reading
 * back a stored value and null for a key never stored.
 */
package ir.teldelin.bimepasargad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import ir.teldelin.bimepasargad.activity.ContractHistoryActivity;
import ir.teldelin.bimepasargad.service.ContractHistoryService;
import ir.teldelin.bimepasargad.util.SecurePreferences;
import ir.teldelin.bimepasargad.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void putsCommasBetweenThousands() {
        // The suffix is appended as given. A negative number keeps its sign before the first
        // group, and three digits or fewer get no comma.
        assertEquals("1,234,567 ریال", Utils.putCommaToNumber(1234567, " ریال"));
        assertEquals("123,456", Utils.putCommaToNumber(123456, ""));
        assertEquals("123", Utils.putCommaToNumber(123, ""));
        assertEquals("-1,234", Utils.putCommaToNumber(-1234L, ""));
    }

    @Test
    public void ordersInstallmentsByDueDayOldestFirst() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractHistoryActivity.class).putExtra("code", "none");
        // An unknown code still gives the service a live activity. Its own fetch is awaited first
        // so that it cannot replace the rows built below.
        ContractHistoryActivity activity = Robolectric.buildActivity(ContractHistoryActivity.class, intent).setup().get();
        AppHarness.awaitFetch();
        long day = 24L * 60 * 60 * 1000;
        // Due dates are set from noon today, so adding two hours stays on the same day.
        long noon = Utils.removeTimeFromDateObject(new java.util.Date()).getTime() + day / 2;
        long[] dueDates = {noon + 3 * day, noon + 2 * 60 * 60 * 1000, noon - 5 * day, noon};
        JSONArray rows = new JSONArray();
        for (int i = 0; i < dueDates.length; i++) {
            rows.put(new JSONObject().put("ORDER", i).put("AMOUNT", 1).put("DUE_DATE", dueDates[i]).put("PAYMENT_DATE", 0).put("STATE", "UNPAID"));
        }

        ContractHistoryService.historyReceived(rows, activity);

        // Rows 1 and 3 both fall on today, and 1 stays ahead of 3 although 3 is two hours earlier.
        // So only the day is compared, and ties keep their input order: -5 days, today (1, 3),
        // then +3 days.
        int[] orders = {2, 1, 3, 0};
        for (int i = 0; i < orders.length; i++) {
            assertEquals(orders[i], ContractHistoryService.getHistoryList().get(i).getOrder());
        }
    }

    @Test
    public void securePreferencesReadBackWhatWasStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecurePreferences.put(context, "REGISTER_PHONE", "09121234567");

        assertEquals("09121234567", SecurePreferences.get(context, "REGISTER_PHONE"));
        // A key that was never put reads back as null.
        assertNull(SecurePreferences.get(context, "REGISTER_SERIAL"));
    }
}
