/*
 * Holds one row of a statistics list: a title, a numeric value, an optional icon and a click flag.
 * getValue chooses a formatter by type. Minutes and seconds go to StringHelper, and distance goes
 * to localized string resources. Any other type feeds the number into unit, which serves as a
 * format pattern.
 */
package com.ixletix.shared.utilities.chart;

import com.ixletix.R;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.StringHelper;

import java.util.Locale;

public class StatisticListData {
    String title;
    Number value;
    int type = 0;//1 minutes, 2 distance, 3 seconds, otherwise plain number
    String unit;
    /**
     * Defaults to false; the title-only constructor sets it true, and two constructors take it as
     * an argument.
     */
    boolean isOnClick = false;
    /**
     * Icon resource id; it stays zero unless the four-argument type constructor or the setter
     * provides it.
     */
    int iconRescourse;

    /**
     * Title-only row marked clickable; its value stays null, so getValue returns null for it.
     */
    public StatisticListData(String t) {
        title = t;
        unit = unit;
        value = value;
        isOnClick = true;
    }

    public StatisticListData(String t, Number v, String u, int type) {
        title = t;
        value = v;
        unit = u;
        this.type = type;
    }

    public StatisticListData(boolean isOnClick, String t, Number v, String u) {
        title = t;
        value = v;
        unit = u;
        this.isOnClick = isOnClick;
    }


    public StatisticListData(String t, Number v, int type) {
        title = t;
        value = v;
        this.type = type;
    }


    public StatisticListData(String t, Number v, int type, int iconRescourse) {
        title = t;
        value = v;
        this.type = type;
        this.iconRescourse = iconRescourse;
    }

    public StatisticListData(boolean isOnClick, String t, Number v, int type) {
        title = t;
        value = v;
        this.type = type;
        this.isOnClick = isOnClick;
    }

    public StatisticListData(String t, Number v, String u) {
        title = t;
        value = v;
        unit = u;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRescourse() {
        return iconRescourse;
    }

    public void setIconRescourse(int iconRescourse) {
        this.iconRescourse = iconRescourse;
    }

    public boolean isOnClick() {
        return isOnClick;
    }

    public void setOnClick(boolean onClick) {
        isOnClick = onClick;
    }

    /**
     * A null value gives null rather than text, whatever the type.
     */
    public String getValue() {
        if (value == null)
            return null;
        if (type == 1)
            return formatMinutes();
        else if (type == 2)
            return formatDistance();
        else if (type == 3)
            return StringHelper.formatSeconds(value.intValue());
        else
            return formatNormal();
    }

    public void setValue(Number value) {
        this.value = value;
    }

    private String formatMinutes() {
        return StringHelper.formatMiniutes(value.intValue());
    }

    private String formatDistance() {
        // Values up to and including 1000 are shown with the short metre unit, so exactly 1000
        // stays in metres.
        if (value.floatValue() <= 1000) {
            return String.format(Locale.getDefault(), ChangeLanguageHelper.getStringById(R.string.Unit_shortMeterWithValue), StringHelper.displayNumber(value));
        }
        // Above 1000 the value is scaled to kilometres, so 2500 becomes 2.5 before it is placed in
        // the kilometre string.
        float number = value.floatValue()/ 1000.0f;
        return String.format(Locale.getDefault(), ChangeLanguageHelper.getStringById(R.string.Unit_kmWithValue), StringHelper.displayNumber(number));

    }

    private String formatNormal() {
        String number = StringHelper.displayNumber(value);
        if (unit == null)
            return number;
        // unit acts as the format pattern and receives the display string of the number as its
        // argument.
        return String.format(Locale.getDefault(), unit, number);
    }
}
