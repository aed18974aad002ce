/*
 * Hosts the login screen and, once a user is authenticated, loads the company and then the branch
 * through AuthViewModel, storing each in App prefs before starting the main activity. The loads
 * are chained: the company observer requests the branch, so the branch lookup only starts after a
 * company arrives. A null result at either step shows a toast and closes the activity.
 */
package com.norlarex.orderconfirmation.ui.auth;

import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.selnenix.core.model.CompanyLocale;
import com.selnenix.core.model.User;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lokalise.sdk.Lokalise;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.activity.BaseActivity;

import java.util.Locale;

import timber.log.Timber;

public class AuthActivity extends BaseActivity {

    /**
     * Activity-scoped, so LoginFragment gets this same instance and its login result reaches
     * gotoMainActivity.
     */
    private AuthViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(AuthViewModel.class);
        setContentView(R.layout.activity_auth);
    }

    public void gotoMainActivity(User user) {
        // The user is stored before the company and branch lookups start.
        App.getPrefs().setUser(user);
        {
            // Both observers are registered before the company request below so each result is
            // handled.
            viewModel.onCompany.observe(this, company -> {
                if (company == null) {
                    FirebaseCrashlytics.getInstance().log("Auth company null. Exiting");
                    Toast.makeText(this, "Could not load company. Check connection.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                App.getPrefs().setCompany(company);

                CompanyLocale companyLocale = company.getCompanyLocale();
                Timber.d("companyLocale: %s, %s", companyLocale.getLanguage(), companyLocale.getCountry());
                // The company's language and country drive the Lokalise strings and the saved app
                // locale.
                Locale locale = new Locale(companyLocale.getLanguage(), companyLocale.getCountry());
                Timber.d("company locale: %s, %s", locale.getLanguage(), locale.getCountry());
                Lokalise.setLocale(locale.getLanguage(), locale.getCountry());
                App.getPrefs().setLocale(locale);

                // The branch id comes from prefs, not from the company object.
                viewModel.findBranchById(App.getPrefs().getBranchId());
            });
            viewModel.onBranch.observe(this, branch -> {
                if (branch == null) {
                    FirebaseCrashlytics.getInstance().log("Auth branch null. Exiting");
                    Toast.makeText(this, "Could not load branch. Check connection.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                App.getPrefs().setBranch(branch);
                startMainActivity();
            });

            // Starts the chain; everything else happens in the observers above.
            viewModel.findCompanyById(App.getPrefs().getCompanyId());
        }

    }
}
