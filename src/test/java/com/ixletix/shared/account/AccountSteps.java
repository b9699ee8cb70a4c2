package com.ixletix.shared.account;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.ixletix.Launch;
import org.robolectric.Robolectric;

/** Steps the account tests share. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** The phone starts the Facebook SDK's init provider (from the merged manifest) before the app's screens. */
    static void begin(Launch phone) throws Exception {
        if (!FacebookSdk.isInitialized()) Robolectric.setupContentProvider(FacebookInitProvider.class);
        phone.begin();
    }
}
