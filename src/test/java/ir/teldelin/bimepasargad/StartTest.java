/*
 * Checks the first start of MainActivity without registration: the toolbar has a logo and the
 * update item, and the login dialog shows with year spinners bounded by today's Jalali year.
 */
package ir.teldelin.bimepasargad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;

import ir.teldelin.bimepasargad.activity.MainActivity;
import ir.teldelin.bimepasargad.service.DateService;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensWithToolbarAndLoginDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getLogo());
        assertNotNull(toolbar.getMenu().findItem(R.id.miUpdate));

        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        assertTrue(login.getDialog().isShowing());
        Dialog dialog = login.getDialog();
        // DateService gives the current Jalali year, which only has to be above 1400.
        int year = new DateService(new Date()).getJYear();
        assertTrue(year > 1400);
        Spinner birthYear = dialog.findViewById(R.id.birthYear);
        // Birth years run from 1300 up to the current year.
        assertEquals("1300", birthYear.getAdapter().getItem(0));
        assertEquals(String.valueOf(year), birthYear.getAdapter().getItem(birthYear.getCount() - 1));
        Spinner policyYear = dialog.findViewById(R.id.p5);
        // Policy years run from 86 up to the current year minus 1300, so in 1404 the last entry is
        // 104.
        assertEquals("86", policyYear.getAdapter().getItem(0));
        assertEquals(String.valueOf(year - 1300), policyYear.getAdapter().getItem(policyYear.getCount() - 1));
    }
}
