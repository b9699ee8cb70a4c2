/*
 * Date arithmetic and formatting for the app. Keys and values that are stored or sent use fixed
 * ASCII patterns ("yyyy-MM-dd", "HH:mm"); text shown to the user follows the device locale. Patterns
 * ending in 'Z' are read and written in UTC, all others in the device time zone.
 */
package com.ixletix.shared.utilities;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
    private static final String SHORT_KEY = "yyyy-MM-dd";
    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Created lazily by shared(). Some helpers are static and others are instance methods, but
     * none of them read any instance state.
     */
    private static DateHelper instance;

    /**
     * Synchronized so that two threads calling it at once get the same instance.
     */
    public static synchronized DateHelper shared() {
        if (instance == null) {
            instance = new DateHelper();
        }
        return instance;
    }

    /**
     * A new SimpleDateFormat is built for every call because that class is not thread-safe.
     * Locale.US keeps digits and month text in ASCII whatever the device language. Only a pattern
     * ending in a quoted 'Z', such as ISO, switches to UTC; "HH:mm" stays in the device zone.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    private static Date parse(String text, String pattern) {
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field rolls over instead
            // of failing, e.g. month 13 becomes January of the next year.
            return format(pattern).parse(text);
        } catch (ParseException | NullPointerException e) {
            Logger.e("DateHelper", "cannot parse " + text + " as " + pattern);
            return null;
        }
    }

    private static Calendar calendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static String getShortKeyString(Date date) {
        return format(SHORT_KEY).format(date);
    }

    public static String getStringyyyyMMdd(Date date) {
        return format(SHORT_KEY).format(date);
    }

    public static String getStringHHmm(Date date) {
        return format("HH:mm").format(date);
    }

    /**
     * "H:mm" accepts both "7:05" and "07:05". The result falls on 1 January 1970 in the device
     * zone, so only its hour and minute mean anything.
     */
    public static Date formatHHmm(String time) {
        return parse(time, "H:mm");
    }

    public static String formatLocalDateString(Date date, String skeleton) {
        // The skeleton names the fields to show, and the platform orders and punctuates them for
        // the locale, e.g. "MMMd" becomes "MMM d" in US English.
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * month is compared directly with Calendar.MONTH, so it must be zero-based. For example, with
     * today on day 10 of month index 5 and a birthday on day 20 of the same month, the birthday
     * has not come yet and one year is taken off.
     */
    public static int getAge(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        if (now.get(Calendar.MONTH) < month || (now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    public static boolean isValidData(Date date) {
        // Accepts dates from year 2000 up to the current moment; null and future dates fail.
        return date != null && calendar(date).get(Calendar.YEAR) >= 2000 && !date.after(new Date());
    }

    public static Date getDateBegin(Date date) {
        Calendar cal = calendar(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The start of the next day minus 1 ms gives 23:59:59.999 in the device zone; Calendar.add
     * keeps this right on 23- or 25-hour days.
     */
    public Date getDateEnd(Date date) {
        Calendar cal = calendar(getDateBegin(date));
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTime();
    }

    public Date TodayBegin() {
        return getDateBegin(new Date());
    }

    public Date getMonthBeginDate(Date date) {
        Calendar cal = calendar(getDateBegin(date));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * The first instant of the next month minus 1 ms, e.g. the last millisecond of the 30th in a
     * 30-day month.
     */
    public Date getMonthEndDate(Date date) {
        Calendar cal = calendar(getMonthBeginDate(date));
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTime();
    }

    public Date addDays(Date date, int days) {
        Calendar cal = calendar(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public Date addMinutes(Date date, int minutes) {
        Calendar cal = calendar(date);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

    /**
     * Whole calendar days from the day of to back to the day of from (positive when to is earlier).
     */
    public Long getDays(Date from, Date to) {
        // Rounding the millisecond gap absorbs daylight-saving shifts: a 23-hour gap gives 0.958,
        // which rounds to 1 day.
        return Math.round((getDateBegin(from).getTime() - getDateBegin(to).getTime()) / (double) DateUtils.DAY_IN_MILLIS);
    }

    public boolean isToday(Date date) {
        // Both dates are reduced to device-zone day keys, so any time on the same calendar day
        // counts.
        return getShortKeyString(date).equals(getShortKeyString(new Date()));
    }

    public boolean isYesterday(Date date) {
        return getShortKeyString(date).equals(getShortKeyString(addDays(new Date(), -1)));
    }

    /**
     * month is zero-based, as a DatePicker gives it.
     */
    public Date getDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight of that day in the device
        // zone.
        cal.clear();
        cal.set(year, month, day);
        return cal.getTime();
    }

    /**
     * month is 1 to 12, as the bead's packets give it.
     */
    public Date getDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        return cal.getTime();
    }

    /**
     * month is 1 to 12.
     */
    public Calendar getCalendar(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return cal;
    }

    public Date getDateFromStr(String text, String pattern) {
        return parse(text, pattern);
    }

    public Date getDateFromString(String iso) {
        return parse(iso, ISO);
    }

    /**
     * Identical to getDateFromStr: UTC is used only when the pattern ends in a quoted 'Z'.
     */
    public Date getDateFromUTC(String text, String pattern) {
        return parse(text, pattern);
    }

    public Date stringToDate(String shortKey) {
        return parse(shortKey, SHORT_KEY);
    }

    public String formatDateString(Date date, String pattern) {
        return format(pattern).format(date);
    }

    public String formatDateStringOnlyHourMinute(Date date) {
        return formatLocalDateString(date, "jm");
    }

    public String formatLocalDate(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public String formatLocalDateWithoutHMS(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public String formatLocalMonth(Date date) {
        return formatLocalDateString(date, "yMMMM");
    }

    public String formatLocalYear(Date date) {
        return formatLocalDateString(date, "y");
    }

    public String formatLocalWeekFirstDay(Date date) {
        return formatLocalDateString(weekFirstDay(date), "MMMd");
    }

    public String formatLocalWeekRange(Date date) {
        Date first = weekFirstDay(date);
        return formatLocalDateString(first, "yMMMd") + " - " + formatLocalDateString(addDays(first, 6), "yMMMd");
    }

    private Date weekFirstDay(Date date) {
        Calendar cal = calendar(getDateBegin(date));
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so adding SUNDAY minus the current
        // value steps back to Sunday whatever the locale's first weekday is. For example, a
        // Wednesday (4) moves back 3 days.
        cal.add(Calendar.DATE, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        return cal.getTime();
    }

    /**
     * dayOfWeek is Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
     */
    public String formatWeek(int dayOfWeek) {
        String[] names = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        // getShortWeekdays has 8 entries with an unused index 0, so valid values index the array
        // directly; anything outside 1 to 7 gives "".
        return dayOfWeek >= 1 && dayOfWeek < names.length ? names[dayOfWeek] : "";
    }

    /**
     * month is 1 to 12.
     */
    public String formatMonth(int month) {
        String[] names = DateFormatSymbols.getInstance(Locale.getDefault()).getShortMonths();
        // getShortMonths is zero-based, so a 1 to 12 month is shifted down by one.
        return month >= 1 && month <= 12 ? names[month - 1] : "";
    }

    /**
     * Hours appear only from 3600 upward, e.g. 3725 gives "1:02:05" while 125 gives "2:05"; the
     * leading field is never zero-padded.
     */
    public String formatTimer(int seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public String getFormattedPrefixDate(Date date) {
        // Relative day text such as "Yesterday", measured in whole days from now, followed by the
        // locale's hour and minute.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS)
                + " " + formatLocalDateString(date, "jm");
    }

    public String getLocalMdFromShortKey(String shortKey) {
        Date date = stringToDate(shortKey);
        // Text that cannot be parsed as a short key is returned unchanged instead of being
        // formatted.
        return date == null ? shortKey : formatLocalDateString(date, "MMMd");
    }
}
