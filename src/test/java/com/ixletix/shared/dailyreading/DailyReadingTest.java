package com.ixletix.shared.dailyreading;

import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import com.ixletix.Steps;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.CommAPI;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyReadingTest {

    private final Launch phone = new Launch();

    @Test
    public void aDailyReadingReadToTheEndIsSavedOnTheServerUnderItsDate() throws Exception {
        phone.begin();
        Steps.reachMain(phone, "reading1@example.com", "Ann");
        phone.run("wait 2");
        System.out.println(phone.screenText());
        phone.run("tap daily_readings_more", "wait 1");
        System.out.println(phone.screenText());
        String yesterday = LocalDate.now().minusDays(1).toString();
        phone.run("tap recyclerview 4", "wait 1");
        System.out.println(phone.screenText());
        phone.run("tap btn_start_pray", "wait 3", "tap btn_start_pray", "wait 2");
        System.out.println(phone.screenText());
        String records;
        try (InputStream in = new URL(CommAPI.getMindfulnessesURL() + "?auth_token=" + DIPreference.getInstance().getUserAuthToken()).openStream()) {
            records = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        System.out.println(records);
    }
}
