/*
 * Stand-in for Google's account chooser, which can't be reached here: it picks the stand-in Google
 * account at once and returns it, as JSON in the extra "account", to the screen that asked.
 */
package com.ixletix.stubs.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInStandInActivity extends Activity {

    /** The stand-in Google account. */
    public static final String ID = "100000000000002", EMAIL = "gil.gram@example.com", NAME = "Gil Gram";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject account = new JSONObject().put("id", ID).put("tokenId", "stand-in-id-token-" + ID)
                    .put("email", EMAIL).put("displayName", NAME).put("obfuscatedIdentifier", ID)
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("grantedScopes", new org.json.JSONArray().put("email").put("profile"));
            setResult(RESULT_OK, new Intent().putExtra("account", account.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}
