/*
 * Starts a rosary from the dashboard's prayer list with paired beads. It checks the prayer pager:
 * a shake moves it to page 1, and two bead turns move it to page 2.
 */
package com.ixletix.shared.main;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;
import com.ixletix.Launch;
import com.ixletix.shared.pair.Pairing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RosaryByBeadsTest {

    private final Launch phone = new Launch();

    @Test
    public void turningBeadsCountsThePrayersOfTheRosary() throws Exception {
        Pairing.paired(phone, "rosary@example.com");
        // Each btn_gotit clears a guide dialog so the next tap reaches the screen beneath.
        phone.run("tap Not now", "tap btn_gotit", "tap recyclerview_pray 1", "wait 2", "tap btn_gotit", "tap btn_start",
                "wait 2", "tap btn_gotit", "bead shake", "wait 2");
        ViewPager pages = (ViewPager) phone.find("viewPager");
        assertEquals(1, pages.getCurrentItem()); // The Apostles' Creed, once
        // Two turns move the pager one page, from 1 to 2.
        phone.run("bead turn 1", "wait 2", "bead turn 1", "wait 2");
        assertEquals(2, pages.getCurrentItem()); // Our Father
    }
}
