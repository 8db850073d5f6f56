/*
 * Shows the payment history of one contract. The contract code and owner name come from the
 * launching intent's "code" and "owner" extras and are written into the header. The activity then
 * asks ContractHistoryService to fetch the history for that code. showHistoryRecyclerView fills
 * the list from the entries passed to it. The menu can reload the history, show the support guide
 * or close the screen, and goToPay opens PaymentActivity with the same two extras.
 */
package ir.teldelin.bimepasargad.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ir.teldelin.bimepasargad.R;
import ir.teldelin.bimepasargad.adapter.ContractHistoryRVAdapter;
import ir.teldelin.bimepasargad.entity.ContractHistory;
import ir.teldelin.bimepasargad.service.ContractHistoryService;

import java.util.LinkedList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContractHistoryActivity extends AppCompatActivity {

    /**
     * Kept so that the menu reload and goToPay reuse the code from the launching intent; it is
     * null if the intent has no "code" extra.
     */
    private String contractCode;
    private String ownerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_history);
        Intent intent = getIntent();
        contractCode = intent.getStringExtra("code");
        ((TextView) findViewById(R.id.history_contract_code)).setText(contractCode);
        ownerName = intent.getStringExtra("owner");
        ((TextView) findViewById(R.id.history_owner)).setText(ownerName);
        // Must follow setContentView, because setToolbar looks up R.id.toolbar in the inflated
        // layout.
        MainActivity.setToolbar(this);
        ContractHistoryService.fetchHistory(this, contractCode);
    }

    /**
     * Each call builds a new adapter over an empty list and installs it, replacing any earlier
     * one. It then appends each entry at the current item count, which keeps the input order; for
     * example, three entries land at positions 0, 1 and 2.
     */
    public void showHistoryRecyclerView(List<ContractHistory> contracts) {
        ContractHistoryRVAdapter adapter = new ContractHistoryRVAdapter(new LinkedList<ContractHistory>(), this);
        MainActivity.prepareRecycler(this, R.id.contract_history_rv, adapter);
        for (ContractHistory aContract : contracts) {
            adapter.addItem(aContract, adapter.getItemCount());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contract_history, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the three items handled here; any other item falls through to the
        // superclass result.
        boolean handled = true;
        int i = item.getItemId();
        if (i == R.id.miUpdate) {
            ContractHistoryService.reloadHistory(this, contractCode);
        } else if (i == R.id.miSupport) {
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
        // Wraps the base context so the Calligraphy library can apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is not used.
     */
    public void goToPay(View view) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("code", contractCode);
        intent.putExtra("owner", ownerName);
        startActivity(intent);
    }
}
