/*
 * Checks FriendsData's comparison of a taggable_friends JSON answer with the snapshot kept in
 * preferences under profile id 7: the added and removed counts, the friend list sorted by name,
 * and the new and removed lists saved as JSON with a positive lastseen. answer builds the JSON
 * shape the parser reads, with a name and picture.data.url for each friend.
 */
package com.drarevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendsDataTest {

    private SharedPreferences prefs;

    @Before
    public void signedIn() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ProfileSpyPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("id", "7").apply();
    }

    /** A taggable_friends answer with these names. */
    static String answer(String... names) throws Exception {
        JSONArray data = new JSONArray();
        for (String name : names) {
            data.put(new JSONObject().put("name", name).put("picture",
                    new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.com/pictures/" + name))));
        }
        return new JSONObject().put("data", data).toString();
    }

    private static String names(String stored) throws Exception {
        JSONArray array = new JSONArray(stored);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            assertTrue(array.getJSONObject(i).getLong("lastseen") > 0);
            names.append(array.getJSONObject(i).getString("name")).append(';');
        }
        return names.toString();
    }

    @Test
    public void findsAddedAndRemovedAgainstTheLastSnapshot() throws Exception {
        FriendsData first = new FriendsData(prefs, answer("Bo", "Al"), false, false);
        assertEquals(0, first.getAddedCount());
        assertEquals(0, first.getRemovedCount());
        // Given Bo then Al, the list starts with Al, so it is sorted by name.
        assertEquals("Al", first.getFriends().get(0).getName());

        // Against the snapshot {Bo, Al}, Cy is added and Bo removed: one of each.
        FriendsData later = new FriendsData(prefs, answer("Al", "Cy"), false, false);
        assertEquals(1, later.getAddedCount());
        assertEquals(1, later.getRemovedCount());
        new FriendsData(prefs, answer("Al", "Cy", "Di"), false, false);
        // The lists accumulate across loads: Cy from the second load and Di from the third are
        // both in the new list.
        assertEquals("Cy;Di;", names(prefs.getString("data1_7", null)));
        assertEquals("Bo;", names(prefs.getString("data2_7", null)));

        // With the last flag true no comparison is made, and the answer is saved as the data0
        // snapshot.
        FriendsData created = new FriendsData(prefs, answer("Ed"), false, true);
        assertEquals(0, created.getAddedCount());
        assertEquals(0, created.getRemovedCount());
        assertTrue(prefs.getString("data0_7", null).contains("Ed"));
    }

    @Test
    public void timerAddsToTheStoredCounters() throws Exception {
        new FriendsData(prefs, answer("Al"), true, false);
        prefs.edit().putInt("addedSize", 2).putInt("removedSize", 1).apply();
        new FriendsData(prefs, answer("Bo", "Cy"), true, false);
        // Against {Al}, the timer load finds two added and one removed and adds them to the stored
        // 2 and 1, giving 4 and 2.
        assertEquals(4, prefs.getInt("addedSize", 0));
        assertEquals(2, prefs.getInt("removedSize", 0));
    }

    @Test
    public void unparsableAnswerLeavesFriendsNull() {
        // An empty string fails to parse, which leaves friends null and the counts zero instead of
        // throwing.
        FriendsData data = new FriendsData(prefs, "", false, false);
        assertNull(data.getFriends());
        assertEquals(0, data.getAddedCount());
    }
}
