/*
 * Runs MainActivity in Robolectric from the command line, replays a list of user steps, and prints
 * the title, the menu and, after each step, the answer, its alpha, any opened pages and whether a
 * dialog shows. main passes the arguments into the sandbox through a system property and runs run
 * as a JUnit test. run reads them back, uses the dialog's window instead of the activity's when a
 * dialog is showing, and clicks, selects or screenshots on it. Native graphics mode is what gives
 * shot real pixels.
 */
package com.evvavel.eightball;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's stand-in: Robolectric is the host that runs the app here. This starts MainActivity,
 * takes the user's steps (its arguments) and prints what the screen then shows. It is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /**
     * Printed as the usage line whenever a step is not recognised.
     */
    private static final String STEPS = "tap rate about google twitter linkedin ok shot=PATH";

    // The steps that click a view on the screen, and those views.
    private static final List<String> CLICKS = Arrays.asList("tap", "google", "twitter", "linkedin", "ok");
    /**
     * Matched to CLICKS by index, so a new click step needs its view at the same position; ok maps
     * to button1, the dialog's positive button.
     */
    private static final int[] VIEWS = {R.id.ball, R.id.openGoogle, R.id.openTwitter, R.id.openLinkedin,
            android.R.id.button1};

    public static void main(String[] args) {
        // Robolectric's sandbox does not see static fields set here, but sees system properties.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("steps", String.join(" ", args));
        // Failures are returned in the Result instead of being thrown, so they must be printed
        // here to be seen.
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads running that would keep exec:java waiting.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        System.out.println("title: " + activity.getActionBar().getTitle());
        StringBuilder titles = new StringBuilder("menu:");
        for (int i = 0; i < menu.size(); i++) {
            titles.append(' ').append(menu.getItem(i).getTitle());
        }
        System.out.println(titles);

        TextView text = activity.findViewById(R.id.text);
        // With no arguments the property is empty and split returns one empty string, which the
        // isEmpty check skips.
        for (String step : System.getProperty("steps").trim().split("\\s+")) {
            if (step.isEmpty()) {
                continue;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            boolean dialogShowing = dialog != null && dialog.isShowing();
            // Views are looked up only on the window in front, so tap while the About dialog is
            // open reports not on screen instead of clicking the ball behind it.
            View screen = (dialogShowing ? dialog.getWindow() : activity.getWindow()).getDecorView();
            int click = CLICKS.indexOf(step);
            if (step.startsWith("shot=")) {
                // "shot=" is five characters long, so substring(5) is the path.
                shot(screen, step.substring(5));
            } else if (step.equals("rate") || step.equals("about")) {
                activity.onOptionsItemSelected(menu.findItem(step.equals("rate") ? R.id.action_rate : R.id.action_about));
            } else if (click < 0) {
                System.out.println("steps: " + STEPS);
            } else if (screen.findViewById(VIEWS[click]) == null) {
                System.out.println("not on screen: " + step);
            } else {
                screen.findViewById(VIEWS[click]).performClick();
            }
            // Lets 2.5 s pass, so that a spin and its fade end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

            System.out.println("answer: " + text.getText() + " (alpha " + text.getAlpha() + ")");
            // Takes every started intent, so a step that opens several pages prints them all and
            // none carry over to the next step.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("opened: " + i.getAction() + " " + i.getData());
            }
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? "showing" : "none"));
        }
    }

    private static void shot(View screen, String path) throws IOException {
        // The bitmap takes the decor view's current laid-out size; PNG is lossless, so the quality
        // value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
