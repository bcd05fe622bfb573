/*
 * Robolectric tests of the daily alarms MainActivity registers and of what NotifReceiver does when
 * they fire, using the helpers shared from MainActivityTest. An alarm is found in the shadow
 * AlarmManager by the id extra of its PendingIntent, and firing one sends it and drains the main
 * looper so the receiver has run before any assertion. The notification tests read what was posted
 * from the shadow NotificationManager, then fire its action and content intents the same way.
 */
package com.aldevik.criminalmindsquotes;

import static android.os.Looper.getMainLooper;
import static com.aldevik.criminalmindsquotes.MainActivityTest.choose;
import static com.aldevik.criminalmindsquotes.MainActivityTest.page;
import static com.aldevik.criminalmindsquotes.MainActivityTest.prefs;
import static com.aldevik.criminalmindsquotes.MainActivityTest.start;
import static com.aldevik.criminalmindsquotes.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Options, the app's own alarms and its notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The daily alarm that sends NotifReceiver this id, or null. */
    private ScheduledAlarm alarm(int id) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            // Matches on the id extra rather than the request code; a second alarm with the same
            // id fails the test, as setting again should replace.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id) {
                assertNull("one alarm per id", found);
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
                found = alarm;
            }
        }
        return found;
    }

    private static String time(ScheduledAlarm alarm) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.triggerAtTime);
        // Hour and minute are joined without padding, so 7:05 reads "7:5".
        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
    }

    private static void fire(PendingIntent intent) throws Exception {
        intent.send();
        shadowOf(getMainLooper()).idle();
    }

    private Notification firedNotification() throws Exception {
        fire(alarm(1).operation);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // null when the receiver posted nothing.
        return posted.isEmpty() ? null : posted.get(0);
    }

    @Test
    public void startSchedulesBothAlarms() {
        prefs().edit().putInt("alarmhour", 7).putInt("alarmminute", 5).commit();
        start();
        // The midnight alarm at 0:00 and the notification at the saved 7:05.
        assertEquals("0:0", time(alarm(0)));
        assertEquals("7:5", time(alarm(1)));
    }

    @Test
    public void optionsTurnTheNotificationOffAndOnAndMoveIt() {
        MainActivity activity = start();
        choose(activity, 4, -1);
        View page = page(activity, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_options).getVisibility());
        CheckBox box = page.findViewById(R.id.chbx_notif);
        // Checked by default because wantnotif was never written.
        assertTrue(box.isChecked());
        box.performClick();
        // Unchecking cancels alarm 1 and hides the time row.
        assertNull(alarm(1));
        assertEquals(View.GONE, page.findViewById(R.id.opt_time_layout).getVisibility());
        box.performClick();
        // Checking again sets the notification back at the 9:30 default, as no time was saved.
        assertEquals("9:30", time(alarm(1)));

        page.findViewById(R.id.btn_change_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Choosing 18:45 and confirming moves alarm 1 to that time.
        picker.updateTime(18, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("18:45", time(alarm(1)));
        // Both the 24-hour and the 12-hour form are accepted, depending on the time format in use.
        assertTrue(text(page, R.id.txt_opt_at).matches("Notify at (18:45|6:45\\W+PM)"));
    }

    @Test
    public void theMidnightAlarmPicksANewDailyQuote() throws Exception {
        start();
        // Removing the stored quote shows that the receiver writes a new one.
        prefs().edit().remove("dailyquote").commit();
        fire(alarm(0).operation);
        String quote = prefs().getString("dailyquote", null);
        int season = prefs().getInt("dailysaison", 0);
        // The chosen quote must equal the stored line at the recorded season and episode.
        assertEquals(quote, prefs().getString("quotes" + season + ".txt_" + prefs().getInt("dailyepisode", 0), null));
    }

    @Test
    public void theNotificationCarriesTheDailyQuoteAndItsActions() throws Exception {
        start();
        // A known daily quote, so the posted text can be checked exactly.
        prefs().edit().putString("dailyquote", "Veni, vidi, vici._Julius Caesar")
                .putInt("dailysaison", 2).putInt("dailyepisode", 0).commit();
        Notification notification = firedNotification();
        // The notification puts the quote in quotation marks and the author after a space, with no
        // dash.
        assertEquals("\"Veni, vidi, vici.\" Julius Caesar", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, notification.actions.length);

        // Action 0 shares the quote through a chooser.
        fire(notification.actions[0].actionIntent);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("\"Veni, vidi, vici.\" Julius Caesar"));

        prefs().edit().putString("favorites", "12,0_").commit();
        fire(notification.actions[1].actionIntent);
        // Action 1 adds the favorite; firing it twice still appends "2,0_" only once.
        fire(notification.actions[1].actionIntent);
        assertEquals("12,0_2,0_", prefs().getString("favorites", null));

        // A new notification uses the daily quote current when the alarm fires, not the one posted
        // earlier.
        prefs().edit().putString("dailyquote", "Alea iacta est._Caesar").commit();
        fire(firedNotification().actions[0].actionIntent);
        chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("\"Alea iacta est.\" Caesar"));
    }

    @Test
    public void noNotificationWhenTurnedOff() throws Exception {
        start();
        // The preference is changed without touching the alarm, so alarm 1 still fires and the
        // receiver itself must post nothing.
        prefs().edit().putBoolean("wantnotif", false).commit();
        assertNull(firedNotification());
    }

    @Test
    public void tappingTheNotificationShowsTheDailyQuote() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Switches away from daily first so the return to mode 0 can be seen.
        choose(activity, 2, -1);
        Intent open = shadowOf(firedNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // controller.newIntent hands the notification's intent to onNewIntent on the running
        // activity.
        controller.newIntent(open);
        assertEquals(0, activity.getMode());
        assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.txt_quote_of_day).getVisibility());
    }

    @Test
    public void theConsentRowShowsAndChangesTheStatus() {
        MainActivity activity = start();
        choose(activity, 4, -1);
        View page = page(activity, 0);
        // With no status saved the row reads UNKNOWN.
        assertEquals("UNKNOWN", text(page, R.id.txt_user_consent_status));
        page.findViewById(R.id.layout_user_consent).performClick();
        // Item 1 is the non-personalized choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("NON_PERSONALIZED", text(page, R.id.txt_user_consent_status));
    }
}
