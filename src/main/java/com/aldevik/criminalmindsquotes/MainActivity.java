/*
 * Copies every season's quote file into the default SharedPreferences at each start, then drives
 * one ViewPager whose page count depends on the current mode and season, both chosen from an
 * expandable drawer. showMode is the only place mode and season change: it first applies any
 * pending favorites held under "tempfav", then installs a fresh adapter so the pages are built
 * again. Pages call back through the QuoteListener methods for links, consent and the notification
 * toggle. Two repeating daily broadcasts are kept under request codes 0 and 1, so setting one
 * again replaces it rather than adding a second.
 */
package com.aldevik.criminalmindsquotes;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Loads the quote data, then shows the pages of the current mode in a ViewPager with a drawer
 * to choose the mode. Modes are 0 daily, 1 season list, 2 random, 3 favorites and 4 options;
 * the drawer groups are in that order.
 */
public class MainActivity extends FragmentActivity implements QuotePageFragment.QuoteListener {
    /**
     * Default preferences holding the copied quote lines and counts, the favorites, the swipe flag
     * and the saved alarm time.
     */
    private SharedPreferences prefs;
    /**
     * Current drawer mode, 0 to 4. The pager adapter's getCount reads it each time it is asked, so
     * it must be set before a new adapter is installed.
     */
    private int mode;
    /**
     * Season shown in list mode, from 1. It survives mode changes because every group click passes
     * it back to showMode unchanged.
     */
    private int season = 1;
    private DrawerLayout drawerLayout;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Quotes must be stored before the drawer counts seasons and before the first pages are
        // built.
        loadQuotes();
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the first page change in season-list mode does anything; once has_swiped is
                // stored, this test is false on every later swipe.
                if (mode == 1 && !prefs.getBoolean("has_swiped", false)) {
                    prefs.edit().putBoolean("has_swiped", true).apply();
                    // Each attached fragment is cast to QuotePageFragment, so any other fragment
                    // in this manager would throw ClassCastException here.
                    for (Fragment page : getSupportFragmentManager().getFragments()) {
                        ((QuotePageFragment) page).hideHint();
                    }
                }
            }
        });
        setupDrawer();
        // Starts on the daily quote with season 1.
        showMode(0, season);
        // Notification channels exist only from API 26, so older systems skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("default", getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NotifReceiver picks a new daily quote at midnight (id 0) and posts it at the chosen
        // time (id 1).
        setDailyAlarm(0, 0, 0);
        // The notification counts as on when the preference was never written.
        if (prefs.getBoolean("wantnotif", true)) {
            onNotificationEnabled();
        }
        AppRater.maybeShowRatePrompt(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The daily notification opens the app on the quote of the day.
        if ("notif".equals(intent.getStringExtra("notifIntentId"))) {
            // Back to daily mode while keeping the last season chosen.
            showMode(0, season);
        }
    }

    /** Stores line i of assets/quotesS.txt as "quotesS.txt_i", for every season S from 1. */
    private void loadQuotes() {
        // One editor for all files with a single apply at the end, so a read failure part-way
        // leaves no partial counts stored.
        SharedPreferences.Editor editor = prefs.edit();
        int nbrSeasons = 0;
        try {
            List<String> assets = Arrays.asList(getAssets().list(""));
            // Seasons must be numbered without gaps: with quotes1 and quotes3 but no quotes2, only
            // season 1 is read.
            while (assets.contains("quotes" + (nbrSeasons + 1) + ".txt")) {
                // The pre-increment makes nbrSeasons the number of the file being read, 1 on the
                // first pass, and leaves it equal to the number of files read.
                String file = "quotes" + ++nbrSeasons + ".txt";
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(getAssets().open(file), "UTF-8"));
                int index = 0;
                // index ends as the line count: a three-line file is stored at _0, _1 and _2, and
                // _nbr becomes 3.
                for (String line; (line = reader.readLine()) != null; index++) {
                    editor.putString(file + "_" + index, line);
                }
                reader.close();
                editor.putInt(file + "_nbr", index);
            }
        } catch (IOException e) {
            // An unreadable asset stops start-up instead of running with missing quotes.
            throw new IllegalStateException("quote data unreadable", e);
        }
        // Zero when no quotes1.txt exists; the drawer then lists no seasons.
        editor.putInt("nbr_saison", nbrSeasons).apply();
    }

    private void setupDrawer() {
        // The order of these titles fixes the group index, which onGroupClick passes to showMode
        // as the mode number.
        ArrayList<String> titles = new ArrayList<>(Arrays.asList(getString(R.string.item_daily),
                getString(R.string.item_seasons), getString(R.string.item_random),
                getString(R.string.item_favorites), getString(R.string.item_options)));
        ArrayList<String> seasons = new ArrayList<>();
        for (int k = 1; k <= prefs.getInt("nbr_saison", 0); k++) {
            seasons.add(getString(R.string.season) + " " + k);
        }
        ArrayList<Object> children = new ArrayList<>();
        for (int group = 0; group < titles.size(); group++) {
            // Only group 1 gets children, which is what sends it down the expand path in
            // onGroupClick.
            children.add(group == 1 ? seasons : new ArrayList<String>());
        }
        ExpandableListView drawer = (ExpandableListView) findViewById(R.id.drawer);
        drawer.setAdapter(new DrawerExpandableAdapter(this, titles, children));
        drawer.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
                // The seasons group only opens; the others are the modes of the same number.
                if (parent.getExpandableListAdapter().getChildrenCount(group) > 0) {
                    // Returning false lets the list expand or collapse the group itself.
                    return false;
                }
                showMode(group, season);
                return true;
            }
        });
        drawer.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child,
                                        long id) {
                // Child rows are 0-based and seasons 1-based: the second row opens season 2.
                showMode(1, child + 1);
                return true;
            }
        });
    }

    private void showMode(int newMode, int newSeason) {
        // Stars clicked in favorites mode went to "tempfav"; they take effect at the next choice.
        String tempfav = prefs.getString("tempfav", "empty");
        // The default "empty" means nothing pending; otherwise the saved string replaces favorites
        // whole and the key is removed so it applies only once.
        if (!tempfav.equals("empty")) {
            prefs.edit().putString("favorites", tempfav).remove("tempfav").apply();
        }
        mode = newMode;
        season = newSeason;
        drawerLayout.closeDrawers();
        // A new adapter on each call makes the pager drop its old pages and start again from the
        // first page with the new count.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return QuotePageFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                if (mode == 1) {
                    // Zero pages when that season's count was never stored.
                    return prefs.getInt("quotes" + season + ".txt_nbr", 0);
                }
                if (mode == 3) {
                    // One page per "season,episode_" entry; with none, one page for the message.
                    return Math.max(1, prefs.getString("favorites", "").split("_").length);
                }
                // Daily, random and options each show a single page.
                return 1;
            }
        });
    }

    public int getMode() {
        return mode;
    }

    public int getSeason() {
        return season;
    }

    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onNotificationEnabled() {
        // Falls back to 9:30 when no time was saved; id 1 replaces any earlier notification alarm.
        setDailyAlarm(1, prefs.getInt("alarmhour", 9), prefs.getInt("alarmminute", 30));
    }

    @Override
    public void onNotificationDisabled() {
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent(1));
    }

    /** The broadcast to NotifReceiver with this id; the id is also the request code. */
    private PendingIntent alarmIntent(int id) {
        Intent intent = new Intent(this, NotifReceiver.class).putExtra("id", id);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and refreshes its extras,
        // so cancel and setRepeating refer to the same one.
        return PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Repeats the broadcast with this id daily from the next hour:minute, replacing any before. */
    private void setDailyAlarm(int id, int hour, int minute) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Using <= sends a time equal to now to tomorrow as well; at 10:00, asking for 9:30 gives
        // 9:30 the next day.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent(id));
    }

    @Override
    public void onConsentClicked() {
        // Indexed by the dialog row, so this order must match the labels: row 0 personalized, row
        // 1 non-personalized.
        final ConsentStatus[] choices = {ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED};
        new AlertDialog.Builder(this)
                .setItems(new String[] {getString(R.string.consent_personalized),
                        getString(R.string.consent_non_personalized)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConsentInformation.getInstance(MainActivity.this)
                                        .setConsentStatus(choices[which]);
                                // Each page refreshes its consent display; the same cast rule as
                                // in the swipe listener holds.
                                for (Fragment page : getSupportFragmentManager().getFragments()) {
                                    ((QuotePageFragment) page).updateConsentStatus();
                                }
                            }
                        })
                .show();
    }
}
