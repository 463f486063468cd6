/*
 * Exercises the background checker service against the account data. Setup stores the profile keys
 * and a first friend snapshot, then each test changes friends and starts the service. A check
 * writes its new and removed counts into notification 1 and updates the stored count and lists;
 * advancing the main looper's clock by a minute reaches the next check. Async tasks run inline, so
 * idling the looper finishes a check.
 */
package com.drarevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FriendsCheckerServiceTest {

    @Rule
    public GraphAccount account = new GraphAccount();

    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    /** The stand-in's person seen once by the home screen: id, token, name, count and snapshot. */
    @Before
    public void seenOnce() {
        // Each task's background work runs at once, so that a check is over once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = app.getSharedPreferences("ProfileSpyPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("id", "100001").putString("accessToken", "stub-token-1").putString("name", "Sam Rivera")
                .putString("friends_count", "4").apply();
        // With both flags false, FriendsData compares this answer and saves it as the snapshot
        // under the profile id, giving a later check something to compare against.
        new FriendsData(prefs, new UrlFetcher().fetchUrl(
                "https://graph.facebook.com/v2.9/100001/taggable_friends?access_token=stub-token-1&limit=5000"), false, false);
    }

    private ServiceController<FriendsCheckerService> start() {
        // startCommand with start id 1 runs onStartCommand, and idling then lets the first check
        // finish.
        ServiceController<FriendsCheckerService> service = Robolectric.buildService(FriendsCheckerService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private String notificationText() {
        Notification notification = shadowOf(notifications).getNotification(1);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void findsAChangeEveryMinuteAndNotifiesUntilDestroyed() throws Exception {
        account.removeFriend(2);
        account.addFriend("Zoe Park");
        account.addFriend("Ben Ode");
        ServiceController<FriendsCheckerService> service = start();

        // One friend removed and two added since the snapshot; the stored count goes from 4 to 5.
        assertEquals("Sam Rivera, 2 new and 1 removed friends", notificationText());
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("default", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_app_icon, notification.getSmallIcon().getResId());
        assertEquals(new ComponentName(app, ActivityLogin.class),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        assertEquals("5", prefs.getString("friends_count", null));
        assertTrue(prefs.getString("data1_100001", "").contains("Zoe Park"));

        account.addFriend("Cy Nova");
        // A minute later the next check finds one more friend and adds it to the stored counters,
        // so 2 new plus 1 gives 3.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals("Sam Rivera, 3 new and 1 removed friends", notificationText());

        // The home screen starts the service on each opening; the check stays a single one.
        service.startCommand(0, 2);
        // Once destroyed no further check runs: the friend added next would bring the count to 7,
        // yet it stays at 6.
        service.destroy();
        account.addFriend("Di Lu");
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals("6", prefs.getString("friends_count", null));
    }

    @Test
    public void checksNothingWhileTheCountIsUnchangedOrTheAppRuns() throws Exception {
        // With the count unchanged since setup, no notification is posted.
        start();
        assertNull(notificationText());

        // A running task whose base activity is the home screen marks the app as in use, so the
        // check is skipped even after a friend is added and the count stays 4.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, ActivityHome.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        account.addFriend("Zoe Park");
        start();
        assertEquals("4", prefs.getString("friends_count", null));
        assertNull(notificationText());
    }

    @Test
    public void messageNamesWhatChanged() throws Exception {
        FriendsCheckerService service = start().get();
        String[][] cases = {{"2", "0", "Sam Rivera, 2 new friends"}, {"0", "3", "Sam Rivera, 3 removed friends"},
                {"1", "1", "Sam Rivera, 1 new and 1 removed friends"}};
        for (String[] counts : cases) {
            prefs.edit().putInt("addedSize", Integer.parseInt(counts[0])).putInt("removedSize", Integer.parseInt(counts[1])).apply();
            // The text comes from the addedSize and removedSize just stored, naming only the
            // non-zero side, or both when both are set.
            service.notifyFriendChanges(1, 0);
            assertEquals(counts[2], notificationText());
        }
    }
}
