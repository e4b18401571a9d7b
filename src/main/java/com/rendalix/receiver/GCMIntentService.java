/*
 * Handles push messages handed over by a wakeful broadcast receiver and turns them into
 * notifications or background commands. Data messages that pass the control-field check split into
 * two kinds: system commands, which can refresh leagues, and game messages. For a game message it
 * tries to load the referenced match from the RSS reader so that tapping the notification opens
 * that match's details. Every notification goes through sendNotification, which chooses sound,
 * vibration or lights from the ringer mode and a shared preference.
 */
package com.rendalix.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rendalix.R;
import com.rendalix.activities.MainActivity;
import com.rendalix.activities.MatchInfoActivity;
import com.rendalix.core.JsonRegister;
import com.rendalix.core.RssReader;
import com.rendalix.fragments.PreferencesFragment;
import com.rendalix.models.matches.Match;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.regex.Pattern;

public class GCMIntentService extends IntentService {

    /**
     * Notifications are posted with this id and no tag, so each new one replaces the last.
     * GoalNotificationsService also posts with id 1, so its notification and this one replace each
     * other.
     */
    public static final int NOTIFICATION_ID = 1;

    public GCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Send-error and deleted types only show the raw extras. Unknown types or empty extras
        // fall through to the release at the end.
        if (messageType != null && !extras.isEmpty()) {
            if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR)) {
                sendNotification("Error message", "Send error: " + extras.toString(), null);
            } else if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_DELETED)) {
                sendNotification("Delete message", "Deleted messages on server: " + extras.toString(), null);
            } else if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
                String controlField = extras.getString("control_field");
                // Only a control_field of exactly "CONTROL" is processed. This early return has to
                // release the wakeful intent itself.
                if (controlField == null || controlField.isEmpty() || !controlField.equals("CONTROL")) {
                    Log.i(getClass().getName(), "Incoming message sent from the old server application. Ignoring...");
                    GCMBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }

                String notificationTitle = extras.getString("title");
                String notificationText = extras.getString("message");

                // A title of "[SYSTEM_NOTIFICATION]", ignoring surrounding whitespace, means the
                // text carries a command rather than something to show the user.
                if (isSystemNotification(notificationTitle)) {
                    handleSystemNotification(notificationText);
                } else {
                    handleGameNotification(extras, notificationTitle, notificationText);
                }
            }
        }
        // Releases the wake lock the receiver took; every exit path must reach a call like this.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private static boolean isSystemNotification(String notificationTitle) {
        return notificationTitle.trim().equals("[SYSTEM_NOTIFICATION]");
    }

    private void handleSystemNotification(String command) {
        // UPDATE_LEAGUES is the only command acted on; any other command text posts nothing.
        if (command.trim().equals("UPDATE_LEAGUES")) {
            Context context = getApplicationContext();
            JsonRegister.getInstance(context).updateLeagues(context, null);
        }
    }

    private void handleGameNotification(Bundle extras, String notificationTitle, String notificationText) {
        String startDateTime = extras.getString("match_date");
        Long matchId;
        try {
            // parseLong throws NumberFormatException for a missing or non-numeric match_id, so the
            // id becomes 0.
            matchId = Long.parseLong(extras.getString("match_id"));
        } catch (NumberFormatException e) {
            matchId = 0L;
        }
        // Fixed offset of UTC+2 with no daylight-saving rules; the id string is only a label. The
        // calendar starts at the current instant, so set() below changes only the date and keeps
        // the current time of day.
        Calendar calendar = Calendar.getInstance(new SimpleTimeZone(2 * 60 * 60 * 1000, "Europe/Kiev"));

        if (startDateTime != null) {
            // Accepts a four-digit year, month 01-12, day 01-31 regardless of month, and an
            // optional " HH:mm:ss". A non-match skips the lookup and posts a plain notification.
            Pattern pattern = Pattern.compile("[0-9]{4}-(0[1-9]|1[0-2])-(0[1-9]|[12][0-9]|3[0-1])( ([0-1][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9])?");
            if (pattern.matcher(startDateTime).matches()) {
                String startDate;
                if (startDateTime.indexOf(" ") != -1)
                    startDate = startDateTime.split(" ")[0];
                else
                    startDate = startDateTime;

                // Calendar months are zero-based, so a month part of 03 becomes 2. Any time part
                // was already dropped.
                String[] dateParts = startDate.split("-");
                Integer year = Integer.parseInt(dateParts[0]),
                        month = Integer.parseInt(dateParts[1]) - 1,
                        day = Integer.parseInt(dateParts[2]);
                calendar.set(year, month, day);

                RssReader reader = RssReader.getInstance();
                Match match = reader.readMatch(calendar, matchId);

                if (match != null) {
                    sendNotification(notificationTitle, notificationText, match);
                    return;
                }
            }
        }
        sendNotification(notificationTitle, notificationText, null);
    }

    private void sendNotification(String title, String msg, Match match) {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent;

        if (match != null) {
            Intent intent = new Intent(this, MatchInfoActivity.class);
            intent.putExtra(MainActivity.MATCH_TAG, match);
            // Request code 0 with FLAG_UPDATE_CURRENT makes an existing pending intent take this
            // match as its extra instead of keeping an older one.
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), 0);

        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Reads the same preferences file as GoalNotificationsService. Sound counts as on when
        // saved_volume was never saved.
        boolean soundOn = getApplicationContext().getSharedPreferences(PreferencesFragment.class.toString(),
                Context.MODE_PRIVATE).getBoolean("saved_volume", true);

        // Silent mode gives lights. Vibrate mode gives vibration and normal mode gives sound, each
        // falling back to lights when sound is off. Any other ringer value leaves the defaults
        // unset.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (soundOn) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                } else {
                    builder.setDefaults(Notification.DEFAULT_LIGHTS);
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (soundOn) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                } else {
                    builder.setDefaults(Notification.DEFAULT_LIGHTS);
                }
                break;

        }

        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
