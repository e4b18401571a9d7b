/*
 * Polls live matches on a timer and posts one notification when scores change or a newly listed
 * match already has goals. Each start command reads the sound flag and the period in minutes, then
 * restarts the timer. Each tick runs on the Timer's own thread. It checks connectivity and the
 * enable preference, then diffs a fresh match list against the goingMatches snapshot kept between
 * ticks, updating that snapshot in place. A tick that throws is silently dropped, and the next
 * tick starts from whatever the snapshot holds.
 */
package com.rendalix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.rendalix.R;
import com.rendalix.activities.MainActivity;
import com.rendalix.core.RssReader;
import com.rendalix.fragments.PreferencesFragment;
import com.rendalix.models.commands.Command;
import com.rendalix.models.matches.GoingMatch;
import com.rendalix.utils.FormatUtils;
import com.rendalix.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GoalNotificationsService extends Service {

    public static final String VOLUME_KEY = "volume";
    public static final String PERIOD_KEY = "mPeriod";
    private NotificationManager notificationManager;
    private RssReader mRssReader;
    private List<GoingMatch> goingMatches;
    private Timer timer;
    private int mPeriod;
    private boolean isVolume;
    private SharedPreferences mPreferences;

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mRssReader = RssReader.getInstance();
        mPreferences = getSharedPreferences(PreferencesFragment.class.toString(),
                Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing volume extra means silent notifications, and a missing period means 5 minutes.
        isVolume = intent.getBooleanExtra(VOLUME_KEY, false);
        mPeriod = intent.getIntExtra(PERIOD_KEY, 5);
        // Cancelling first keeps at most one timer running when the service is started again with
        // new settings.
        stopTimer();
        startTimer();
        // START_NOT_STICKY means a killed process does not bring this service back until it is
        // started again.
        return START_NOT_STICKY;
    }

    private void startTimer() {
        // The first run also waits a full period: with the default 5, both delay and interval are
        // 300000 ms.
        timer = new Timer();
        // mPeriod is in minutes
        timer.schedule(new MainTask(), mPeriod * 60 * 1000L, mPeriod * 60 * 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, which is why startTimer always builds a new
            // one.
            timer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service can only be started, not bound.
        return null;
    }

    private class MainTask extends TimerTask {

        private final int NOTIFICATION_ID = 1;

        @Override
        public void run() {
            // Ticks keep firing while disabled or offline but do nothing, so the snapshot goes
            // stale until both checks pass again.
            boolean isEnabled = mPreferences.getBoolean(PreferencesFragment.SAVED_ENABLE_TAG, false);
            if (NetworkUtils.isOnline(GoalNotificationsService.this) && isEnabled) {
                try {
                    startTask();
                } catch (Exception e) {
                }
            }
        }

        private void startTask() {
            // The first tick only sets the baseline. Later ticks compare against the last one.
            if (goingMatches == null) {
                goingMatches = mRssReader.readGoingMatches();
            }

            List<GoingMatch> updatedGoingMatches = mRssReader.readGoingMatches();
            List<GoingMatch> matchesToRemove = new ArrayList<GoingMatch>();
            List<GoingMatch> notificationMatches = new ArrayList<GoingMatch>();

            // binarySearch needs this list sorted by GoingMatch's natural order, and a hit relies
            // on compareTo matching the same match across two fetches.
            Collections.sort(updatedGoingMatches);
            for (GoingMatch goingMatch : goingMatches) {
                int index = Collections.binarySearch(updatedGoingMatches, goingMatch);
                if (index >= 0) {
                    GoingMatch matchToCheck = updatedGoingMatches.get(index);
                    if (scoreDifferent(goingMatch, matchToCheck)) {
                        notificationMatches.add(matchToCheck);
                        // set() is no structural change, so the loop goes on
                        goingMatches.set(goingMatches.indexOf(goingMatch), matchToCheck);
                    }
                } else {
                    // Vanished matches are removed after the loop, because removing from
                    // goingMatches while iterating it would throw ConcurrentModificationException.
                    matchesToRemove.add(goingMatch);
                }
            }

            for (GoingMatch matchToRemove : matchesToRemove) {
                goingMatches.remove(matchToRemove);
            }

            // contains() relies on GoingMatch.equals. Unseen matches join the snapshot, but they
            // only notify when they are not 0:0, so a match that just kicked off stays quiet.
            for (GoingMatch newGoingMatch : updatedGoingMatches) {
                if (!goingMatches.contains(newGoingMatch)) {
                    goingMatches.add(newGoingMatch);
                    if (isNewScore(newGoingMatch)) {
                        notificationMatches.add(newGoingMatch);
                    }
                }
            }

            // All changes from one tick share a single notification, and nothing is posted when no
            // score moved.
            if (!notificationMatches.isEmpty()) {
                notificationManager.notify(NOTIFICATION_ID, buildNotification(notificationMatches));
            }
        }

        private Notification buildNotification(List<GoingMatch> notificationMatches) {
            // One line per match, for example "A - B, 2:1".
            String contentText = FormatUtils.formatNotification(notificationMatches);

            Intent resultIntent = new Intent(GoalNotificationsService.this, MainActivity.class);
            // The parent stack lets Back from the opened screen follow the app's hierarchy.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(GoalNotificationsService.this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(GoalNotificationsService.this)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(contentText)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentIntent(resultPendingIntent);
            // The count badge only appears when more than one match changed.
            if (notificationMatches.size() > 1) {
                builder.setNumber(notificationMatches.size());
            }
            Notification notification = builder.build();
            // Sound is added only when the start intent asked for it; auto-cancel dismisses the
            // notification on tap.
            if (isVolume) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            return notification;
        }

        private boolean isNewScore(GoingMatch goingMatch) {
            // True for any score other than 0:0.
            return goingMatch.getFirstCommand().getScore() != 0 || goingMatch.getSecondCommand().getScore() != 0;
        }

        private boolean scoreDifferent(GoingMatch currentMatch, GoingMatch updatedMatch) {
            return scoreDifferent(currentMatch.getFirstCommand(), updatedMatch.getFirstCommand()) ||
                    scoreDifferent(currentMatch.getSecondCommand(), updatedMatch.getSecondCommand());
        }

        private boolean scoreDifferent(Command currentCommandInfo, Command updatedCommandInfo) {
            return currentCommandInfo.getScore() != updatedCommandInfo.getScore();
        }
    }
}
