/*
 * Runs the contract list screen and also provides static helpers shared by the other activities:
 * toolbar setup, animated RecyclerView setup, alert messages and the registration check. On
 * creation it fetches contracts only when secure preferences mark the device as registered.
 * Otherwise it shows a login dialog that cannot be cancelled, seeded from the intent extras.
 * showContractsRecyclerView fills the list from the contracts passed to it, and the menu can
 * reload the contracts or show the support guide.
 */
package ir.teldelin.bimepasargad.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import ir.teldelin.bimepasargad.R;
import ir.teldelin.bimepasargad.adapter.ContractRVAdapter;
import ir.teldelin.bimepasargad.dialog.UserLoginDialogFragment;
import ir.teldelin.bimepasargad.entity.Contract;
import ir.teldelin.bimepasargad.service.ContractService;
import ir.teldelin.bimepasargad.util.SecurePreferences;

import java.util.LinkedList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;
import jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setToolbar(this);
        // Contracts are fetched only for a registered device, so the screen stays empty behind the
        // login dialog until registration is done.
        if (!isNotRegistered(this))
            ContractService.fetchContracts(this);
        // Called whatever the registration state, because showLoginDialog repeats the check and
        // shows nothing for a registered device. The "" argument only matters when the intent
        // carries no extras.
        showLoginDialog("");
    }

    /**
     * Returns false only when the stored REGISTER_KEY value equals REGISTER_OK. A null value, a
     * different value or any exception while reading the preferences all count as not registered.
     */
    public static boolean isNotRegistered(Context context) {
        boolean result = true;
        try {
            String key = SecurePreferences.get(context, "REGISTER_KEY");
            if (key != null && key.equals("REGISTER_OK")) {
                result = false;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    private void showLoginDialog(String errorMessage) {
        try {
            if (isNotRegistered(this)) {
                String newErrorMessage = errorMessage;
                String nationalCode = "";
                String contractCode = "";
                String serial = "";
                String phone = "";
                String birthYear = "";
                boolean isActivationMode = false;

                // When extras exist, each field is replaced by the extra of the same key. A
                // missing key yields null, including the error message, which overrides the
                // errorMessage argument.
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    newErrorMessage = b.getString("errorMessage");
                    nationalCode = b.getString("nationalCode");
                    contractCode = b.getString("contractCode");
                    serial = b.getString("serial");

                    phone = b.getString("phone");
                    birthYear = b.getString("birthYear");
                    isActivationMode = b.getBoolean("IS_ACTIVATION_MODE", false);
                }

                // Only the error message is turned from null into ""; the other fields are passed
                // to the dialog even if they are null.
                if (newErrorMessage == null) {
                    newErrorMessage = "";
                }

                FragmentManager fm = getSupportFragmentManager();
                UserLoginDialogFragment dialog = new UserLoginDialogFragment();
                Bundle args = new Bundle();
                args.putString("errorMessage", newErrorMessage);
                args.putString("nationalCode", nationalCode);
                args.putString("contractCode", contractCode);
                args.putString("serial", serial);
                args.putString("phone", phone);
                args.putString("birthYear", birthYear);
                args.putBoolean("IS_ACTIVATION_MODE", isActivationMode);
                dialog.setArguments(args);
                // Not cancelable, so the back key or a touch outside the dialog cannot dismiss it
                // before login.
                dialog.setCancelable(false);
                dialog.show(fm, "login");
            }
        } catch (Exception e) {
            // A failure here is only logged, so the dialog just does not appear.
            Log.d("shera: MainActivity", e.toString());
        }
    }

    public void showContractsRecyclerView(List<Contract> contracts) {
        // Builds a fresh adapter on every call and appends contracts at the end index, so the list
        // keeps the order of the given contracts.
        ContractRVAdapter adapter = new ContractRVAdapter(new LinkedList<Contract>(), this);
        prepareRecycler(this, R.id.contract_rv, adapter);
        for (Contract aContract : contracts) {
            adapter.addItem(aContract, adapter.getItemCount());
        }
    }

    /**
     * Needs the activity's layout to be inflated already, since the RecyclerView is looked up by
     * id. The caller's adapter is wrapped first in a fade (alpha) adapter and then in a scale
     * adapter, and the outer one is installed.
     */
    public static void prepareRecycler(AppCompatActivity activity, int recyclerID, RecyclerView.Adapter adapter) {
        RecyclerView rv = activity.findViewById(recyclerID);
        // Fixed size tells RecyclerView that adapter changes do not alter its own dimensions,
        // which lets it skip some layout passes.
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        rv.setLayoutManager(llm);
        rv.setItemAnimator(new FadeInAnimator());
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        // Scale-in lasts 1000 ms with an overshoot. Because setFirstOnly is false, items animate
        // each time they are bound, not only on their first appearance.
        scaleAdapter.setDuration(1000);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setFirstOnly(false);
        rv.setAdapter(scaleAdapter);
    }

    public static void setToolbar(AppCompatActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar, so getSupportActionBar is non-null in the
        // lines that follow, as long as the layout has R.id.toolbar.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        activity.getSupportActionBar().setDisplayUseLogoEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int i = item.getItemId();
        if (i == R.id.miUpdate) {
            ContractService.reloadContracts(MainActivity.this);
        } else if (i == R.id.miSupport) {
            showMessage(this, getString(R.string.support_guide), true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Shows an alert with an empty title, the given message and an OK button whose listener adds
     * nothing to the default dismissal. If building or showing the dialog throws, the same message
     * falls back to a short Toast.
     */
    public static void showMessage(Context context, String message, boolean isCancelable) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle("")
                    .setMessage(message)
                    .setCancelable(isCancelable)
                    .setPositiveButton(
                            context.getString(R.string.error_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
                    )
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } catch (Exception e) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

}
