/*
 * Checks Gregorian-to-Jalali conversion through DateService.getJDateStr on fixed dates around the
 * year start, the change of month length and leap years. The helper takes 1-based months and
 * subtracts one for GregorianCalendar.
 */
package ir.teldelin.bimepasargad;

import static org.junit.Assert.assertEquals;

import ir.teldelin.bimepasargad.service.DateService;

import java.util.GregorianCalendar;

import org.junit.Test;

public class JalaliCalendarTest {

    private static String jalali(int year, int month, int day) {
        // The expected strings show no zero padding, for example 1405/9/26.
        return new DateService(new GregorianCalendar(year, month - 1, day).getTime()).getJDateStr();
    }

    @Test
    public void convertsKnownDatesAcrossMonthYearAndLeapYearEdges() {
        assertEquals("1405/9/26", jalali(2026, 12, 17));
        assertEquals("1404/1/1", jalali(2025, 3, 21));
        assertEquals("1403/10/12", jalali(2025, 1, 1));
        // Month 6 still has a 31st day, and the next Gregorian day starts month 7 at day 1.
        assertEquals("1404/6/31", jalali(2025, 9, 22));
        assertEquals("1404/7/1", jalali(2025, 9, 23));
        // the last day of a leap year and of a common one
        assertEquals("1403/12/30", jalali(2025, 3, 20));
        // 1402 ends on day 29 and 1403 on day 30, so of these two years only 1403 is a leap year.
        assertEquals("1402/12/29", jalali(2024, 3, 19));
        assertEquals("1403/1/1", jalali(2024, 3, 20));
        assertEquals("1402/12/10", jalali(2024, 2, 29));
    }
}
