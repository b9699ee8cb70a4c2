package com.ixletix.shared.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import androidx.test.core.app.ApplicationProvider;
import com.ixletix.Launch;
import com.ixletix.shared.pair.Pairing;
import com.ixletix.stubs.bead.Bead;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

    private final Launch phone = new Launch();

    @Test
    public void theBeadHearsOfACallAndOfItsEnd() throws Exception {
        Pairing.paired(phone, "call@example.com");
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(Bead.command("bead status").contains("call notice 1"));
        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(Bead.command("bead status").contains("call notice 3"));
    }

    /** The phone's call state changes and the system tells the apps, as it does on a phone. */
    private void call(int state, String extra) throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        ctx.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
        phone.run("wait 2");
    }
}
