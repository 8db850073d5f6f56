/*
 * Fetches the registered user's contracts from the server and keeps them in a static list used as
 * a cache. fetchContracts shows the cached list when it is non-empty; otherwise it sends a login
 * request built from stored registration fields. contractsReceived, called through
 * NetworkTools.agentDone, fills the list and shows it on the MainActivity saved by fetchContracts.
 * reloadContracts empties the cache first to force a new request.
 */
package ir.teldelin.bimepasargad.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import ir.teldelin.bimepasargad.R;
import ir.teldelin.bimepasargad.activity.MainActivity;
import ir.teldelin.bimepasargad.entity.Contract;
import ir.teldelin.bimepasargad.util.Constants;
import ir.teldelin.bimepasargad.util.NetworkTools;
import ir.teldelin.bimepasargad.util.NoNetworkException;
import ir.teldelin.bimepasargad.util.SecurePreferences;
import ir.teldelin.bimepasargad.util.Utils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractService {
    private static List<Contract> contracts = new LinkedList<>();
    /**
     * Saved by fetchContracts and used by contractsReceived to display the result, so a response
     * goes to the last activity passed in.
     */
    private static MainActivity mainActivity;

    public static void reloadContracts(MainActivity activity) {
        contracts = new LinkedList<>();
        fetchContracts(activity);
    }

    public static List<Contract> getContracts() {
        return contracts;
    }

    public static void fetchContracts(MainActivity activity) {
        mainActivity = activity;

        // A non-empty cache is shown directly with no network call; if the server returns an empty
        // array, every later call sends a new request.
        if (contracts.isEmpty()) {
            try {
                String nationalCode = SecurePreferences.get(mainActivity, "REGISTER_NATIONAL_CODE");
                String contractCode = SecurePreferences.get(mainActivity, "REGISTER_CONTRACT_CODE");
                String phone = SecurePreferences.get(mainActivity, "REGISTER_PHONE");
                String serialNo = SecurePreferences.get(mainActivity, "REGISTER_SERIAL");
                String birthYear = SecurePreferences.get(mainActivity, "REGISTER_BIRTH_YEAR");
                String activationCodeStr = SecurePreferences.get(mainActivity, "REGISTER_ACTIVATION_CODE");

                // When Utils.isEmpty reports either code empty, the method returns without a
                // request or a message.
                if (Utils.isEmpty(nationalCode) || Utils.isEmpty(contractCode))
                    return;

                String url = Constants.SERVER_ADDRESS + "m.jsp" +
                        "?service=login" +
                        "&nationalCode=" + nationalCode +
                        "&contractCode=" + contractCode +
                        "&phone=" + phone +
                        "&serial=" + serialNo +
                        "&birthYear=" + birthYear +
                        "&ac=" + activationCodeStr;

                NetworkTools.runAgent(url, mainActivity, NetworkTools.SERVICE_CONTRACTS);
            } catch (NoNetworkException e) {
                MainActivity.showMessage(mainActivity, mainActivity.getString(R.string.network_error), true);
            } catch (Exception e) {
                Log.d("shera", "Exception");
                MainActivity.showMessage(mainActivity, mainActivity.getString(R.string.result_failed), true);
            }
        } else
            mainActivity.showContractsRecyclerView(contracts);
    }

    /**
     * A null array leaves the cache untouched and shows nothing.
     */
    public static void contractsReceived(JSONArray jsonArray, Context context) {
        if (jsonArray != null) {
            try {
                contracts = new LinkedList<>();
                // Any occurrence of serviceMessage in the response text is taken as a server
                // message. The first element's serviceMessage is shown and the cache stays empty,
                // so the next fetchContracts call asks again.
                if (!jsonArray.toString().contains("serviceMessage")) {
                    for (int i = 0; i < jsonArray.length(); i++)
                        contracts.add(makeFromJson(jsonArray.getJSONObject(i)));

                    mainActivity.showContractsRecyclerView(contracts);
                } else {
                    String serviceMessage = jsonArray.getJSONObject(0).getString("serviceMessage");
                    MainActivity.showMessage(context, serviceMessage, true);
                }
            } catch (JSONException e) {
                // A parse failure in any element discards the contracts read so far.
                contracts = new LinkedList<>();
                MainActivity.showMessage(context, context.getString(R.string.result_failed), true);
            }
        }
    }

    @NonNull
    private static Contract makeFromJson(JSONObject jsonObject) throws JSONException {
        Contract myContract = new Contract();
        myContract.setCode(jsonObject.getString("contractCode"));
        myContract.setOwner(jsonObject.getString("ownerName"));
        myContract.setStatusMessage(jsonObject.getString("message"));
        // A contract counts as active exactly when Utils.isEmpty reports its status message empty;
        // any message marks it inactive.
        myContract.setIsActive(Utils.isEmpty(myContract.getStatusMessage()));
        return myContract;
    }
}
