/*
 * Runs in the background and, every minute while none of the app's tasks are running, checks the
 * user's friend count through the Graph API. onStartCommand loads the stored id and token and
 * starts the repeating checkRunnable. Each run starts a FriendCountTask, which starts a
 * FriendsFetchTask only when the count differs from the stored one. That list goes into
 * FriendsData, whose added and removed counts decide whether a notification opening the login
 * screen is posted. The handler, prefs, id and token are set in onStartCommand and shared by the
 * runnable and both tasks.
 */
package com.drarevia;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FriendsCheckerService extends Service {

    /**
     * Created in onStartCommand; onDestroy and later start commands use it to cancel the pending
     * check.
     */
    private Handler handler;
    Context context;
    SharedPreferences prefs;
    PendingIntent pendingIntent;
    String userId = "";
    String accessToken = "";
    FriendsData friendsData;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the runnable would keep rescheduling itself after the service ends.
        handler.removeCallbacks(checkRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start command replaces the running check rather than adding a second one.
        if (handler != null) handler.removeCallbacks(checkRunnable);
        // Each start command reloads the id and token from prefs, so values the home screen saved
        // after an earlier start are picked up.
        handler = new Handler();
        context = getApplicationContext();

        Intent activityIntent = new Intent(context, ActivityLogin.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens the login screen with CLEAR_TOP; FLAG_UPDATE_CURRENT
        // reuses the PendingIntent for request code 100 and updates its extras.
        pendingIntent = PendingIntent.getActivity(context, 100, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        prefs = context.getSharedPreferences("ProfileSpyPrefs", Context.MODE_PRIVATE);
        userId = prefs.getString("id", "");
        accessToken = prefs.getString("accessToken", "");
        // The first check runs at once, then every 60000 ms (60 s); START_STICKY asks the system
        // to recreate the service after it is killed.
        checkRunnable.run();
        return START_STICKY;
    }

    // Checks once a minute, but only while no task of the app is running
    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isAppBackground(context)) {
                    new FriendCountTask().execute();
                }
            } finally {
                // Rescheduling sits in finally, so a check that throws still queues the next one.
                handler.postDelayed(checkRunnable, 60000);
            }
        }
    };

    /**
     * Returns false as soon as any running task has its base activity in this app's package
     * (compared ignoring case), and true otherwise, including for an empty task list.
     */
    public boolean isAppBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts only when at least one friend was added or removed; the arguments decide that, while
     * the numbers in the text come from addedSize and removedSize in prefs, each defaulting to 1.
     * For example, addedSize 2 and removedSize 0 pick the new-friend message with 2.
     */
    void notifyFriendChanges(int addedCount, int removedCount) {
        if (addedCount > 0 || removedCount > 0) {
            int addedSize = prefs.getInt("addedSize", 1);
            int removedSize = prefs.getInt("removedSize", 1);

            String message = "";
            if (addedSize > 0 && removedSize > 0) {
                message = String.format(Locale.getDefault(), getString(R.string.newfriendsmsg), prefs.getString("name", ""), addedSize, removedSize);
            } else if (addedSize > 0 && removedSize == 0) {
                message = String.format(Locale.getDefault(), getString(R.string.newfriendmsg), prefs.getString("name", ""), addedSize);
            } else if (removedSize > 0 && addedSize == 0) {
                message = String.format(Locale.getDefault(), getString(R.string.newremovedfriendmsg), prefs.getString("name", ""), removedSize);
            }

            // If both stored sizes are 0, the text stays empty.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context))
                    .setSmallIcon(R.drawable.ic_app_icon)
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setLights(ContextCompat.getColor(context, R.color.colorPrimary), 300, 1000)
                    .setVibrate(new long[]{0, 100, 100, 300})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1 makes each notice replace the previous one.
            notificationManager.notify(1, builder.build());
        }
    }

    /**
     * From Android O, notifications need a channel, so every call creates the high-importance
     * "default" channel, which updates an existing channel with that id. Earlier versions get an
     * empty id, which they do not use.
     */
    String getChannelId(Context context) {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            channelId = "default";
            CharSequence channelName = "Channel name";
            String channelDescription = "Channel description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel =
                    new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription(channelDescription);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        return channelId;
    }

    private class FriendsFetchTask extends AsyncTask<Void, Void, String> {

        UrlFetcher fetcher = new UrlFetcher();
        /**
         * Built from the id and token read at the latest start command, with up to 5000 entries.
         */
        private String url = "https://graph.facebook.com/v2.9/" + userId + "/" + "taggable_friends?access_token=" + accessToken + "&limit=5000";

        @Override
        protected String doInBackground(Void... params) {
            return fetcher.fetchUrl(url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Passes true as the third argument, unlike the home screen; the resulting added and
            // removed counts drive notifyFriendChanges.
            friendsData = new FriendsData(prefs, result, true, false);
            notifyFriendChanges(friendsData.getAddedCount(), friendsData.getRemovedCount());
        }
    }

    // Loads the full friend list only when the total friend count has changed
    private class FriendCountTask extends AsyncTask<Void, Void, String> {

        UrlFetcher fetcher = new UrlFetcher();
        /**
         * Asks only for ids and reads the total from summary.total_count.
         */
        private String url = "https://graph.facebook.com/v2.9/" + userId + "/" + "friends?access_token=" + accessToken + "&limit=5000" + "&fields=id";

        @Override
        protected String doInBackground(Void... params) {
            return fetcher.fetchUrl(url);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject obj = new JSONObject(result);
                String friendsCount = obj.getJSONObject("summary").getString("total_count");

                // The new count is stored as soon as the full fetch starts, not after it finishes.
                // For example, a stored "120" and a fetched "121" trigger one fetch, and later
                // checks compare against "121".
                if (!prefs.getString("friends_count", "0").equals(friendsCount)) {
                    new FriendsFetchTask().execute();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("friends_count", friendsCount);
                    editor.apply();
                }
            } catch (Exception e) {
                // A failed request or a response without a summary is printed, and the check waits
                // for the next run.
                e.printStackTrace();
            }
        }
    }
}
