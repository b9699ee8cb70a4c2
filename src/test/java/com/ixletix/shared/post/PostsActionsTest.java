/*
 * Prayer-wall tests. Each logs a new user in, opens the wall from the news tab, writes a post
 * through the app, and then works a post through its more menu, the search and the pray button.
 * Server state is checked through PostSteps, or, for a report, by capturing what the test server
 * prints to standard out.
 */
package com.ixletix.shared.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import com.ixletix.Steps;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostsActionsTest {

    private final Launch phone = new Launch();

    /**
     * Reaches the wall as Ruth and posts the given title with fixed content, so each test starts
     * from a list holding that post.
     */
    private void prayerWall(String email, String title) throws Exception {
        phone.begin();
        Steps.reachMain(phone, email, "Ruth");
        phone.run("tap bottom_navigation_bar 2", "wait 1", "tap action_posts", "wait 1", "tap action_new", "wait 1");
        phone.run("type edit_title " + title, "type edit_content That all goes well", "tap btn_post", "wait 2");
    }

    @Test
    public void anotherUsersPostIsFoundByAuthorAndSearchAndReported() throws Exception {
        // The other user's post is written over HTTP before this phone opens the wall.
        PostSteps.postByAnother("posts-other@example.com", "Mark", "For the harvest", "Rain in time");
        prayerWall("posts2@example.com", "For my mother");
        assertTrue(phone.screenText().contains("#sort_title 'All prayers'"));

        // the author's list: his posts only, under his name
        phone.run("tap Mark", "wait 1");
        assertEquals("Mark", ((Toolbar) phone.find("toolbar")).getTitle().toString());
        // One item means the author list holds Mark's single post and nothing from Ruth.
        assertEquals(1, ((RecyclerView) phone.find("recyclerview")).getAdapter().getItemCount());

        // System.out is swapped only around the report taps and restored in finally, so a failing
        // tap cannot leave it redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true)); // what the server stand-in prints
        try {
            phone.run("tap btn_more");
            phone.run("tap Report", "wait 0.5");
            phone.run("tap Report", "wait 1");
        } finally {
            System.setOut(out);
        }
        assertEquals("Thank you. The prayer has been reported.", ShadowToast.getTextOfLatestToast());
        // (?s) lets the dot match line breaks, so the printed line may sit anywhere in the output,
        // and \d+ accepts any post id.
        assertTrue(printed.toString(), printed.toString().matches("(?s).*Post \\d+ reported.*"));

        // back leaves the author list. The searched word is only in the other user's title, so
        // Ruth's post must not match.
        phone.run("back", "tap action_search", "type search_src_text harvest", "wait 0.5");
        String s = phone.screenText();
        assertTrue(s, s.contains("'For the harvest'") && !s.contains("'For my mother'"));
    }

    @Test
    public void aRowReusedForAPostNobodyPrayedForShowsPray() throws Exception {
        prayerWall("posts4@example.com", "For my sister");
        phone.run("tap action_new", "wait 1", "type edit_title For my aunt", "type edit_content That all goes well", "tap btn_post", "wait 2");
        // Praying from the search results marks the sister post's row Prayed.
        phone.run("tap action_search", "type search_src_text sister", "wait 0.5", "tap btn_start", "wait 2");
        assertTrue(phone.screenText().contains("#btn_start 'Prayed'"));
        // Searching aunt replaces the results with the aunt post, which nobody prayed for, so its
        // row must read Pray and not keep Prayed.
        phone.run("type search_src_text aunt", "wait 0.5");
        String s = phone.screenText();
        assertTrue(s, s.contains("'For my aunt'") && s.contains("#btn_start 'Pray'"));
    }

    @Test
    public void ownPostIsEditedThenDeleted() throws Exception {
        prayerWall("posts3@example.com", "For my brother");
        phone.run("tap btn_more");
        phone.run("tap Edit", "wait 0.5");
        phone.run("type edit_content That he finds work", "tap btn_post", "wait 2");
        String s = phone.screenText();
        assertTrue(s, s.contains("'That he finds work'"));
        // The edit is checked both on screen and in the server's list, so a change made only on
        // screen fails.
        assertTrue(PostSteps.serverPosts().contains("That he finds work"));

        phone.run("tap btn_more");
        phone.run("tap Delete", "wait 0.5");
        phone.run("tap Delete", "wait 2");
        s = phone.screenText();
        assertFalse(s, s.contains("For my brother"));
        // Deletion is likewise checked in the server's list as well as on screen.
        assertFalse(PostSteps.serverPosts().contains("For my brother"));
    }
}
