/*
 * Shows the next payment due on a contract and sends the user to a web payment page. The contract
 * code comes either from the "c" query parameter of a VIEW link, which also starts MainActivity,
 * or from the "code" extra. fetchFirstToPay sends the code and the stored national code through
 * NetworkTools. The static received method fills the fields from the first element of a JSON
 * array, reaching the screen through the static activity field. doPay opens the browser, and when
 * that returns, onActivityResult opens ContractHistoryActivity for the same contract.
 */
package ir.teldelin.bimepasargad.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ir.teldelin.bimepasargad.R;
import ir.teldelin.bimepasargad.entity.ContractHistory;
import ir.teldelin.bimepasargad.service.DateService;
import ir.teldelin.bimepasargad.util.NetworkTools;
import ir.teldelin.bimepasargad.util.NoNetworkException;
import ir.teldelin.bimepasargad.util.SecurePreferences;
import ir.teldelin.bimepasargad.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PaymentActivity extends AppCompatActivity {

    /**
     * Set in onCreate so that the static received method can update the most recently created
     * instance. received assumes this field has already been set.
     */
    private static PaymentActivity activity;
    private String contractCode;
    private TextView order;
    private TextView amount;
    private TextView dueDate;
    private TextView billId;
    private TextView paymentId;
    private TextView message;
    /**
     * Null when the launching intent has no "owner" extra; it is still forwarded to the history
     * screen.
     */
    String ownerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        activity = this;
        Intent in = getIntent();
        // A link launch carries its data in the URI, not in extras, so the code is read from the
        // query parameter instead.
        if (Intent.ACTION_VIEW.equals(in.getAction())) {
            contractCode = in.getData().getQueryParameter("c");
            startActivity(new Intent(this, MainActivity.class));
        } else {
            contractCode = in.getStringExtra("code");
        }
        ((TextView) findViewById(R.id.payment_code)).setText(contractCode);
        ownerName = in.getStringExtra("owner");
        ((TextView) findViewById(R.id.payment_owner)).setText(ownerName);
        order = findViewById(R.id.payment_order);
        amount = findViewById(R.id.payment_amount);
        dueDate = findViewById(R.id.payment_date);
        billId = findViewById(R.id.payment_bill);
        paymentId = findViewById(R.id.payment_payment);
        message = findViewById(R.id.payment_message);

        MainActivity.setToolbar(this);
        fetchFirstToPay();
    }

    private void fetchFirstToPay() {
        try {
            // Both values are URL-encoded by encodeParam. The request is tagged
            // SERVICE_FIRST_TO_PAY for NetworkTools.
            String url = "https://lifepay.insurer.example:8008/m.jsp?service=firstToPay&contractCode=" + encodeParam(contractCode)
                    + "&nationalCode=" + encodeParam(SecurePreferences.get(this, "REGISTER_NATIONAL_CODE"));
            NetworkTools.runAgent(url, this, NetworkTools.SERVICE_FIRST_TO_PAY);
        } catch (NoNetworkException e1) {
            MainActivity.showMessage(this, getString(R.string.network_error), true);
        } catch (Exception e) {
            Log.d("shera", "Exception");
            MainActivity.showMessage(this, getString(R.string.result_failed), true);
        }
    }

    /**
     * A non-empty status is shown in the message view. Nothing here hides that view again, so a
     * status stays visible after later successful updates. Null history clears all five value
     * fields.
     */
    private void setValues(ContractHistory contractHistory, String status) {
        if (!Utils.isEmpty(status)) {
            message.setText(status);
            message.setVisibility(View.VISIBLE);
        }
        if (contractHistory != null) {
            order.setText(String.valueOf(contractHistory.getOrder()));
            // The amount is formatted with thousands separators plus a currency suffix, and the
            // due date is converted through DateService.
            amount.setText(Utils.putCommaToNumber(contractHistory.getAmount(), " ریال"));
            dueDate.setText(new DateService(contractHistory.getDueDate()).getJDateStr());
            billId.setText(contractHistory.getBillId());
            paymentId.setText(contractHistory.getPaymentId());
        } else {
            order.setText("");
            amount.setText("");
            dueDate.setText("");
            billId.setText("");
            paymentId.setText("");
        }
    }

    /**
     * Has three outcomes. A non-empty array uses only its first element and ignores the rest. An
     * empty array clears the fields and shows the empty-result text both inline and in a dialog. A
     * null array or a JSONException from parsing shows the failure text in both places.
     */
    public static void received(JSONArray receivedArray, Context context) {
        if (receivedArray != null) {
            try {
                if (receivedArray.length() > 0) {
                    ContractHistory contractHistory = makeFromJson(receivedArray.getJSONObject(0));
                    activity.setValues(contractHistory, null);
                } else {
                    activity.setValues(null, context.getString(R.string.result_first_pay_empty));
                    MainActivity.showMessage(context, context.getString(R.string.result_first_pay_empty), true);
                }
            } catch (JSONException e) {
                activity.setValues(null, context.getString(R.string.result_failed));
                MainActivity.showMessage(context, context.getString(R.string.result_failed), true);
            }

        } else {
            activity.setValues(null, context.getString(R.string.result_failed));
            MainActivity.showMessage(context, context.getString(R.string.result_failed), true);
        }
    }

    @NonNull
    private static ContractHistory makeFromJson(JSONObject obj) throws JSONException {
        ContractHistory result = new ContractHistory();
        result.setAmount(obj.getInt("AMOUNT"));
        result.setDueDate(new Date(obj.getLong("DUE_DATE")));
        result.setOrder(obj.getInt("ORDER"));
        result.setRealDate(obj.getLong("PAYMENT_DATE") == 0 ? null : new Date(obj.getLong("PAYMENT_DATE")));
        result.setState(obj.getString("STATE"));
        result.setBillId(obj.getString("BILL_ID"));
        result.setPaymentId(obj.getString("PAYMENT_ID"));
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int i = item.getItemId();
        if (i == R.id.miSupport) {
            MainActivity.showMessage(this, getString(R.string.support_guide), true);
        } else if (i == R.id.miBack) {
            this.finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    public void doPay(View view) {

        try {
            // The order number is read back from the order TextView, so it is whatever setValues
            // last wrote. Before data arrives it is "", which gives "o=" with an empty value.
            String url = "https://lifepay.insurer.example:8008/payment.jsp?o=" + encodeParam(order.getText()) + "&c=" + encodeParam(contractCode);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivityForResult(browserIntent, 1);
            // Hidden only after the browser intent starts, so the button cannot launch a second
            // payment. If anything throws, the exception is swallowed and the button stays
            // visible.
            view.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = new Intent(this, ContractHistoryActivity.class);
        intent.putExtra("code", contractCode);
        intent.putExtra("owner", ownerName);
        startActivity(intent);
    }


    /**
     * The cancel button behaves exactly like the back key.
     */
    public void doCancel(View view) {
        onBackPressed();
    }

    /**
     * String.valueOf accepts any object, including the CharSequence from getText. A null becomes
     * the text "null" before encoding; for example, a missing national code is sent as "null".
     */
    private static String encodeParam(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
