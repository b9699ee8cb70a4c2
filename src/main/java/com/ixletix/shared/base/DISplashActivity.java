/*
 * Launcher. Loads the app-language strings, then opens the dashboard when a user is signed in,
 * else the welcome intro (isLogin false), and closes itself.
 */
package com.ixletix.shared.base;

import android.content.Intent;
import android.os.Bundle;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.welcome.WelcomeActivity;

public class DISplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChangeLanguageHelper.init(this);
        Intent intent;
        if (DIPreference.getInstance().isLogin()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("isLogin", false);
        }
        startActivity(intent);
        finish();
    }
}
