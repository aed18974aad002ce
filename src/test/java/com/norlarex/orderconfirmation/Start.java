package com.norlarex.orderconfirmation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import restserver.ApiServer;

/**
 * The start command (README.md): runs the stand-in REST server and launches the app under Robolectric
 * the way Android does: the App from the manifest, then the launcher activity, then each activity that
 * one starts. It runs the main looper through the splash delay and, given -Dusername and -Dpassword,
 * signs in through the form. Each screen it reaches is saved as a PNG under target/screens/ and its
 * visible text is printed. It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Start {

    public static void main(String[] args) {
        ApiServer server = ApiServer.start(Integer.getInteger("port", 0));
        System.setProperty("api.base.url", server.baseUrl());
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        String username = System.getProperty("username", "");
        String password = System.getProperty("password", "");
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        int screen = 0;
        boolean signedIn = false;
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            Intent next = run(activity, Duration.ofSeconds(3));
            if (next == null && !signedIn && !username.isEmpty() && activity.findViewById(R.id.signin) != null) {
                show(activity, ++screen);
                ((TextView) activity.findViewById(R.id.username)).setText(username);
                ((TextView) activity.findViewById(R.id.password)).setText(password);
                activity.findViewById(R.id.signin).performClick();
                signedIn = true;
                next = run(activity, Duration.ofSeconds(10));
            }
            show(activity, ++screen);
            intent = next;
        }
    }

    /** Runs the main looper and the app's network calls until the activity starts another, or time is up. */
    private static Intent run(Activity activity, Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + time.toMillis();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return next;
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")" + text);
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            TextView textView = (TextView) view;
            // As shown: a password as dots, a button's label in capitals.
            text.append("\n  ").append(textView.getTransformationMethod() == null ? textView.getText()
                    : textView.getTransformationMethod().getTransformation(textView.getText(), textView));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
