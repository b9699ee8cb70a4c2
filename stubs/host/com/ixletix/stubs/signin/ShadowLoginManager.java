/*
 * Stand-in for Facebook sign-in (facebook-login), whose service can't be reached here: a Robolectric
 * shadow of LoginManager. Logging in signs in the stand-in Facebook account at once, as a user who
 * allows the asked permissions: it becomes the current access token and profile, and the registered
 * callback gets the login result. Log-out is the library's own.
 */
package com.ixletix.stubs.signin;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collection;
import java.util.HashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LoginManager.class)
public class ShadowLoginManager {

    /** The stand-in Facebook account. */
    public static final String ID = "100000000000001", EMAIL = "fay.book@example.com", FIRST = "Fay", LAST = "Book";

    private FacebookCallback<LoginResult> callback;

    @Implementation
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Implementation
    public void logInWithReadPermissions(androidx.fragment.app.Fragment fragment, Collection<String> permissions) {
        // the app registers its callback right after this call; the answer comes as the login screen's would, later
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken token = new AccessToken("stand-in-token-" + ID, FacebookSdk.getApplicationId(), ID, permissions,
                    null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(ID, FIRST, null, LAST, FIRST + " " + LAST, null));
            if (callback != null) callback.onSuccess(new LoginResult(token, new HashSet<>(permissions), new HashSet<>()));
        });
    }
}
