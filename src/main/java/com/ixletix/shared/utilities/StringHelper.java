/*
 * Formats distances, durations and numbers for display and checks simple text input. Most display
 * output joins displayNumber with a localized unit string, often wrapping them in RelativeSizeSpan
 * so the number keeps full size and the unit is drawn at 80%. Unit strings come either from
 * DIApplication resources or from ChangeLanguageHelper. Separate helpers gather system bar views
 * for activity transitions.
 */
package com.ixletix.shared.utilities;

import android.app.Activity;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.util.Pair;

import com.ixletix.DIApplication;
import com.ixletix.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {
    /**
     * Builds transition participants from the status bar background (only when includeStatusBar is
     * set), the navigation bar background, then the caller's pairs. Bars the decor view lacks are
     * left out instead of being added as null views. A varargs call holding one null counts as no
     * extra pairs, but nulls in a longer list are kept.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Pair<View, String>[] createSafeTransitionParticipants(@NonNull Activity activity, boolean includeStatusBar, @Nullable Pair... otherParticipants) {
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Create pair of transition participants.
        List<Pair> participants = new ArrayList<>(3);
        addNonNullViewToTransitionParticipants(statusBar, participants);
        addNonNullViewToTransitionParticipants(navBar, participants);

        // skip the other participants when none or only a single null one is given
        if (otherParticipants != null && !(otherParticipants.length == 1
                && otherParticipants[0] == null)) {
            participants.addAll(Arrays.asList(otherParticipants));
        }
        return participants.toArray(new Pair[participants.size()]);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void addNonNullViewToTransitionParticipants(View view, List<Pair> participants) {
        if (view == null) {
            return;
        }
        participants.add(new Pair<>(view, view.getTransitionName()));
    }

    /**
     * Returns the last 17 characters of serialNumber; an input shorter than 17 characters makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public static String getMacAddress(String serialNumber) {
        return serialNumber.substring(serialNumber.length() - 17);
    }

    /**
     * Returns plain text with no spans. The cut-off is inclusive here, so exactly 1000 m stays in
     * metres as 1,000 (English symbols), while formatDistance switches to kilometres at 1000; 2500
     * m gives 2.5 in the km template.
     */
    public static CharSequence formatDistanceNoSpan(long meter) {
        long absValue = Math.abs(meter);

        if (absValue <= 1000) {
            return String.format(java.util.Locale.getDefault(), ChangeLanguageHelper.getStringById(R.string.Unit_shortMeterWithValue), displayNumber(absValue));
        } else {
            return String.format(java.util.Locale.getDefault(), ChangeLanguageHelper.getStringById(R.string.Unit_kmWithValue), displayNumber(absValue / 1000f));
        }
    }

    /**
     * The sign is dropped, so -1500 and 1500 both render as 1.5 km; only the unit word after the
     * template's first space is kept, drawn at 80% of the number's size.
     */
    public static CharSequence formatDistance(long meter) {
        CharSequence retval;
        long absValue = Math.abs(meter);

        if (absValue < 1000) {
            retval = getStringUsingSpannableValue(absValue, DIApplication.getInstance().getString(R.string.Unit_shortMeterWithValue));
        } else {
            retval = getStringUsingSpannableValue(Math.abs(absValue / 1000f), DIApplication.getInstance().getString(R.string.Unit_kmWithValue));
        }

        return retval;
    }

    /**
     * Plain-text variant using the small-unit templates; the formatted number text is passed as
     * the template's only format argument.
     */
    public static String formatSmallDistance(long meter) {
        String retval;
        long absValue = Math.abs(meter);

        if (absValue < 1000) {
            retval = String.format(DIApplication.getInstance().getString(R.string.Unit_shortMeterWithValueSmallUnit), displayNumber(absValue));
        } else {
            retval = String.format(DIApplication.getInstance().getString(R.string.Unit_kmWithValueSmallUnit), displayNumber(Math.abs(absValue / 1000f)));
        }

        return retval;
    }

    /**
     * Same metre/kilometre split as formatSmallDistance but with notification templates; the
     * result is a plain String despite the CharSequence return type.
     */
    public static CharSequence formatNotificationDistance(long meter) {
        String retval;
        long absValue = Math.abs(meter);

        if (absValue < 1000) {
            retval = String.format(DIApplication.getInstance().getString(R.string.Notification_shortMeterWithValue), displayNumber(absValue));
        } else {
            retval = String.format(DIApplication.getInstance().getString(R.string.Notification_kmWithValue), displayNumber(Math.abs(absValue / 1000f)));
        }

        return retval;
    }

    /**
     * Appends the whole unit string directly after the number with no separator, the unit at 80%;
     * a unit that is empty or only non-breaking spaces becomes an empty suffix. For example 5 and
     * "min" give "5min".
     */
    public static CharSequence getStringUsingSpannableString(Number value, String originalString) {
        SpannableString spannableNumber = new SpannableString(displayNumber(value));
        SpannableString spannableStr = new SpannableString("");
        if (originalString.replace("\u00a0", "").length() > 0) {
            spannableStr = new SpannableString(originalString);
        }
        spannableNumber.setSpan(new RelativeSizeSpan(1f), 0, spannableNumber.length(), 0);
        spannableStr.setSpan(new RelativeSizeSpan(0.8f), 0, spannableStr.length(), 0);
        return TextUtils.concat(spannableNumber, spannableStr);
    }


    /**
     * The template is split on spaces and only its second token is kept, with a leading space: "%s
     * km" and 2.5 give "2.5 km" with " km" scaled to 80%. A template without a space yields the
     * bare number.
     */
    public static CharSequence getStringUsingSpannableValue(Number value, String originalString) {
        SpannableString spannableNumber = new SpannableString(displayNumber(value));
        SpannableString spannableStr = new SpannableString("");
        String[] parts = originalString.split(" ");
        if (parts.length > 1) {
            spannableStr = new SpannableString(" " + parts[1]);
        }
        spannableNumber.setSpan(new RelativeSizeSpan(1f), 0, spannableNumber.length(), 0);
        spannableStr.setSpan(new RelativeSizeSpan(0.8f), 0, spannableStr.length(), 0);
        return TextUtils.concat(spannableNumber, spannableStr);
    }

    /**
     * Keeps at most one decimal digit, rounding half-even, and groups thousands with
     * default-locale symbols: 1234.56 gives "1,234.6", 0.25 gives "0.2", 0 gives "0".
     */
    public static String displayNumber(Number number) {
        DecimalFormat numberFormat = new DecimalFormat("###,###,##0.#");
        return numberFormat.format(number.doubleValue());
    }

    /**
     * Uses the default locale's symbols, so "1.234,5" yields 1234.5 under a German locale; parsing
     * stops at the first non-numeric character, and ParseException comes only when the text does
     * not start with a number.
     */
    public static double getNumberByString(String value) throws ParseException {
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        return nf.parse(value.toString()).doubleValue();
    }

    /**
     * No grouping and no decimals; halves round to even, so 2.5 gives "2" and 3.5 gives "4".
     */
    public static String displayNumberInteger(Number number) {
        DecimalFormat numberFormat = new DecimalFormat("###");
        return numberFormat.format(number.doubleValue());
    }

    /**
     * Needs word characters, dots or hyphens, an @, one or more dot-terminated labels and a final
     * 2 to 4 letter suffix, ignoring case; a plus sign in the local part or a longer suffix is
     * rejected.
     */
    public static boolean isEmailValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Only ASCII digits pass, and empty text also returns true.
     */
    public static boolean validNumberFormat(CharSequence text) {
        String expression = "^[0-9]*$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(text);

        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Only ASCII letters and digits pass, and empty text also returns true.
     */
    public static boolean validNumberEnglishFormat(CharSequence text) {
        String expression = "^[0-9A-Za-z]*$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(text);

        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Seconds show only when h and m are both 0, minutes alone when h is 0, hours alone when m is
     * 0, otherwise hours and minutes. The two-unit branch goes through String.format, which turns
     * the spans into plain text.
     */
    public static CharSequence formatTimeWithoutSeconds(int h, int m, int s) {
        CharSequence retval;
        if (h == 0 && m == 0) {
            retval = getStringUsingSpannableString(s, ChangeLanguageHelper.getStringById(R.string.Unit_sec));
        } else if (m > 0 && h == 0) {
            retval = getStringUsingSpannableString(m, ChangeLanguageHelper.getStringById(R.string.Unit_min));
        } else if (m == 0 && h > 0) {
            retval = getStringUsingSpannableString(h, ChangeLanguageHelper.getStringById(R.string.Unit_hr));
        } else {
            retval = String.format("%s %s", getStringUsingSpannableString(h, ChangeLanguageHelper.getStringById(R.string.Unit_hr)), getStringUsingSpannableString(m, ChangeLanguageHelper.getStringById(R.string.Unit_min)));
        }
        return retval;
    }

    public static CharSequence formatTimeWithoutSeconds(long second) {
        int s = (int) (second % 60);
        int totalMinute = (int) (second / 60);
        return formatTimeWithoutSeconds(totalMinute / 60, totalMinute % 60, s);
    }

    /**
     * Under 60 only seconds show. Seconds are added to the minutes text only below an hour: 125
     * gives 2 minutes 5 seconds, while 3725 goes to formatMiniutes(62) and its 5 seconds are
     * dropped.
     */
    public static String formatSeconds(int second) {
        if (second < 60) {
            return getStringUsingSpannableString(second, ChangeLanguageHelper.getStringById(R.string.Unit_sec)).toString();
        } else {
            int s = second % 60;
            if (s > 0 && second / 60 < 60) {
                return String.format("%s %s", formatMiniutes(second / 60), getStringUsingSpannableString(s, ChangeLanguageHelper.getStringById(R.string.Unit_sec)));
            } else {
                return String.format("%s", formatMiniutes(second / 60));
            }
        }
    }

    /**
     * Below 60 only minutes show; from 60 up, hours plus any remaining minutes, so 62 gives 1 hour
     * 2 minutes and 120 gives just 2 hours. Results are plain strings.
     */
    public static String formatMiniutes(int minute) {
        if (minute >= 60) {
            int h = minute / 60;
            int m = minute % 60;
            if (m > 0) {
                return String.format("%s %s", getStringUsingSpannableString(h, ChangeLanguageHelper.getStringById(R.string.Unit_hr)), getStringUsingSpannableString(m, ChangeLanguageHelper.getStringById(R.string.Unit_min)));
            } else {
                return getStringUsingSpannableString(h, ChangeLanguageHelper.getStringById(R.string.Unit_hr)).toString();
            }
        } else {
            return getStringUsingSpannableString(minute, ChangeLanguageHelper.getStringById(R.string.Unit_min)).toString();
        }
    }

    /**
     * Splits a total of seconds: 3725 gives totalMinute 62, so h = 1, m = 2, s = 5, which
     * formatTime(int, int, int) renders as hours and minutes only.
     */
    public static CharSequence formatTime(long second) {
        int s = (int) (second % 60);
        int totalMinute = (int) (second / 60);
        return formatTime(totalMinute / 60, totalMinute % 60, s);
    }

    /**
     * Same split as formatTime(long), but the result is HTML with each unit inside a small tag.
     */
    public static String formatHtmlTime(long second) {
        int s = (int) (second % 60);
        int totalMinute = (int) (second / 60);
        return formatHtmlTime(totalMinute / 60, totalMinute % 60, s);
    }

    /**
     * Branch order decides which units survive: hours with minutes first, then minutes with
     * seconds, then a single unit. So h = 1, m = 0, s = 5 gives only the hour part, and all zeros
     * keep the initial 0-second text.
     */
    public static String formatHtmlTime(int h, int m, int s) {
        String retval = String.format(Locale.getDefault(), "%d<small>%s</small>", 0, ChangeLanguageHelper.getStringById(R.string.Unit_sec));
        if (h > 0 && m > 0) {
            retval = String.format("%d<small>%s</small> %d<small>%s</small>",
                    h, ChangeLanguageHelper.getStringById(R.string.Unit_hr),
                    m, ChangeLanguageHelper.getStringById(R.string.Unit_min));
        } else if (m > 0 && s > 0) {
            retval = String.format("%d<small>%s</small> %d<small>%s</small>",
                    m, ChangeLanguageHelper.getStringById(R.string.Unit_min),
                    s, ChangeLanguageHelper.getStringById(R.string.Unit_sec));
        } else if (h > 0) {
            retval = String.format(Locale.getDefault(), "%d<small>%s</small>", h, ChangeLanguageHelper.getStringById(R.string.Unit_hr));
        } else if (m > 0) {
            retval = String.format(Locale.getDefault(), "%d<small>%s</small>", m, ChangeLanguageHelper.getStringById(R.string.Unit_min));
        } else if (s > 0) {
            retval = String.format(Locale.getDefault(), "%d<small>%s</small>", s, ChangeLanguageHelper.getStringById(R.string.Unit_sec));
        }
        return retval;
    }

    /**
     * Same branch order as formatHtmlTime without markup; since the results are plain strings,
     * getStringUsingSpannableString(String) rescales the unit words afterwards.
     */
    public static CharSequence formatTime(int h, int m, int s) {
        String retval = String.format(Locale.getDefault(), "%d%s", 0, ChangeLanguageHelper.getStringById(R.string.Unit_sec));
        if (h > 0 && m > 0) {
            retval = String.format("%s %s", getStringUsingSpannableString(h, ChangeLanguageHelper.getStringById(R.string.Unit_hr)), getStringUsingSpannableString(m, ChangeLanguageHelper.getStringById(R.string.Unit_min)));
        } else if (m > 0 && s > 0) {
            retval = String.format("%s %s", getStringUsingSpannableString(m, ChangeLanguageHelper.getStringById(R.string.Unit_min)), getStringUsingSpannableString(s, ChangeLanguageHelper.getStringById(R.string.Unit_sec)));
        } else if (h > 0) {
            retval = String.format(Locale.getDefault(), "%d%s", h, ChangeLanguageHelper.getStringById(R.string.Unit_hr));
        } else if (m > 0) {
            retval = String.format(Locale.getDefault(), "%d%s", m, ChangeLanguageHelper.getStringById(R.string.Unit_min));
        } else if (s > 0) {
            retval = String.format(Locale.getDefault(), "%d%s", s, ChangeLanguageHelper.getStringById(R.string.Unit_sec));
        }
        return getStringUsingSpannableString(retval);
    }

    /**
     * Compiles each localized unit string as a regular expression, scales every match to 80%, then
     * marks each single digit at full size.
     */
    public static CharSequence getStringUsingSpannableString(String originalString) {
        Spannable spannable = new SpannableStringBuilder(originalString);
        String hour = ChangeLanguageHelper.getStringById(R.string.Unit_hr);
        String min = ChangeLanguageHelper.getStringById(R.string.Unit_min);
        String sec = ChangeLanguageHelper.getStringById(R.string.Unit_sec);
        Matcher minMatcher = Pattern.compile(min).matcher(originalString);
        Matcher hrMatcher = Pattern.compile(hour).matcher(originalString);
        Matcher secMatcher = Pattern.compile(sec).matcher(originalString);
        Matcher valueMatcher = Pattern.compile("[0-9]").matcher(originalString);
        while (hrMatcher.find()) {
            spannable.setSpan(new RelativeSizeSpan(0.8f), hrMatcher.start(), hrMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        while (minMatcher.find()) {
            spannable.setSpan(new RelativeSizeSpan(0.8f), minMatcher.start(), minMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        while (secMatcher.find()) {
            spannable.setSpan(new RelativeSizeSpan(0.8f), secMatcher.start(), secMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        while (valueMatcher.find()) {
            spannable.setSpan(new RelativeSizeSpan(1f), valueMatcher.start(), valueMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return TextUtils.concat(spannable);
    }

    public static CharSequence getStringUsingSpannableSizeScaleString(String originalString, float scaleValue) {
        SpannableString spannableNumber = new SpannableString(originalString);
        spannableNumber.setSpan(new RelativeSizeSpan(scaleValue), 0, spannableNumber.length(), 0);
        return TextUtils.concat(spannableNumber);
    }

    /**
     * The switch has only a default branch, so every code yields the generic Error_default
     * message; a null code throws NullPointerException from the String switch.
     */
    public static String getErrorCodeMessage(String errorCode) {
        switch (errorCode) {
            default:
                break;
        }
        return DIApplication.getInstance().getString(R.string.Error_default);
    }
}
