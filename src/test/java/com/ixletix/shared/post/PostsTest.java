/*
 * Writes a prayer on the wall as a new user named Ruth, checks that the list shows its title and
 * author, then taps Pray and expects the count to read 1 prayer.
 */
package com.ixletix.shared.post;

import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import com.ixletix.Steps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    private final Launch phone = new Launch();

    @Test
    public void aPrayerWrittenOnThePrayerWallIsListedAndPrayedFor() throws Exception {
        phone.begin();
        Steps.reachMain(phone, "posts1@example.com", "Ruth");
        // Bottom navigation item 2 is the tab where action_posts opens the wall.
        phone.run("tap bottom_navigation_bar 2", "wait 1");
        phone.run("tap action_posts", "wait 1", "tap action_new", "wait 1");
        phone.run("type edit_title For my mother", "type edit_content That she heals soon", "tap btn_post", "wait 2");
        String s = phone.screenText();
        assertTrue(s, s.contains("'For my mother'") && s.contains("'Ruth'"));
        phone.run("tap btn_start", "wait 2");
        s = phone.screenText();
        assertTrue(s, s.contains("1 prayer"));
    }
}
