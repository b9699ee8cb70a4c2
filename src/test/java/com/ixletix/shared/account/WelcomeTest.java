/*
 * Covers the welcome and login flow. It tests the intro pager, a wrong pin followed by a resent
 * one, the terms and EULA pages, the health profile saved during pairing, and an avatar picked on
 * the name step. Pins come from Launch.pinFor, which is read again after a resend. Saved values
 * are checked in the Realm User row for the stored user id.
 */
package com.ixletix.shared.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.ixletix.Launch;
import com.ixletix.Steps;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private final Launch phone = new Launch();

    @Test
    public void introThenWrongPinThenResentPinLogsIn() throws Exception {
        AccountSteps.begin(phone);
        assertTrue(phone.screenText().contains("ViewPager #viewpager"));
        phone.run("tap start_btn", "type edit_email rex@example.com", "tap btn_send", "tap Agree", "wait 1");
        String first = Launch.pinFor("rex@example.com");
        // Any pin but the issued one will do: if the real pin is "1111", "2222" is typed,
        // otherwise "1111".
        String wrong = first.equals("1111") ? "2222" : "1111";
        phone.run("type edit_verify_code " + wrong, "tap btn_send", "wait 1");
        assertTrue(phone.screenText().contains("Verification failed"));
        phone.run("tap OK");
        // The "Resend code (" text shows the countdown is running, and btn_retry is tapped only
        // after it ends.
        assertTrue(phone.screenText().contains("Resend code ("));
        // Idling the main looper 60 seconds forward runs every countdown tick posted in that span.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // the countdown runs out
        phone.run("tap btn_retry", "wait 1");
        String resent = Launch.pinFor("rex@example.com");
        // The resend must issue a new pin; an equal pin would mean no new code was requested.
        assertNotEquals(first, resent);
        phone.run("type edit_verify_code " + resent, "tap btn_send", "wait 2");
        assertTrue(phone.screenText().contains("#edit_name"));
    }

    @Test
    public void termsAndEulaOpenFromLogin() throws Exception {
        AccountSteps.begin(phone);
        // With no email typed, btn_send still brings up the agreement step holding the Terms and
        // Conditions link.
        phone.run("tap start_btn", "tap btn_send", "tap Terms and Conditions");
        assertTrue(phone.screenText().contains("WebView #webview"));
        phone.run("back", "tap eula_txv");
        assertEquals("shared.base.EULAActivity", phone.top().getLocalClassName());
        assertTrue(phone.screenText().contains("#eulaWebView"));
    }

    @Test
    public void pairedUserSavesTheHealthProfile() throws Exception {
        AccountSteps.begin(phone);
        Steps.logIn(phone, "hal@example.com");
        // Without "bead away", the second btn_send goes on from the step after naming to the
        // health profile, which starts at 60kg.
        phone.run("type edit_name Hal", "tap btn_send", "wait 3", "tap btn_send", "wait 3");
        assertTrue(phone.screenText().contains("#txv_weight '60kg'"));
        phone.run("tap txv_weight", "turn 72kg", "tap Confirm", "tap btn_save", "wait 3");
        assertEquals("shared.main.MainActivity", phone.top().getLocalClassName());
        User user = RealmManager.getInstance().getRealm().where(User.class)
                .equalTo("id", DIPreference.getInstance().getUserId()).findFirst();
        // Height is never edited, so 170 is the form's preset value; weight is the 72 picked
        // above, and 0.1 covers float rounding.
        assertEquals(170f, user.getHeight(), 0.1f);
        assertEquals(72f, user.getWeight(), 0.1f);
    }

    @Test
    public void avatarPickedFromTheGalleryOnTheNameStepShowsAndIsUploaded() throws Exception {
        AccountSteps.begin(phone);
        Steps.logIn(phone, "ava@example.com");
        File photo = new File(phone.top().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        phone.run("tap btn_edit_photo", "pick " + photo);
        // A bitmap width of 8 matches the 8 by 8 file, so the avatar shows the picked image.
        assertEquals(8, ((BitmapDrawable) ((ImageView) phone.find("imgv_avatar")).getDrawable()).getBitmap().getWidth());
        phone.run("type edit_name Ava", "tap btn_send", "wait 2");
        User user = RealmManager.getInstance().getRealm().where(User.class)
                .equalTo("id", DIPreference.getInstance().getUserId()).findFirst();
        // The URL is the failure message, so a failed check prints what was stored.
        assertTrue(user.getAvatar_url(), user.getAvatar_url().startsWith(Launch.server.getBaseUrl()));
    }
}
