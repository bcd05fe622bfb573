/*
 * Decides on each call whether to ask the user to rate the app, and builds that prompt as a dialog
 * in code. maybeShowRatePrompt keeps a launch count and a first-launch time in the "apprater"
 * preferences. It opens the dialog once the count reaches 50 and the wait in days has passed. The
 * dialog's three buttons write through the same preferences editor: rating or declining sets a
 * flag that stops later prompts, while postponing resets both stored values so counting starts
 * again.
 */
package com.aldevik.criminalmindsquotes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    public static void maybeShowRatePrompt(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "apprater", Context.MODE_PRIVATE);
        // Once the rate or no button has set this flag, the method returns before touching the
        // counters, so they stop growing.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        // A stored 0 means no first launch is recorded, either on the very first call or after the
        // postpone button reset it, so the current time is saved.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= 50) {
            // With days at 0 the added span is 0 ms, so this test passes unless the clock has
            // moved back, and the launch count alone decides. For example, the 50th call shows the
            // dialog, and so does every later call until a button changes the stored values.
            if (System.currentTimeMillis() >= date_firstLaunch
                    + (days * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, editor);
            }
        }

        // Commits the count and date written above. The dialog's buttons are tapped after this
        // method returns, so their commits through this same editor land after this one.
        editor.commit();
    }

    /**
     * Lays out a message line over three buttons. Each button commits its choice through the given
     * editor and then dismisses the dialog.
     */
    public static void showRateDialog(final Context context,
                                      final SharedPreferences.Editor editor) {

        final Dialog dialog = new Dialog(context);

        Resources resources = context.getResources();
        String ratePop = resources.getString(R.string.ratepop);
        String rateNow = resources.getString(R.string.ratenow);
        String rateLate = resources.getString(R.string.ratelate);
        String rateNo = resources.getString(R.string.rateno);

        dialog.setTitle("Rate " + context.getString(R.string.action_title));
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rate_back);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(20, 20, 20, 20);

        // Create text view to display our message
        TextView tv = new TextView(context);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/GTW.TTF");
        tv.setText(context.getString(R.string.action_title) + ratePop);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(tf);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        // Create button to take user to Play Store
        Button b1 = new Button(context);
        b1.setText(rateNow);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is committed before the store page opens through a market: URI for this
                // package, so maybeShowRatePrompt returns early on every later launch.
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                //noinspection ConstantConditions
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + context.getPackageName())));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        // create button to postpone rating
        Button b2 = new Button(context);
        b2.setText(rateLate);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Zeroing both values makes the next maybeShowRatePrompt call record a new
                // first-launch time and count from 1, so 50 more launches pass before the dialog
                // shows again.
                editor.putLong("date_firstlaunch", 0);
                editor.putLong("launch_count", 0);
                editor.commit();
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        // Create button to close rate dialog
        Button b3 = new Button(context);
        b3.setText(rateNo);
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }

    // This is the period of days you want the app to wait before prompting the
    // user to rate.
    private static final int days = 0;
}
