/*
 * Loads one contract's payment history from the server and shows it, sorted by due day, on a
 * ContractHistoryActivity. fetchHistory stores that activity in a static field and starts an
 * asynchronous request. NetworkTools.agentDone later passes the response array to historyReceived,
 * which rebuilds the shared list and shows it through the stored activity, so fetchHistory must
 * run first.
 */
package ir.teldelin.bimepasargad.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import ir.teldelin.bimepasargad.R;
import ir.teldelin.bimepasargad.activity.ContractHistoryActivity;
import ir.teldelin.bimepasargad.activity.MainActivity;
import ir.teldelin.bimepasargad.entity.ContractHistory;
import ir.teldelin.bimepasargad.util.Constants;
import ir.teldelin.bimepasargad.util.NetworkTools;
import ir.teldelin.bimepasargad.util.NoNetworkException;
import ir.teldelin.bimepasargad.util.SecurePreferences;
import ir.teldelin.bimepasargad.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractHistoryService {
    /**
     * Each refresh assigns a new list rather than clearing this one, so a list already obtained
     * from getHistoryList keeps its old contents.
     */
    private static List<ContractHistory> historyList = new LinkedList<>();
    private static ContractHistoryActivity activity;

    public static void reloadHistory(ContractHistoryActivity activity, String contractCode) {
        historyList = new LinkedList<>();
        fetchHistory(activity, contractCode);
    }

    public static List<ContractHistory> getHistoryList() {
        return historyList;
    }

    public static void fetchHistory(ContractHistoryActivity activity, String contractCode) {
        ContractHistoryService.activity = activity;
        try {
            String url = Constants.SERVER_ADDRESS + "m.jsp" +
                    "?service=history" +
                    "&contractCode=" + contractCode +
                    "&nationalCode=" + SecurePreferences.get(activity, "REGISTER_NATIONAL_CODE");

            // Returns at once; the response arrives later in historyReceived.
            NetworkTools.runAgent(url, activity, NetworkTools.SERVICE_HISTORY);
        } catch (NoNetworkException e) {
            MainActivity.showMessage(activity, activity.getString(R.string.network_error), true);
        } catch (Exception e) {
            Log.d("shera", "Exception");
            MainActivity.showMessage(activity, activity.getString(R.string.result_failed), true);
        }
    }

    /**
     * Runs on the UI thread once the request ends. A null array, as NetworkAgent passes after an
     * IOException, shows the failure message and keeps the previous list.
     */
    public static void historyReceived(JSONArray jsonArray, Context context) {
        if (jsonArray != null) {
            try {
                historyList = new LinkedList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    historyList.add(makeFromJson(jsonArray.getJSONObject(i)));
                }
                // Sort by due date (day precision), oldest first
                Collections.sort(historyList, new Comparator<ContractHistory>() {
                    @Override
                    public int compare(ContractHistory lhs, ContractHistory rhs) {
                        int ret = 0;
                        try {
                            // Times are dropped, so two entries due on one day at 10:00 and 08:00
                            // compare as 0; because Collections.sort is stable they stay in the
                            // server's order. Any exception here also yields 0.
                            Date d1 = Utils.removeTimeFromDateObject(lhs.getDueDate());
                            Date d2 = Utils.removeTimeFromDateObject(rhs.getDueDate());

                            if (d1.after(d2))
                                ret = 1;
                            else if (d1.before(d2))
                                ret = -1;
                        } catch (Exception ex) {
                        }
                        return ret;
                    }
                });
                // Uses the activity saved by fetchHistory, not the context argument.
                activity.showHistoryRecyclerView(historyList);
            } catch (JSONException e) {
                // A bad field in any one element discards the whole response, leaving an empty
                // list.
                historyList = new LinkedList<>();
                MainActivity.showMessage(context, context.getString(R.string.result_failed), true);
            }
        } else
            MainActivity.showMessage(context, context.getString(R.string.result_failed), true);
    }

    @NonNull
    private static ContractHistory makeFromJson(JSONObject jsonObject) throws JSONException {
        ContractHistory result = new ContractHistory();
        result.setAmount(jsonObject.getInt("AMOUNT"));
        result.setDueDate(new Date(jsonObject.getLong("DUE_DATE")));
        result.setOrder(jsonObject.getInt("ORDER"));
        // A PAYMENT_DATE of 0 becomes a null real date; other values, like DUE_DATE, are read as
        // epoch milliseconds.
        result.setRealDate(jsonObject.getLong("PAYMENT_DATE") == 0 ? null : new Date(jsonObject.getLong("PAYMENT_DATE")));
        result.setState(jsonObject.getString("STATE"));
        return result;
    }

}
