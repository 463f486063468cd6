/*
 * Drives the home screen under Robolectric against the GraphAccount rule's data and checks the
 * toolbar title, the tab titles with their counts, the list rows and the stored preferences.
 * Loading runs on background threads, so openHome and waitForLoads poll the main looper through
 * GraphAccount.waitFor instead of asserting at once. rows selects a tab before reading its
 * adapter. The refresh test edits the account file between two loads, so the second load differs
 * from the saved snapshot.
 */
package com.drarevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest {

    @Rule
    public GraphAccount account = new GraphAccount();

    /** Opens the home screen as the login screen does, and waits for its loads. */
    static ActivityHome openHome() throws Exception {
        final ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitForLoads(home);
        return home;
    }

    static void waitForLoads(final ActivityHome home) throws Exception {
        // Each condition covers a separate asynchronous piece: the tabs, the parsed friend data,
        // the pull-to-refresh spinner and the photoLoading view; waiting on fewer lets assertions
        // run mid-load.
        GraphAccount.waitFor(() -> home.tabLayout.getTabCount() == 3 && home.friendsData != null
                && !home.swipeRefresh.isRefreshing() && home.photoLoading.getVisibility() == View.GONE);
    }

    static List<String> tabTitles(ActivityHome home) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < home.tabLayout.getTabCount(); i++) titles.add(home.tabLayout.getTabAt(i).getText().toString());
        return titles;
    }

    /** Each row of a tab as its name and, where shown, its date. */
    static List<String> rows(FriendsFragment tab) {
        // The tab is selected and the looper idled so its fragment's list is shown before it is
        // read; a date is appended only when the row's lastseen view is visible, so All rows hold
        // just names.
        tab.activity.tabLayout.getTabAt(tab.section).select();
        GraphAccount.waitForIdle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tab.listView.getAdapter().getCount(); i++) {
            View row = tab.listView.getAdapter().getView(i, null, tab.listView);
            TextView lastSeen = row.findViewById(R.id.lastseen);
            rows.add(((TextView) row.findViewById(R.id.name)).getText()
                    + (lastSeen.getVisibility() == View.VISIBLE ? " " + lastSeen.getText() : ""));
        }
        return rows;
    }

    @Test
    public void loadsProfileAndFriendLists() throws Exception {
        ActivityHome home = openHome();

        assertEquals("Sam Rivera", home.toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        // The first load has no earlier snapshot, so New and Removed are zero while All counts the
        // four friends in the data file.
        assertEquals(Arrays.asList("All (4)", "New (0)", "Removed (0)"), tabTitles(home));
        assertEquals(Arrays.asList("Anna Berg", "José Núñez", "Liam Chen", "Maria Rossi"), rows(home.allFriendsList));
        assertEquals(Collections.emptyList(), rows(home.removedFriendsList));
        // Pictures download after the list appears, so this polls until every friend has a bitmap.
        GraphAccount.waitFor(() -> {
            for (Friend friend : home.friendsData.getFriends()) if (friend.getPhoto() == null) return false;
            return true;
        });
        assertTrue(home.photoView.getDrawable() instanceof BitmapDrawable);
        assertTrue(home.coverView.getDrawable() instanceof BitmapDrawable);
        ImageView header = home.navigationView.getHeaderView(0).findViewById(R.id.profileImage);
        assertTrue(header.getDrawable() instanceof BitmapDrawable);
        assertEquals("100001", home.prefs.getString("id", null));
        assertEquals("stub-token-1", home.prefs.getString("accessToken", null));
        assertEquals("Sam Rivera", home.prefs.getString("name", null));
        assertEquals("4", home.prefs.getString("friends_count", null));
    }

    @Test
    public void profileWithoutFriendPermissionStillShowsTheTabs() throws Exception {
        account.declineFriends();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        GraphAccount.waitFor(() -> home.friendsData != null);

        assertEquals("Sam Rivera", home.toolbar.getTitle().toString());
        assertEquals(Arrays.asList("All", "New (0)", "Removed (0)"), tabTitles(home));
        assertEquals("0", home.prefs.getString("friends_count", null));
    }

    @Test
    public void refreshShowsWhoWasAddedAndRemoved() throws Exception {
        ActivityHome home = openHome();
        // Index 2 is the third friend in the file's order, and that friend later appears in the
        // Removed tab.
        account.removeFriend(2);
        account.addFriend("Zoe Park");
        account.addFriend("Ben Ode");

        // The refresh listener is a private field of SwipeRefreshLayout, so reflection fetches it
        // and calls onRefresh the way a pull-down gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.swipeRefresh)).onRefresh();
        // Waits for New to read (2) first, because waitForLoads' conditions still hold from the
        // first load and would otherwise return before the refresh has begun.
        GraphAccount.waitFor(() -> home.tabLayout.getTabAt(1).getText().toString().endsWith("(2)"));
        waitForLoads(home);

        assertEquals(Arrays.asList("All (5)", "New (2)", "Removed (1)"), tabTitles(home));
        List<String> added = rows(home.newFriendsList);
        assertEquals(2, added.size());
        // Either added friend may come first, and every new or removed row ends with a two-digit
        // day, a month word and a four-digit year.
        assertTrue(added.toString(), added.get(0).matches("(Ben Ode|Zoe Park) \\d\\d \\w+ \\d{4}"));
        assertTrue(rows(home.removedFriendsList).get(0).matches("Liam Chen \\d\\d \\w+ \\d{4}"));
        assertTrue(home.prefs.getString("data1_100001", "").contains("Zoe Park"));
        assertTrue(home.prefs.getString("data2_100001", "").contains("Liam Chen"));
    }
}
