/*
 * Stand-in for Google sign-in (play-services-auth), whose service can't be reached here: a
 * Robolectric shadow of GoogleSignIn that reads the account SignInStandInActivity returned; no
 * account (sign-in cancelled) fails the task as the library does.
 */
package com.ixletix.stubs.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleSignIn.class)
public class ShadowGoogleSignIn {

    @Implementation
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra("account");
        if (account == null) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        try {
            return Tasks.forResult(GoogleSignInAccount.zaa(account)); // the library's reader of an account's JSON
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
