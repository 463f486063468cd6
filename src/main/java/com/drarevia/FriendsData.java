/*
 * Turns a friends-list response into Friend objects sorted by name, and compares them by name with
 * the snapshot saved on the previous run. Names only in the new list are added to the stored added
 * list, names only in the snapshot to the removed list, each with the current time. The new list
 * then becomes the snapshot. The data is stored under the per-user keys data0_, data1_ and data2_.
 * When timer is true, the counts are also added to running totals. If parsing fails, friends may
 * be null or only partly filled, and both counts stay zero.
 */
package com.drarevia;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendsData {

    private String userId;
    private SharedPreferences prefs;
    private List<Friend> friends;
    private int addedCount;
    private int removedCount;

    /**
     * jsonString must hold a "data" array whose entries have "name" and "picture" → "data" →
     * "url". unchanged forces the snapshot to be replaced before the comparison.
     */
    FriendsData(SharedPreferences prefs, String jsonString, boolean timer, boolean unchanged) {
        this.prefs = prefs;
        userId = prefs.getString("id", "");

        int addedSize;
        int removedSize;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            // On first run, or when unchanged is true, the snapshot is replaced before the
            // comparison below, so that run reports nothing added or removed.
            if (prefs.getString("data0_" + userId, null) == null || unchanged) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("data0_" + userId, dataArray.toString());
                editor.apply();
            }

            friends = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject friend = dataArray.getJSONObject(i);
                JSONObject pic = friend.getJSONObject("picture");
                JSONObject picData = pic.getJSONObject("data");
                friends.add(new Friend(friend.getString("name"), picData.getString("url"), ""));
            }
            // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
            Collections.sort(friends, new Comparator<Friend>() {
                public int compare(Friend friend1, Friend friend2) {
                    return (friend1.getName().compareTo(friend2.getName()));
                }
            });

            List<Friend> formerFriends = new ArrayList<>();
            // apply() updates the in-memory preferences at once, so this read already sees a
            // snapshot written above.
            String formerJSONString = prefs.getString("data0_" + userId, "[]");
            try {
                JSONArray formerJSONArray = new JSONArray(formerJSONString);
                for (int i = 0; i < formerJSONArray.length(); i++) {
                    JSONObject friend = formerJSONArray.getJSONObject(i);
                    JSONObject pic = friend.getJSONObject("picture");
                    JSONObject picData = pic.getJSONObject("data");
                    formerFriends.add(new Friend(friend.getString("name"), picData.getString("url"), ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Friend> addedFriends = new ArrayList<>();
            // Example: a snapshot of [Ann, Bob] and a new list of [Bob, Cy] give added [Cy] and
            // removed [Ann]. Only names are matched, so two friends with the same name count as
            // one, and a changed url alone is no change.
            for (int i = 0; i < friends.size(); i++) {
                if (!namesOf(formerFriends).contains(friends.get(i).getName())) {
                    addedFriends.add(friends.get(i));
                }
            }

            List<Friend> removedFriends = new ArrayList<>();
            for (int i = 0; i < formerFriends.size(); i++) {
                if (!namesOf(friends).contains(formerFriends.get(i).getName())) {
                    removedFriends.add(formerFriends.get(i));
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("data0_" + userId, dataArray.toString());
            // buildJson appends to what is already stored, so the added and removed lists grow
            // across runs until cleared.
            editor.putString("data1_" + userId, buildJson(addedFriends, 1));
            editor.putString("data2_" + userId, buildJson(removedFriends, 2));

            if (timer) {
                addedSize = prefs.getInt("addedSize", 0); //getInt(key, default value)
                addedSize += addedFriends.size();
                editor.putInt("addedSize", addedSize);

                removedSize = prefs.getInt("removedSize", 0);
                removedSize += removedFriends.size();
                editor.putInt("removedSize", removedSize);
            }
            editor.apply();

            addedCount = addedFriends.size();
            removedCount = removedFriends.size();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each friend to the stored array for list i, with the current epoch milliseconds as
     * lastseen. On a JSONException it returns an empty string, which the caller then stores.
     */
    private String buildJson(List<Friend> list, int i) {
        String existingJson = prefs.getString("data" + i + "_" + userId, "[]");
        String newJson;
        try {
            JSONArray jsonArray = new JSONArray(existingJson);
            for (int j = 0; j < list.size(); j++) {
                JSONObject json = new JSONObject();
                json.put("name", list.get(j).getName());
                json.put("url", list.get(j).getUrl());
                json.put("lastseen", System.currentTimeMillis());
                jsonArray.put(json);
            }
            newJson = jsonArray.toString();
        } catch (JSONException e) {
            newJson = "";
            e.printStackTrace();
        }
        return newJson;
    }

    private List<String> namesOf(List<Friend> objectList) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < objectList.size(); i++) {
            names.add(objectList.get(i).getName());
        }
        return names;
    }

    int getAddedCount() {
        return addedCount;
    }
    int getRemovedCount() {
        return removedCount;
    }
    List<Friend> getFriends() {
        return friends;
    }
}
