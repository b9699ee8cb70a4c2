package com.ixletix.shared.health;

import androidx.test.core.app.ApplicationProvider;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import java.util.Calendar;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.ixletix.Launch;
import com.ixletix.R;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.Steps;
import com.ixletix.stubs.bead.Bead;

/** Steps of the health and settings tests. */
public final class ToMain {

    private ToMain() {
    }

    /** From the start: logs in, names the user, skips pairing; ends on MainActivity's dashboard. */
    public static void logInToMain(Launch phone, String email) throws Exception {
        // a new phone: the app's local store starts empty (the stand-in's lives on across tests)
        RealmManager.getInstance().deleteAll();
        phone.begin();
        Steps.reachMain(phone, email, "Ann");
    }

    /** Taps the statistics tab 0..3 (day, week, month, year). */
    public static void tapTab(Launch phone, int tab) throws Exception {
        ((TabLayout) phone.find("tabs")).getTabAt(tab).view.performClick();
        phone.run("wait 0.5");
    }

    /** The health pager's page shown now: its current item, counted in days back from today's page 10000. */
    private static View shownDay(Launch phone) {
        ViewPager pager = (ViewPager) phone.find("viewpager");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, pager.getCurrentItem() - 10000);
        String label = pager.getCurrentItem() == 10000 ? "Today" : pager.getCurrentItem() == 9999 ? "Yesterday"
                : (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.txv_day_displayname)).getText().toString().equals(label)) return page;
        }
        return null;
    }

    /** Swipes the health pager one day back. */
    public static void swipeBack(Launch phone) throws Exception {
        ViewPager pager = (ViewPager) phone.find("viewpager");
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        phone.run("wait 1");
    }

    public static void tapOnShownDay(Launch phone, int id) throws Exception {
        shownDay(phone).findViewById(id).performClick();
        phone.run("wait 0.5");
    }

    /** The texts on the health page shown now. */
    public static String shownDayText(Launch phone) {
        StringBuilder out = new StringBuilder();
        texts(shownDay(phone), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(" '").append(((TextView) v).getText()).append("'");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Puts a bead in reach and pairs it from Settings; ends on the screen after pairing. */
    public static void pairBead(Launch phone) throws Exception {
        Bead.putInReach(ApplicationProvider.getApplicationContext());
        phone.run("tap bottom_navigation_bar_item_container 4", "tap new_paired_layout", "wait 2", "tap btn_send", "wait 4", "tap btn_save", "wait 2");
    }
}
