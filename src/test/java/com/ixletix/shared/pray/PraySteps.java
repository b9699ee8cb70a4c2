package com.ixletix.shared.pray;

import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.ixletix.Launch;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps the prayer tests share. */
final class PraySteps {

    private PraySteps() {
    }

    /** What the server stand-in holds for the logged-in user. */
    static String server(String url) throws Exception {
        try (InputStream in = new URL(url + "?auth_token=" + DIPreference.getInstance().getUserAuthToken()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
