/*
 * Tests signing in under Robolectric with StubServerRule as the server. It covers the whole path
 * from the splash screen through AuthActivity to MainActivity, the form's warnings on empty
 * fields, a refused password, and signing in again from a stored user. Outcomes are checked on
 * what App.getPrefs() holds and on which activity the app starts next.
 */
package com.norlarex.orderconfirmation.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.StubServerRule;
import com.norlarex.orderconfirmation.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Signing in: from the launcher's splash to the form, and to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void signsInThroughTheFormAndReachesTheMainScreen() {
        // startFromSplash returns the intent the splash screen starts; with no stored user, that
        // intent leads to AuthActivity.
        Intent auth = StubServerRule.startFromSplash();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());

        Activity activity = signIn(Robolectric.buildActivity(AuthActivity.class, auth).setup().get(), "demo", "demo123");
        Intent[] next = new Intent[1];
        // The server's reply arrives later, so the next started activity is polled until it
        // appears. The one-element array carries the value out of the lambda.
        StubServerRule.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("demo", App.getPrefs().getUser().getUsername());
        assertEquals(1, (int) App.getPrefs().getCompany().getId());
        assertEquals(1, (int) App.getPrefs().getBranch().getId());
        assertEquals("GB", App.getPrefs().getLocale().getCountry());
    }

    @Test
    public void emptyFieldsWarnAndAWrongPasswordIsRefused() {
        // Built without the splash intent. Submitting empty fields shows both warnings while the
        // progress indicator stays hidden.
        Activity activity = signIn(Robolectric.buildActivity(AuthActivity.class).setup().get(), "", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.usernameWarning).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passwordWarning).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        signIn(activity, "demo", "wrong");
        String invalid = activity.getString(R.string.login_invalid);
        // The invalid-login toast may appear later, so it is awaited. Afterwards, no user is
        // stored and no activity was started.
        StubServerRule.await(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(App.getPrefs().getUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStoredUserIsSignedInAgainWithoutTheForm() {
        assertNotNull(server.signIn("demo", "demo123"));
        // Only the token is cleared and the stored user is kept, so the splash screen signs in
        // again by itself, lands on MainActivity and stores a new token.
        App.getPrefs().setToken(null);
        assertEquals(MainActivity.class.getName(), StubServerRule.startFromSplash().getComponent().getClassName());
        assertNotNull(App.getPrefs().getToken());
    }

    /**
     * Fills both fields and taps sign in. It returns the same activity so a test can submit again
     * on it.
     */
    private static Activity signIn(Activity activity, String username, String password) {
        ((TextView) activity.findViewById(R.id.username)).setText(username);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signin).performClick();
        return activity;
    }
}
