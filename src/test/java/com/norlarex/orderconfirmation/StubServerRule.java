package com.norlarex.orderconfirmation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norlarex.orderconfirmation.ui.auth.SplashActivity;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.User;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CompanyService;
import com.selnenix.core.service.UserService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import restserver.ApiServer;

/**
 * Points the app at the REST stand-in (restserver.ApiServer) for Robolectric tests.
 *
 * <pre>
 * &#64;Rule public StubServerRule server = new StubServerRule();
 *
 * User user = server.signIn("name", "password");           // optional: as LoginFragment does
 * CustomerOrderService.findById(o -&gt; order = o, 1);
 * StubServerRule.await(() -&gt; order != null);               // runs the main looper while waiting
 * server.api().find("customerorders", 1);                   // the server's own data
 * </pre>
 *
 * The server is started once (per Robolectric sandbox, which is normally one per JVM) on a free
 * port, and system property api.base.url is set to it before any service is built, because
 * GenericRestTemplate keeps its first ApiService. Before each test the server goes back to its
 * seed (stubs/restserver/seed.json) and the app's Prefs are cleared, so each test starts signed
 * out. Seed users: demo/demo123 (one branch) and multi/multi123 (two branches). Service
 * callbacks arrive on the main looper; {@link #await} runs it. Use with RobolectricTestRunner.
 */
public class StubServerRule extends ExternalResource {

    private static ApiServer server;

    @Override
    protected void before() {
        api().reset();
        System.setProperty("api.base.url", server.baseUrl());
        App.getPrefs().clear();
    }

    /**
     * The running stand-in, started on first use.
     */
    public static synchronized ApiServer api() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        return server;
    }

    /**
     * Signs in through UserService and stores the user, its company and branch in Prefs, as the
     * login screen does; the token then goes with every later call. Returns the user, or null if sign-in failed.
     */
    public User signIn(String username, String password) {
        User[] result = new User[1];
        boolean[] done = new boolean[1];
        UserService.authenticateUser(user -> {
            result[0] = user;
            done[0] = true;
        }, username, password);
        await(() -> done[0]);
        App.getPrefs().setUser(result[0]);
        if (result[0] != null) {
            // As AuthActivity does next: the user's company, then its branch.
            Object[] found = new Object[2];
            CompanyService.findCompanyByID(company -> found[0] = company, App.getPrefs().getCompanyId());
            BranchService.findBranchByID(branch -> found[1] = branch, App.getPrefs().getBranchId(), "all");
            await(() -> found[0] != null && found[1] != null);
            App.getPrefs().setCompany((Company) found[0]);
            App.getPrefs().setBranch((Branch) found[1]);
        }
        return result[0];
    }

    /**
     * Starts the launcher activity, SplashActivity, as the app starts, and returns the intent of
     * the activity it goes on to once its delay has passed.
     */
    public static Intent startFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the main looper and sleeps briefly until the condition holds; fails after 10 seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for an async result");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
