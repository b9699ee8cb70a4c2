/*
 * Stand-in for Google sign-in (play-services-auth), whose service can't be reached here: a
 * Robolectric shadow of GoogleSignInClient. Its sign-in intent opens SignInStandInActivity, which
 * hands back the stand-in Google account at once; revoking access just completes.
 */
package com.ixletix.stubs.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignInClient {

    @Implementation
    public Intent getSignInIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SignInStandInActivity.class);
    }

    @Implementation
    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
