package com.ixletix.shared.account;
import com.ixletix.Launch;
import com.ixletix.Steps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test public void walk() throws Exception {
        Launch phone = new Launch();
        AccountSteps.begin(phone);
        String email = System.getProperty("email");
        if (email != null) Steps.logIn(phone, email);
        String[] cmds = System.getProperty("cmds", "screen").split(";");
        for (String c : cmds) { System.out.println("> " + c); phone.command(c); System.out.print(phone.screenText()); }
    }
}
