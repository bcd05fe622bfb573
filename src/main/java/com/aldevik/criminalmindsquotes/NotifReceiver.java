package com.aldevik.criminalmindsquotes;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Random;

/**
 * Handles four broadcasts chosen by the "id" extra: 0 picks a new daily quote, 1 posts it as a
 * notification, 2 shares it and 3 adds it to favorites.
 */
public class NotifReceiver extends BroadcastReceiver {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int dailyEpisode;
    private int dailySaison;
    private int notificationId = 8745;

    @Override
    public void onReceive(Context context, Intent intent) {

        //Get our prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        // A broadcast with no "id" extra defaults to 0 and so picks a new daily quote.
        int notifId = intent.getIntExtra("id",0);
        switch(notifId)
        {
            //Pick a new random daily quote
            case 0:
                //Get the number of seasons we have, pick a random season and episode, then update the dailyquote
                int nbr_saisons = prefs.getInt("nbr_saison",0);
                if(nbr_saisons != 0) {
                    // Seasons are numbered from 1. nextInt gives 0..n-1 and the +1 shifts that to
                    // 1..n, so with 3 seasons the pick is 1, 2 or 3.
                    dailySaison = new Random().nextInt(nbr_saisons) + 1;
                    String quote = null;
                    // Episodes are drawn from 1..50 and not every number has a stored quote, so
                    // drawing repeats until a key such as "quotes2.txt_17" exists.
                    while (quote == null) {
                        dailyEpisode = new Random().nextInt(50) + 1;
                        quote = prefs.getString("quotes" + dailySaison + ".txt_" + dailyEpisode, null);
                    }

                    //Update prefs
                    prefsEditor.putInt("dailyepisode", dailyEpisode);
                    prefsEditor.putInt("dailysaison", dailySaison);
                    prefsEditor.putString("dailyquote", quote);
                    prefsEditor.apply();
                }
                break;

            //Send the daily quote by notification
            case 1:
                String currentQuote = prefs.getString("dailyquote",null);

                //If we have a quote available and if the user wants to get notifications
                if(currentQuote != null && prefs.getBoolean("wantnotif",true)) {
                    // A stored quote holds text and author joined by "_": index 0 is the text and
                    // index 1 the author, so "Text_Name" is shown as "\"Text\" Name".
                    String[] quoteAndAuthor = currentQuote.split("_");
                    currentQuote = "\"" + quoteAndAuthor[0] + "\" " + quoteAndAuthor[1];

                    //Get an intent ready for when the user tap the notification to open the app
                    Intent openAppIntent = new Intent(context, MainActivity.class);
                    openAppIntent.putExtra("notifIntentId", "notif");
                    //These 2 flags will recreate the app from scratch if it was closed and will bring it to the front if its just in background
                    openAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent piAppIntent = PendingIntent.getActivity(context, 0, openAppIntent, 0);

                    //Get an intent ready for when the user tap on share
                    Intent shareLink = new Intent(context, NotifReceiver.class);
                    shareLink.setAction("SHARE");
                    shareLink.putExtra("id", 2);
                    shareLink.putExtra("quote", quoteAndAuthor);
                    PendingIntent piShareIntent = PendingIntent.getBroadcast(context, 0, shareLink, PendingIntent.FLAG_UPDATE_CURRENT);

                    //Get an intent ready for when the user tap on favorite
                    Intent favoriteLink = new Intent(context, NotifReceiver.class);
                    favoriteLink.setAction("FAVORITE");
                    favoriteLink.putExtra("id", 3);
                    favoriteLink.putExtra("quote", quoteAndAuthor);
                    PendingIntent piFavoriteIntent = PendingIntent.getBroadcast(context, 0, favoriteLink, PendingIntent.FLAG_UPDATE_CURRENT);

                    //Build the notification here
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                            .setSmallIcon(R.drawable.notif_icon)
                            .setColor(context.getResources().getColor(R.color.red_blood))
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(currentQuote)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(currentQuote))
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(piAppIntent)
                            .addAction(R.drawable.ic_action_share, context.getString(R.string.share_via), piShareIntent)
                            .addAction(R.drawable.star_on, context.getString(R.string.item_favorites), piFavoriteIntent)
                            .setAutoCancel(true);

                    //Send this notification
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    // The id is fixed, so each daily notification replaces the previous one
                    // instead of stacking.
                    notificationManager.notify(notificationId, builder.build());

                }
                break;

            //The user tapped on the share button --> share the quote
            case 2:
                //First close notification shade
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(it);

                //Then build the share message and send it to Android
                String[] quoteAndAuthor = intent.getStringArrayExtra("quote");
                if(quoteAndAuthor != null && quoteAndAuthor.length > 0)
                {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // This runs from a receiver, not an activity, so starting an activity needs
                    // FLAG_ACTIVITY_NEW_TASK. The chooser gets it again below.
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "\"" + quoteAndAuthor[0] + "\" " + quoteAndAuthor[1] + "\n" + "https://quotes.example/share");
                    sendIntent.setType("text/plain");

                    Intent shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.share_via));
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(shareIntent);
                }
                break;

            //Add quote to favorites
            case 3:

                //First close notification shade
                Intent it2 = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(it2);

                //Then add quote to Favorites
                String favsString = prefs.getString("favorites","");
                // Favorites are keyed by the stored daily season and episode, not by the "quote"
                // extra on the intent.
                int episode = prefs.getInt("dailyepisode", 0);
                int saison = prefs.getInt("dailysaison", 0);

                String epAndSaisonToCompare = saison + "," + episode;
                // Entries are appended as "saison,episode_", for example "2,17_" and then
                // "2,17_3,5_". The check matches whole entries, so "12,17_" is no match for "2,17",
                // and keeps the same pair from being added twice.
                if(!("_" + favsString).contains("_" + epAndSaisonToCompare + "_"))
                {
                    favsString = favsString + saison + "," + episode + "_";

                    //Update prefs
                    prefsEditor.putString("favorites", favsString);
                    prefsEditor.apply();
                }

                break;
        }
    }
}
