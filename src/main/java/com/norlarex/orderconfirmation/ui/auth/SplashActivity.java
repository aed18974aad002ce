/*
 * Shows a splash screen and, after a 2-second delay, logs in silently with stored credentials. A
 * successful login chains through the user, company and branch observers, saving each in App
 * prefs, then starts the main activity. Missing credentials or a failed login route to
 * AuthActivity, while a failed company or branch lookup shows a toast and closes the app screen.
 */
package com.norlarex.orderconfirmation.ui.auth;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.selnenix.core.model.User;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.activity.BaseActivity;

import timber.log.Timber;

public class SplashActivity extends BaseActivity {
    private static final int SPLASH_DELAY_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AuthViewModel model = new ViewModelProvider(this).get(AuthViewModel.class);
        {
            // A null user means the stored credentials were rejected, so the user is sent to the
            // login screen.
            model.onUser.observe(this, loggedInUser -> {
                if (loggedInUser != null) {
                    App.getPrefs().setUser(loggedInUser);
                    // The company id is read from prefs right after the user is saved.
                    model.findCompanyById(App.getPrefs().getCompanyId());
                } else {
                    startAuthActivity();
                }
            });
            model.onCompany.observe(this, company -> {
                if (company == null) {
                    FirebaseCrashlytics.getInstance().log("Splash company null. Exiting");
                    Toast.makeText(this, "Could not load company. Check connection.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                App.getPrefs().setCompany(company);
                model.findBranchById(App.getPrefs().getBranchId());
            });
            model.onBranch.observe(this, branch -> {
                if (branch == null) {
                    FirebaseCrashlytics.getInstance().log("Splash branch null. Exiting");
                    Toast.makeText(this, "Could not load branch. Check connection.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                App.getPrefs().setBranch(branch);

                Timber.d("BRANCH ID: %d, NAME: %s", branch.getId(), branch.getName());
                startMainActivity();
            });
        }

        // Credentials come first from the username and password preference keys, are replaced by
        // the user in App prefs when one exists, and otherwise fall back to a JSON user entry
        // parsed with Gson only when no username was found.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        {
            String username, password;

            username = preferences.getString("username", "");
            password = preferences.getString("password", "");

            User user = App.getPrefs().getUser();
            if (user != null) {
                username = user.getUsername();
                password = user.getPassword();
            } else {
                // The JSON entry is only consulted when the plain username key is empty; a stored
                // username with an empty password skips it.
                if (username.isEmpty()) {
                    String data = preferences.getString("user", "");
                    if (!data.isEmpty()) {
                        user = new Gson().fromJson(data, User.class);
                        username = user.getUsername();
                        password = user.getPassword();
                    }
                }
            }

            // Copied into effectively final locals so the delayed lambda can use them.
            String finalUsername = username;
            String finalPassword = password;

            // Runs on the main looper after SPLASH_DELAY_MILLIS, so the splash stays visible for
            // at least that long.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // If either value is empty no request is made and the login screen opens.
                if (finalUsername.isEmpty() || finalPassword.isEmpty()) {
                    startAuthActivity();
                } else {
                    model.authenticateUser(finalUsername, finalPassword);
                }
            }, SPLASH_DELAY_MILLIS);
        }
    }
}
