package com.ixletix.shared.news;

import com.ixletix.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    private final Launch phone = new Launch();

    @Test
    public void probe() throws Exception {
        phone.begin();
        NewsSteps.reachMain(phone, "probe@example.com", "Ann");
        NewsSteps.tab(phone, 1);
        phone.run("wait 2");
    }
}
