/*
 * Converts a Gregorian Date to Jalali year, month and day once, in the constructor, and exposes
 * them as numbers or as a year/month/day string. If the conversion throws, the exception is
 * printed and all three fields stay 0.
 */
package ir.teldelin.bimepasargad.service;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateService {

    private Date gDate;
    private int jYear, jMonth, jDay;
    private JalaliCalendar.YearMonthDate gYearMonthDate;
    private JalaliCalendar.YearMonthDate jYearMonthDate;

    public DateService(Date gDate) {
        this.gDate = gDate;

        try {
            this.gYearMonthDate = getGYMD();
            this.jYearMonthDate = JalaliCalendar.gregorianToJalali(gYearMonthDate);

            this.jYear = jYearMonthDate.getYear();
            this.jMonth = jYearMonthDate.getMonth();
            this.jDay = jYearMonthDate.getDate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JalaliCalendar.YearMonthDate getGYMD() throws Exception {
        Calendar cal = new GregorianCalendar();
        cal.setTime(gDate);
        // Calendar.MONTH is zero-based and is passed unchanged; the time zone is the device
        // default.
        return new JalaliCalendar.YearMonthDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    public String getJDateStr() {
        String s = "";
        try {
            // One is added to the month for display, so jMonth 0 with jDay 5 prints as year/1/5;
            // parts are not zero-padded.
            s = "" + this.jYear + "/" + (this.jMonth + 1) + "/" + this.jDay;
        } catch (Exception e) {
        }
        return s;
    }

    public int getJYear() {
        return jYear;
    }

    public int getJMonth() {
        return jMonth;
    }

    public int getJDay() {
        return jDay;
    }
}
