package ir.teldelin.bimepasargad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ir.teldelin.bimepasargad.util.JSONTools;
import ir.teldelin.bimepasargad.util.SecurePreferences;

import java.util.LinkedList;

import insurer.InsurerServer;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the tests and the start command share: the stand-in server, a registered user, waiting for fetches. */
public final class AppHarness {

    /** A holder of the stand-in's data: national code, mobile, ID serial, birth year, an active policy. */
    public static final String[] ALI = {"0012345678", "09121234567", "123456", "1360", "48/30001/0/0/98/1001"};
    public static final String[] MARYAM = {"0098765432", "09351112233", "654321", "1370", "48/30001/0/0/99/2001"};

    public static void startServer() throws Exception {
        InsurerServer.start(InsurerServer.DATA_FILE);
    }

    /** Registers the person as the login dialog does, with the code that the stand-in sends by SMS. */
    public static void register(Context context, String[] person) throws Exception {
        startServer();
        new JSONTools().getJSONArray("https://api.example:8008/m.jsp?service=login&nationalCode=" + person[0]
                + "&phone=" + person[1] + "&serial=" + person[2] + "&birthYear=" + person[3]
                + "&contractCode=" + person[4] + "&ac=", "Post", new LinkedList<>(), context);
        String[] keys = {"REGISTER_NATIONAL_CODE", "REGISTER_PHONE", "REGISTER_SERIAL", "REGISTER_BIRTH_YEAR", "REGISTER_CONTRACT_CODE"};
        for (int i = 0; i < keys.length; i++) {
            SecurePreferences.put(context, keys[i], person[i]);
        }
        SecurePreferences.put(context, "REGISTER_ACTIVATION_CODE", InsurerServer.lastCodeSentTo(person[1]));
        SecurePreferences.put(context, "REGISTER_KEY", "REGISTER_OK");
    }

    /** Runs the main looper until no progress dialog of a fetch is showing any more. */
    public static void awaitFetch() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                busy |= dialog instanceof ProgressDialog && dialog.isShowing();
            }
            if (!busy) {
                return;
            }
            assertTrue("no answer in time", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    /** The message of the alert that MainActivity.showMessage showed last. */
    public static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    public static String text(RecyclerView list, int position, int viewId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }
}
