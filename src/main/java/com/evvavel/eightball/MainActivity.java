/*
 * Runs a magic eight-ball screen. Tapping the ball image plays a two-second grow-and-spin
 * animation, picks a random answer from a string-array resource and fades it in as the spin ends.
 * The answers array and the random generator are set up once and reused on every tap. The options
 * menu either opens a store page or shows an About dialog. That dialog has three link views, and
 * each one opens its URL through openUrl and then dismisses the dialog.
 */
package com.evvavel.eightball;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class MainActivity extends Activity {

    private TextView mTextView = null;
    private ImageView mBall = null;
    private String[] mAnswers = null;
    private Random mRandom = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each tap indexes into this array, so it must hold at least one entry; Random.nextInt
        // throws on a bound of zero.
        mAnswers = getResources().getStringArray(R.array.answers);

        setContentView(R.layout.activity_main);
        mTextView = findViewById(R.id.text);
        mBall = findViewById(R.id.ball);

        mBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old answer is cleared and the text made fully transparent so nothing shows
                // while the ball spins.
                mTextView.setText("");
                mTextView.setAlpha(0);

                AnimationSet as = new AnimationSet(true);

                // Grows the ball from 1x to 3.5x, pivoting on its own centre (0.5 of its width and
                // height), over 2000 ms.
                ScaleAnimation sa = new ScaleAnimation(1f, 3.5f, 1f, 3.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                sa.setInterpolator(new LinearInterpolator());
                sa.setRepeatCount(0);
                sa.setDuration(2000);

                // Spins the ball two full turns around its centre in the same 2000 ms, so both
                // effects finish together.
                RotateAnimation ra = new RotateAnimation(0, 720,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                ra.setInterpolator(new LinearInterpolator());
                ra.setRepeatCount(0);
                ra.setDuration(2000);

                as.addAnimation(sa);
                as.addAnimation(ra);
                // Keeps the ball at 3.5x after the animation ends instead of snapping back; the
                // next tap restarts the animation from 1x.
                as.setFillAfter(true);

                mBall.startAnimation(as);
                // The new answer is set at once but stays invisible, because alpha is still 0
                // until the fade below runs.
                mTextView.setText(mAnswers[mRandom.nextInt(mAnswers.length)]);

                // The fade waits 1900 ms and lasts 500 ms, so it begins 100 ms before the spin
                // ends and is fully visible at 2400 ms.
                ObjectAnimator anim = ObjectAnimator.ofFloat(mTextView, "alpha", 0, 1);
                anim.setDuration(500);
                anim.setStartDelay(1900);
                anim.start();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled;
        // Returns true for the two items handled here; any other item falls back to the framework.
        switch (item.getItemId()) {
            case R.id.action_rate:
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.url_playstore)));
                startActivity(goToMarket);

                handled = true;
                break;

            case R.id.action_about:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Inflated with no parent so the dialog controls its layout; the reference is kept
                // so the link views can be wired before showing.
                LinearLayout content = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_about, null);
                builder.setView(content);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setCancelable(true);

                // The dialog is created before the link listeners so they can capture it and
                // dismiss it after starting the link.
                final AlertDialog alert = builder.create();

                content.findViewById(R.id.openGoogle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(getString(R.string.url_googleplus));
                        alert.dismiss();
                    }
                });

                content.findViewById(R.id.openTwitter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(getString(R.string.url_twitter));
                        alert.dismiss();
                    }
                });

                content.findViewById(R.id.openLinkedin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(getString(R.string.url_linkedin));
                        alert.dismiss();
                    }
                });

                alert.show();

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void openUrl(String url){
        // startActivity throws ActivityNotFoundException if no installed app can view this URL.
        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
