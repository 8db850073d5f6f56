package ir.teldelin.bimepasargad.service;

public class JalaliCalendar {

    // Days before the start of each Gregorian month in a common year
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * Converts a Gregorian date to the Jalali (solar hijri) calendar, using the 33-year arithmetic
     * leap rule. Months are 0-based on both sides, as in java.util.Calendar.
     */
    public static YearMonthDate gregorianToJalali(YearMonthDate gregorian) {
        int gy = gregorian.getYear();
        int gm = gregorian.getMonth() + 1;
        // Leap days up to the date are counted through the end of February, hence the next year after it
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gregorian.getDate() + DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the next five 30, the last 29 or 30
        if (days < 186) {
            return new YearMonthDate(jy, days / 31, 1 + days % 31);
        }
        return new YearMonthDate(jy, 6 + (days - 186) / 30, 1 + (days - 186) % 30);
    }

    public static class YearMonthDate {

        private int year;
        private int month;
        private int date;

        public YearMonthDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDate() {
            return date;
        }
    }
}
