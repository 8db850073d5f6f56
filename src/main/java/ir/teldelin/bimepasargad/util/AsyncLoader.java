/*
 * Base AsyncTask that shows a non-cancelable progress dialog while work runs, then hands the
 * result to useLoadedInfo on the UI thread. Subclasses supply context and override doInBackground
 * and useLoadedInfo.
 */
package ir.teldelin.bimepasargad.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import ir.teldelin.bimepasargad.R;

import org.json.JSONArray;

public class AsyncLoader extends AsyncTask<String, Void, Void> {
    public Context context;
    JSONArray jsonArray;
    private ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.downloading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    AsyncLoader.this.cancel(true);
                }
            });
        } catch (Exception e) {
            // If the dialog cannot be created or shown, for example with a null context, the task
            // still runs and onPostExecute skips dismissing it.
            progressDialog = null;
        }
    }

    @Override
    protected Void doInBackground(String... url) {
        // The base does no loading; it only clears jsonArray.
        jsonArray = null;
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        useLoadedInfo();

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    protected void useLoadedInfo() {
        if (jsonArray != null) {
            Log.i("shera", String.valueOf(jsonArray.length()));
        }
    }
}
