/*
 * Drives the home screen's user actions under Robolectric: search across the three lists, removing
 * entries by row button or long press, the settings, tip and FAQ dialogs, the drawer items,
 * log-off and the back key. Before each test it seeds a stored new list of two and a removed list
 * of one for the profile id, and marks the tip as seen. type sets the toolbar query and polls
 * until each list's adapter holds the expected count, because filtering publishes its result
 * through the main looper. Assertions check both the tab titles and the JSON saved in preferences.
 */
package com.drarevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    @Rule
    public GraphAccount account = new GraphAccount();

    private SharedPreferences prefs;

    /** The stored new and removed lists of the stand-in's person, and the tip already seen. */
    @Before
    public void storedLists() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ProfileSpyPrefs", Context.MODE_PRIVATE);
        // Setting tip to ok keeps the first-run tip dialog from opening;
        // tipShowsUntilItsOkIsPressed removes the key to test that dialog.
        prefs.edit().putString("tip", "ok")
                .putString("data1_100001", "[{\"name\":\"Ada Kim\",\"url\":\"u1\",\"lastseen\":\"1700049600000\"},"
                        + "{\"name\":\"Joseph Ray\",\"url\":\"u2\",\"lastseen\":\"1700049600000\"}]")
                .putString("data2_100001", "[{\"name\":\"Ola Berg\",\"url\":\"u3\",\"lastseen\":\"1700049600000\"}]")
                .apply();
    }

    /** Types query into the toolbar's search and waits until the three lists show these counts. */
    private static void type(ActivityHome home, String query, int... counts) throws Exception {
        home.searchView.setQuery(query, false);
        FriendsFragment[] tabs = {home.allFriendsList, home.newFriendsList, home.removedFriendsList};
        GraphAccount.waitFor(() -> {
            for (int i = 0; i < 3; i++) if (tabs[i].listView.getAdapter().getCount() != counts[i]) return false;
            return true;
        });
    }

    @Test
    public void searchFiltersAllListsIgnoringCaseAndAccents() throws Exception {
        ActivityHome home = ActivityHomeTest.openHome();
        // The uppercase query without accents matches one friend in All and one in New, so
        // matching ignores both case and diacritics.
        type(home, "JOSE", 1, 1, 0);
        assertEquals(Arrays.asList("José Núñez"), ActivityHomeTest.rows(home.allFriendsList));
        assertEquals(Arrays.asList("Joseph Ray 15 November 2023"), ActivityHomeTest.rows(home.newFriendsList));
        assertEquals(Collections.emptyList(), ActivityHomeTest.rows(home.removedFriendsList));

        // Clearing the query brings every entry back: 4, 2 and 1.
        type(home, "", 4, 2, 1);

        // Back while the search is expanded only collapses it, and no leave-app toast is shown.
        home.searchView.onActionViewExpanded();
        home.onBackPressed();
        assertTrue(home.searchView.isIconified());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pictureArrivingAfterASearchStaysWithItsFriend() throws Exception {
        ActivityHome home = ActivityHomeTest.openHome();
        List<Friend> friends = new ArrayList<>(Arrays.asList(
                new Friend("Ada Kim", "https://graph.facebook.com/pictures/cover.png", ""),
                new Friend("Joseph Ray", "https://graph.facebook.com/pictures/friend.png", "")));
        FriendsAdapter adapter = new FriendsAdapter(home, friends, 1);
        List<Runnable> downloads = new ArrayList<>();
        // Picture downloads are held in a list instead of running, so they can be finished after
        // the filter has changed the adapter's rows.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        // Rendering row 0 starts the download for the first friend's picture.
        adapter.getView(0, null, home.newFriendsList.listView);
        adapter.getFilter().filter("joseph");
        GraphAccount.waitFor(() -> adapter.getCount() == 1);
        downloads.forEach(Runnable::run);
        GraphAccount.waitForIdle();
        // The picture fetched for row 0 must land on the friend it was requested for, not on the
        // friend that sits at position 0 after filtering.
        assertNull(friends.get(1).getPhoto());
    }

    private static void removeByButton(FriendsFragment tab, int row) {
        // The row's delete button opens a popup menu, and its remove item is clicked through the
        // listener the popup holds.
        tab.listView.getAdapter().getView(row, null, tab.listView).findViewById(R.id.delete).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.remove));
    }

    /** The context menu acts on the tab shown, and shows as a dialog of menu_btn's items. */
    private static void removeByLongPress(FriendsFragment tab, int row) {
        tab.activity.tabLayout.getTabAt(tab.section).select();
        GraphAccount.waitForIdle();
        tab.listView.getOnItemLongClickListener().onItemLongClick(tab.listView, null, row, 0);
        GraphAccount.waitForIdle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void removesAnEntryByItsButtonOrALongPress() throws Exception {
        ActivityHome home = ActivityHomeTest.openHome();
        // Shows the New tab first, so its list is laid out before row 0's button is used.
        ActivityHomeTest.rows(home.newFriendsList);
        removeByButton(home.newFriendsList, 0);
        // One of the two new entries is gone, so the title counts one and the saved new list no
        // longer holds that friend.
        assertEquals("New (1)", home.tabLayout.getTabAt(1).getText().toString());
        assertFalse(prefs.getString("data1_100001", "").contains("Joseph Ray"));

        removeByLongPress(home.removedFriendsList, 0);
        assertEquals("Removed (0)", home.tabLayout.getTabAt(2).getText().toString());
        // Removing the only removed entry saves an empty JSON array instead of deleting the key.
        assertEquals("[]", prefs.getString("data2_100001", ""));

        // A second home screen reads the saved lists back, showing the removals were stored.
        ActivityHome reloaded = ActivityHomeTest.openHome();
        assertEquals(Arrays.asList("Ada Kim 15 November 2023"), ActivityHomeTest.rows(reloaded.newFriendsList));
        assertEquals(Collections.emptyList(), ActivityHomeTest.rows(reloaded.removedFriendsList));
    }

    @Test
    public void removalsDuringASearchKeepTheEntriesItHides() throws Exception {
        prefs.edit().putString("data2_100001", "[{\"name\":\"Ada Lind\",\"url\":\"u4\",\"lastseen\":\"1700049600000\"},"
                + "{\"name\":\"Ola Berg\",\"url\":\"u3\",\"lastseen\":\"1700049600000\"}]").apply();
        ActivityHome home = ActivityHomeTest.openHome();
        // With the query ada, All shows nothing and each stored list shows one match, so row 0 in
        // each tab is the matching entry.
        type(home, "ada", 0, 1, 1);
        removeByButton(home.newFriendsList, 0);
        removeByLongPress(home.removedFriendsList, 0);
        GraphAccount.waitFor(() -> home.removedFriendsList.listView.getAdapter().getCount() == 0);
        // The titles count what is left in storage, not what the search shows.
        assertEquals(Arrays.asList("All (4)", "New (1)", "Removed (1)"), ActivityHomeTest.tabTitles(home));
        // The saved lists keep the hidden entries, so the removal deleted the matched entry and
        // not the entry at the same position in the unfiltered list.
        assertEquals("[{\"name\":\"Joseph Ray\",\"url\":\"u2\",\"lastseen\":\"1700049600000\"}]", prefs.getString("data1_100001", ""));
        assertEquals("[{\"name\":\"Ola Berg\",\"url\":\"u3\",\"lastseen\":\"1700049600000\"}]", prefs.getString("data2_100001", ""));
        type(home, "", 4, 1, 1);
    }

    private static void drawerItem(ActivityHome home, int id) {
        // performIdentifierAction runs the drawer's item handler just as tapping that item would.
        home.navigationView.getMenu().performIdentifierAction(id, 0);
        GraphAccount.waitForIdle();
    }

    @Test
    public void settingsSaveNotificationsAndCleanLists() throws Exception {
        ActivityHome home = ActivityHomeTest.openHome();
        drawerItem(home, R.id.settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Switch notifications = dialog.findViewById(R.id.notifications);
        assertTrue(notifications.isChecked());
        // Turning notifications off and pressing OK stores false under a key carrying the profile
        // id and stops the checker service.
        notifications.setChecked(false);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("false", prefs.getString("notifications100001", null));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(FriendsCheckerService.class.getName(), stopped.getComponent().getClassName());

        drawerItem(home, R.id.settings);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(((Switch) dialog.findViewById(R.id.notifications)).isChecked());
        ((CheckBox) dialog.findViewById(R.id.cleannew)).setChecked(true);
        dialog.findViewById(R.id.ok).performClick();
        assertNull(prefs.getString("data1_100001", null));
        assertTrue(prefs.contains("data2_100001"));
        assertTrue(home.isFinishing());
        assertEquals(ActivityHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetDataClearsTheChosenLists() throws Exception {
        ActivityHome home = ActivityHomeTest.openHome();
        // Each row pairs a reset choice with the list keys that must survive it: 1 clears both, 2
        // clears new, 3 clears removed and 4 clears neither.
        String[][] kept = {{"1", "", ""}, {"2", "", "data2_100001"}, {"3", "data1_100001", ""}, {"4", "data1_100001", "data2_100001"}};
        for (String[] choice : kept) {
            // The lists are seeded again before each choice, so every case starts with both keys
            // present.
            storedLists();
            home.resetData(choice[0]);
            assertEquals(choice[0], !choice[1].isEmpty(), prefs.contains("data1_100001"));
            assertEquals(choice[0], !choice[2].isEmpty(), prefs.contains("data2_100001"));
        }
    }

    @Test
    public void tipShowsUntilItsOkIsPressed() throws Exception {
        prefs.edit().remove("tip").apply();
        ActivityHome home = ActivityHomeTest.openHome();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the tip key removed, opening home shows the tip dialog, and OK stores ok so the
        // next opening shows none.
        assertEquals(home.getString(R.string.tip), ((TextView) dialog.findViewById(R.id.header)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("ok", prefs.getString("tip", null));

        // Resetting forgets earlier dialogs, so a null latest dialog means the second opening
        // showed none.
        ShadowAlertDialog.reset();
        ActivityHomeTest.openHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawerMenuActions() throws Exception {
        ActivityHome home = ActivityHomeTest.openHome();
        assertEquals("v1.0", ((TextView) home.findViewById(R.id.nav_footer_textview)).getText().toString());

        drawerItem(home, R.id.search);
        assertFalse(home.searchView.isIconified());

        drawerItem(home, R.id.share);
        // Share starts a chooser around a text intent whose text contains the app's package
        // details id.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.drarevia"));

        drawerItem(home, R.id.faqs);
        AlertDialog faq = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.faq), ((TextView) faq.findViewById(R.id.header)).getText().toString());

        drawerItem(home, R.id.facebook);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://www.facebook.com/"));

        // checkActivities makes starting an intent with no matching activity fail, so contact,
        // with no mail app present, shows the noemail toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawerItem(home, R.id.contact);
        assertEquals(home.getString(R.string.noemail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOffFromToolbarOrDrawer() throws Exception {
        ActivityHome home = ActivityHomeTest.openHome();
        // Log-off clears the SDK token and the stored id and token and finishes home; the drawer
        // item does the same.
        shadowOf(home).clickMenuItem(R.id.action_loggoff);
        assertTrue(home.isFinishing());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(prefs.contains("id"));
        assertFalse(prefs.contains("accessToken"));

        ActivityHome again = ActivityHomeTest.openHome();
        drawerItem(again, R.id.loggoff);
        assertTrue(again.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnASecondPressWithinTwoSeconds() throws Exception {
        ActivityHome home = ActivityHomeTest.openHome();
        home.drawer.openDrawer(GravityCompat.START, false);
        assertTrue(home.drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        // The drawer slides closed as frames are drawn, which Robolectric does not do by itself.
        for (int frame = 0; frame < 100 && home.drawer.isDrawerOpen(GravityCompat.START); frame++) {
            // Each round advances 16 ms and steps the drawer's scroller, for at most 100 frames.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            home.drawer.computeScroll();
        }
        assertFalse(home.drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getLatestToast());

        home.onBackPressed();
        assertEquals(home.getString(R.string.leave_app), ShadowToast.getTextOfLatestToast());
        // Letting two seconds pass ends the window, so the next press only warns again; the press
        // right after it moves the task to back.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        home.onBackPressed();
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }
}
