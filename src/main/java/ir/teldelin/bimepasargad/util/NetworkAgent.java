/*
 * Runs one server request in the background for NetworkTools.runAgent. On the UI thread, it then
 * forwards the resulting JSON array with its service id to NetworkTools.agentDone.
 */
package ir.teldelin.bimepasargad.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONArray;

class NetworkAgent extends AsyncLoader {

    private String url;

    private String message;
    /**
     * Separate from AsyncLoader's field of the same name; useLoadedInfo below reads this one.
     */
    private JSONArray jsonArray;
    private int serviceId;

    NetworkAgent(String url, Context context, int serviceId) {
        this.url = url;
        this.context = context;
        this.serviceId = serviceId;
    }

    /**
    * Performs the agent activity.
    *
    * @param url Arguments.
    * @return null.
    */
    @Override
    protected Void doInBackground(String... url) {
        JSONTools jsonTools = new JSONTools();
        try {
            // Timestamp parameter so that responses are not cached
            String u = this.url;
            // Adds a parameter with ? or & depending on whether a query already exists. The
            // varargs argument is ignored in favour of the constructor URL.
            u += (u.contains("?") ? "&" : "?");
            u += "agt=" + String.valueOf(System.currentTimeMillis());

            jsonArray = jsonTools.getJSONArray(u, "Post", new LinkedList<>(), this.context);
        } catch (IOException err) {
            jsonArray = null;
        }
        return null;
    }

    @Override
    protected void useLoadedInfo() {
        Log.d("shera", this.jsonArray == null ? "ERROR" : this.jsonArray.toString());
        NetworkTools.agentDone(jsonArray, serviceId, context);
    }
}
