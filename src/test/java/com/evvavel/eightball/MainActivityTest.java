/*
 * Drives MainActivity under Robolectric the way a user would, and checks what the screen and the
 * started intents show. Each test gets a fresh activity and options menu from start, then taps
 * views or selects menu items. about opens the dialog through the menu. assertOpened takes the
 * next started intent and compares its view URL. idle moves the paused main looper forward in 10
 * ms frames, so animation timing can be checked step by step.
 */
package com.evvavel.eightball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt before every test, so no test sees another test's taps, dialogs or intents.
     */
    private MainActivity activity;
    private Menu menu;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // A RoboMenu must be filled by calling onCreateOptionsMenu directly; the order it adds
        // items in is what the first test checks as index 0 Rate and index 1 About.
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
    }

    @Test
    public void startShowsTitleMenuAndBallWithNoAnswer() {
        assertEquals(activity.getString(R.string.app_name), activity.getActionBar().getTitle());
        assertEquals("Rate", menu.getItem(0).getTitle());
        assertEquals("About", menu.getItem(1).getTitle());
        assertTrue(activity.findViewById(R.id.ball).isShown());
        assertEquals("", ((TextView) activity.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void tapSpinsGrowsAndFadesInAnAnswer() {
        // Frames come as the clock moves, not all at once, so the fade is seen on its way.
        ShadowChoreographer.setPaused(true);
        View ball = activity.findViewById(R.id.ball);
        TextView text = activity.findViewById(R.id.text);
        ball.performClick();
        assertEquals(0f, text.getAlpha(), 0f);
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.answers))
                .contains(text.getText().toString()));

        // Two turns and 3.5x about the centre: the corner moves out, the centre stays, and so it stays.
        Animation spin = ball.getAnimation();
        // Sizes the ball 80x80 in a 320x470 parent, which puts its centre at (40, 40).
        spin.initialize(80, 80, 320, 470);
        Transformation t = new Transformation();
        spin.getTransformation(0, t);
        // 5000 ms is past the spin's end, so t holds the final transform.
        spin.getTransformation(5000, t);
        float[] points = {0, 0, 40, 40};
        t.getMatrix().mapPoints(points);
        // Worked: a scale of 3.5 about (40, 40) sends (0, 0) to (0 - 40) * 3.5 + 40 = -100, while
        // 720 degrees of turn leaves no rotation.
        assertArrayEquals(new float[] {-100, -100, 40, 40}, points, 0.01f);

        // Traced: at 1850 ms the answer is still hidden, at 2150 ms it is part way in, and by 2500
        // ms it is fully shown, so the fade lies between those points.
        idle(1850);
        assertEquals(0f, text.getAlpha(), 0f);
        idle(300);
        assertTrue(text.getAlpha() > 0f && text.getAlpha() < 1f);
        idle(350);
        assertEquals(1f, text.getAlpha(), 0f);

        // A second tap hides the answer again and starts a new animation object instead of reusing
        // the finished one.
        ball.performClick();
        assertEquals(0f, text.getAlpha(), 0f);
        assertTrue(ball.getAnimation() != spin);
    }

    @Test
    public void rateOpensThePlayStorePage() {
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_rate)));
        assertOpened(R.string.url_playstore);
    }

    @Test
    public void aboutShowsTheDialogAndOkClosesIt() {
        AlertDialog dialog = about();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) still runs one 10 ms frame, which lets queued main-thread work run before the
        // dialog is checked.
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachAboutLinkOpensItsPageAndClosesTheDialog() {
        int[][] links = {
                {R.id.openGoogle, R.string.url_googleplus},
                {R.id.openTwitter, R.string.url_twitter},
                {R.id.openLinkedin, R.string.url_linkedin}};
        // Each pass opens a new dialog, because the click in the previous pass closed the last
        // one.
        for (int[] link : links) {
            AlertDialog dialog = about();
            dialog.findViewById(link[0]).performClick();
            idle(0);
            assertOpened(link[1]);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void otherItemsAreLeftToThePlatform() {
        // A menu item with none of the app's ids falls through, so the activity returns false and
        // neither starts an activity nor shows a dialog.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private AlertDialog about() {
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_about)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks one opening; if no
     * intent was started, the null fails at getAction.
     */
    private void assertOpened(int url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(url), intent.getDataString());
    }

    // Lets the time pass in 10 ms frames, as a screen would show them.
    private static void idle(long millis) {
        // As a do-while it always runs at least one frame; 1850 runs 185 frames, and a value that
        // is not a multiple of 10 rounds up.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while ((millis -= 10) > 0);
    }
}
