/*
 * Acts as a runnable entry rather than a check. It starts InsurerServer, registers the first
 * holder when the "registered" system property is true, and opens MainActivity. After waiting for
 * any fetch, it prints the visible screen, the toolbar menu titles and each dialog still showing,
 * as indented text.
 */
package ir.teldelin.bimepasargad;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ir.teldelin.bimepasargad.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README), not a test: starts the insurer stand-in, opens the launcher activity in
 * its host, Robolectric, and prints what the screen shows. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness.startServer();
        // Boolean.getBoolean reads a system property, so -Dregistered=true starts with a
        // registered holder.
        if (Boolean.getBoolean("registered")) {
            AppHarness.register(RuntimeEnvironment.getApplication(), AppHarness.ALI);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.awaitFetch();
        print(activity.getWindow().getDecorView(), "");
        // Menu items are not part of the printed view tree, so their titles are listed from the
        // Toolbar's menu.
        Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        // getShownDialogs also returns dialogs that were later dismissed, hence the isShowing
        // filter.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
    }

    /**
     * Walks the tree depth-first and skips each invisible view together with its subtree. The same
     * indent is passed down, so nesting does not deepen it.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because it is a subclass, and it prints as [hint:
        // text] even when empty.
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof Spinner) {
            System.out.println(indent + "[" + ((Spinner) view).getSelectedItem() + " v]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
