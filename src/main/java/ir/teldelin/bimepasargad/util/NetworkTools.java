/*
 * Starts background server requests and routes their results. runAgent checks connectivity, then
 * starts a NetworkAgent tagged with a service id. When the agent finishes, agentDone dispatches
 * the array, which may be null, to the handler for that id on the UI thread.
 */
package ir.teldelin.bimepasargad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.teldelin.bimepasargad.activity.PaymentActivity;
import ir.teldelin.bimepasargad.dialog.UserLoginDialogFragment;
import ir.teldelin.bimepasargad.service.ContractHistoryService;
import ir.teldelin.bimepasargad.service.ContractService;

import org.json.JSONArray;

public class NetworkTools {
    public static final String OPERATION_RESULT = "result";
    public static final int SERVICE_LOGIN = 1;
    public static final int SERVICE_CONTRACTS = 2;
    public static final int SERVICE_HISTORY = 3;
    public static final int SERVICE_FIRST_TO_PAY = 4;
    public static final String RESULT_ERROR = "ERROR";
    public static final String RESULT_OK = "OK";

    public static boolean hasConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static void runAgent(String url, Context context, int serviceId) throws NoNetworkException {
        // Checked before any task is created, so callers can show a network message synchronously.
        if (!hasConnection(context))
            throw new NoNetworkException();

        NetworkAgent agent = new NetworkAgent(url, context, serviceId);
        // The argument is unused; NetworkAgent takes its URL from the constructor.
        agent.execute("");
    }

    protected static void agentDone(JSONArray jsonArray, int serviceId, Context context) {
        // Ids other than the four shown are ignored, so a result for an unknown id is dropped.
        switch (serviceId) {
            case NetworkTools.SERVICE_LOGIN:
                UserLoginDialogFragment.contractsReceived(jsonArray, context);
                break;
            case NetworkTools.SERVICE_CONTRACTS:
                ContractService.contractsReceived(jsonArray, context);
                break;
            case NetworkTools.SERVICE_HISTORY:
                ContractHistoryService.historyReceived(jsonArray, context);
                break;
            case NetworkTools.SERVICE_FIRST_TO_PAY:
                PaymentActivity.received(jsonArray, context);
                break;
        }
    }

}
