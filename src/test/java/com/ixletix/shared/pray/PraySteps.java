package com.ixletix.shared.pray;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.ixletix.Launch;
import com.ixletix.R;
import com.ixletix.Steps;

/** Steps the prayer tests share. */
final class PraySteps {

    private PraySteps() {
    }

    /** From the start: logs in, names the user, skips pairing and lands on the dashboard. */
    static void reachMain(Launch phone, String email) throws Exception {
        if (phone.find("start_btn") == null) return; // still logged in from an earlier test (static preferences)
        Steps.logIn(phone, email);
        phone.run("type edit_name Ann", "tap btn_send", "wait 2", "tap btn_skip", "wait 2", "tap Not now", "tap btn_gotit");
    }

    /** Taps the list row that shows this text, as a finger on the row does. */
    static void tapRow(Launch phone, String text) throws Exception {
        View v = phone.find(text);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            v.performClick();
        }
        phone.run("wait 0.5");
    }

    /** The prayer page on screen, found as the prayer screen finds it. */
    static Fragment page(Launch phone) {
        ViewPager pager = (ViewPager) phone.find("viewPager");
        PagerAdapter adapter = pager.getAdapter();
        adapter.startUpdate(pager);
        Fragment page = (Fragment) adapter.instantiateItem(pager, pager.getCurrentItem());
        adapter.finishUpdate(pager);
        return page;
    }

    /** Prays every page to the end: taps each text page's count, swipes past each audio page. */
    static int prayToTheEnd(Launch phone) throws Exception {
        ViewPager pager = (ViewPager) phone.find("viewPager");
        int audioPages = 0;
        while (phone.find("btn_startover") == null) {
            int at = pager.getCurrentItem();
            Fragment page = page(phone);
            if (page instanceof PrayPageTextFragment) {
                // "N times": N taps, then the page moves on by itself
                String times = ((TextView) page.getView().findViewById(R.id.txv_value)).getText().toString();
                for (int n = Integer.parseInt(times.replaceAll("\\D", "")); n > 0; n--) {
                    page.getView().findViewById(R.id.main_layout).performClick();
                }
                phone.run("wait 0.8");
            } else {
                audioPages++;
                pager.setCurrentItem(at + 1); // the user swipes on: no narration without the expansion file
                phone.run("wait 0.2");
            }
        }
        return audioPages;
    }
}
