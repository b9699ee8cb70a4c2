/*
 * Robolectric tests for the news tab, each logging a new user in with its own email, opening the
 * tab and driving it with text commands. Results are read from the screen dump, the WebView shadow
 * and the intents the top activity started. Sharing is checked by first registering an activity
 * for plain-text ACTION_SEND, then clicking Share and taking the app's intent out of the chooser
 * it starts. Most assertions pass the screen dump as their message, so a failure shows the whole
 * screen.
 */
package com.ixletix.shared.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import com.ixletix.Launch;
import com.ixletix.Steps;
import com.ixletix.shared.base.WebViewFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private final Launch phone = new Launch();

    /**
     * Launches the app, reaches the main screen as Ann, then taps bottom navigation item 2, which
     * these tests treat as the news tab.
     */
    private void newsTab(String email) throws Exception {
        phone.begin();
        Steps.reachMain(phone, email, "Ann");
        phone.run("tap bottom_navigation_bar 2", "wait 1");
    }

    @Test
    public void newsTabShowsPopeIntentionsAndTodaysDailyPrayers() throws Exception {
        newsTab("news1@example.com");
        String s = phone.screenText();
        assertTrue(s, s.contains("For people who live on the streets") && s.contains("For peace"));
        assertTrue(s, s.contains("Morning prayer") && s.contains("Evening prayer"));
    }

    /** A mail app on the phone takes what the app shares. */
    private void mailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        // The registered intent must match Share's action and MIME type, or the package manager
        // shadow returns no activity for it.
        shadowOf(phone.top().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
    }

    /** What the shown news page's Share hands the mail app. */
    private Intent shared() {
        phone.find("btn_share").performClick();
        // Share starts a chooser, and the app's own intent travels inside it as EXTRA_INTENT.
        // getNextStartedActivity takes that intent off Robolectric's queue, so each click is read
        // once, and a click that started nothing gives null and fails the test.
        Intent chooser = shadowOf(phone.top()).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void moreReadingsShowsSevenDaysOfDailyPrayers() throws Exception {
        newsTab("news2@example.com");
        mailApp();
        phone.run("tap txt_more_readings", "wait 2");
        String s = phone.screenText();
        // LocalDate.toString gives the ISO yyyy-mm-dd form, which is the form the reading date
        // label is expected to show.
        String yesterday = java.time.LocalDate.now().minusDays(1).toString();
        // More than three pieces after splitting means "Evening prayer" appears at least three
        // times, so several days are listed.
        assertTrue(s, s.contains("#reading_date '" + yesterday + "'") && s.split("Evening prayer").length > 3);
        assertTrue(s, !s.contains("window:"));
        // today's, at the top, is the one a finger taps; the grid scrolls to six days back (readings 19 and 21)
        phone.run("tap Evening prayer", "wait 1");
        // Today's evening reading shares a link ending in /daily-<today>-night.
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).endsWith("/daily-" + java.time.LocalDate.now() + "-night"));
        String sixDaysBack = java.time.LocalDate.now().minusDays(6).toString();
        phone.run("back", "wait 1", "tap grid 21", "wait 1");
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).endsWith("/daily-" + sixDaysBack + "-night"));
        // After back returns to the grid, cell 19 is the same day six days back, but its morning
        // reading.
        phone.run("back", "wait 1", "tap grid 19", "wait 1");
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).endsWith("/daily-" + sixDaysBack + "-morning"));
    }

    @Test
    public void moreArticlesListsThePopeIntentions() throws Exception {
        newsTab("news3@example.com");
        phone.run("tap txt_more_articles", "wait 1");
        phone.run("tap For the sick", "wait 1");
        String s = phone.screenText();
        assertTrue(s, s.contains("#txv_title 'For the sick'") && s.contains("Pope's Prayer Intentions"));
    }

    @Test
    public void prayingForANewsPageIsCountedOnTheServer() throws Exception {
        newsTab("news4@example.com");
        phone.run("tap Prayer at midday", "wait 1");
        phone.run("tap btn_click_to_pray", "wait 2");
        String s = phone.screenText();
        assertTrue(s, s.contains("'1 prayer'") && s.contains("#btn_click_to_pray 'Prayed'"));
    }

    @Test
    public void sharingANewsPageEndsAtAShareIntent() throws Exception {
        newsTab("news5@example.com");
        mailApp();
        phone.run("tap For peace", "wait 1");
        Intent share = shared();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/files/news/pope-3"));
        assertEquals("News - For peace", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void searchFindsStoredNewsAndOpensTheResult() throws Exception {
        newsTab("news6@example.com");
        phone.run("tap search_button", "type search_src_text streets");
        String s = phone.screenText();
        // Cutting the dump at the search layout keeps the news list, which also shows "For peace",
        // out of the check. If the layout is missing, indexOf returns -1 and substring throws.
        s = s.substring(s.indexOf("#search_layout"));
        assertTrue(s, s.contains("For people who live on the streets") && !s.contains("For peace"));
        // the results lie below the toolbar: its field's close button clears the word, then closes them
        phone.run("tap search_close_btn", "tap search_close_btn", "wait 1");
        // With the results closed, the search layout is gone and the more-readings link is found
        // again on the tab.
        assertTrue(phone.screenText(), !phone.screenText().contains("#search_layout") && phone.find("txt_more_readings") != null);
        phone.run("tap search_button", "type search_src_text streets");
        assertTrue(phone.screenText().contains("#txv_title 'For people who live on the streets'"));
    }

    @Test
    public void leavingThePrayerWallByATabShowsThatTabAlone() throws Exception {
        newsTab("news8@example.com");
        phone.run("tap action_posts", "wait 1", "tap bottom_navigation_bar 4", "wait 1");
        String s = phone.screenText();
        assertTrue(s, s.contains("#profile_layout") && !s.contains("#search_layout") && !s.contains("#sort_title"));
    }

    @Test
    public void aLinkTappedInANewsPageOpensTheLinkPage() throws Exception {
        newsTab("news7@example.com");
        phone.run("tap For the sick", "wait 1");
        // The page HTML is read from the last loadDataWithBaseURL call, and it should carry the
        // accent-coloured link style.
        String html = shadowOf((WebView) phone.find("webview")).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("a {text-decoration: none;color: #ef6c00;}")); // links in the accent colour
        // what reader.js reports when a link in the page is tapped
        Object reader = shadowOf((WebView) phone.find("webview")).getJavascriptInterface("xmlReader");
        reader.getClass().getMethod("setOnTouchHtmlElement", String.class, String.class).invoke(reader, "link", Launch.server.getBaseUrl() + "/files/news/pope-2");
        phone.run("wait 1");
        // The link page has its own WebView, which is looked up in the top activity by resource
        // id.
        WebView page = (WebView) phone.top().findViewById(com.ixletix.R.id.webviw);
        String url = Launch.server.getBaseUrl() + "/files/news/pope-2";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Robolectric does not load pages, so the client's onPageFinished is called directly with
        // the loaded URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, url); // the page has loaded
        phone.run("wait 1");
        phone.run("tap btn_back");
        // After btn_back, no WebViewFragment should remain among the top activity's fragments. The
        // cast fails if the top activity is not a FragmentActivity.
        assertTrue(((androidx.fragment.app.FragmentActivity) phone.top()).getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WebViewFragment));
    }
}
