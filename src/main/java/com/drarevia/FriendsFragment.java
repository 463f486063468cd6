package com.drarevia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists one section of friends. Section 0 reads the activity's friendsData. Every other section
 * reads a JSON array saved in preferences for each account.
 */
public class FriendsFragment extends Fragment {

    int section = 0;
    ActivityHome activity;
    List<Friend> friends;
    boolean userVisible = false;
    FriendsAdapter adapter;
    String searchQuery;

    ListView listView;
    LinearLayout noFriendsView, loadingView;

    int selectedPosition = 0;

    Bundle savedState;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        View view = inflater.inflate(R.layout.fragment, container, false);

        listView = (ListView) view.findViewById(R.id.lvRelationShip);
        noFriendsView = (LinearLayout) view.findViewById(R.id.noFriends);
        loadingView = (LinearLayout) view.findViewById(R.id.loadingBar);
        // Only stored sections (not the live friend list) allow removing entries
        if(section > 0) {
            registerForContextMenu(listView);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    listView.getItemAtPosition(i);
                    // Kept for the remove menu item, which deletes the friend shown at this index.
                    selectedPosition = i;
                    listView.showContextMenu();

                    return true;
                }
            });
        }
        userVisible = true;
        return view;
    }

    void refreshList(){
        // Runs before the getContext() check, so the tab count updates even when the list view is
        // not rebuilt.
        activity.updateTabTitles(section, friends.size());

        if(getContext() == null) return;

        adapter = new FriendsAdapter(getActivity(), friends, section);
        listView.setAdapter(adapter);

        loadingView.setVisibility(View.GONE);

        // The adapter was just replaced, so an active search has to be applied again to the new
        // one.
        if(searchQuery != null) filterFriends(searchQuery);
        if(listView.getCount() == 0) noFriendsView.setVisibility(View.VISIBLE);
        else noFriendsView.setVisibility(View.GONE);
    }

    void loadFriends(Context c){
        SharedPreferences prefs = c.getSharedPreferences("ProfileSpyPrefs", Context.MODE_PRIVATE);

        switch(section){
            case 0:
                friends = activity.friendsData.getFriends();
                break;
            default:
                // The key combines section and account, e.g. section 2 gives "data2_" followed by
                // userId. Missing data defaults to "[]", which gives an empty list.
                String data = prefs.getString("data" + section + "_" + ActivityHome.userId, "[]");
                friends = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(data);
                    // Stored newest last, so read in reverse order
                    for (int i = array.length() - 1; i >= 0; i--) {
                        JSONObject obj = array.getJSONObject(i);
                        // Each entry needs the string fields name, url and lastseen. A missing
                        // field throws.
                        friends.add(new Friend(obj.getString("name"), obj.getString("url"), obj.getString("lastseen")));
                    }
                } catch (Exception e) {
                    // On bad data the list keeps the entries read before the failure, and it is
                    // still shown.
                    e.printStackTrace();
                }
                break;
        }
        refreshList();
    }

    void filterFriends(String s){
        searchQuery = s;
        // Without an adapter the query is only stored, and refreshList applies it later.
        if(adapter == null) return;
        adapter.getFilter().filter(s);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.remove:
                // When getUserVisibleHint() is false, this case falls through to default.
                if(getUserVisibleHint()){
                    friends.remove(adapter.getItem(selectedPosition));
                    JSONArray array = activity.toJsonArray(friends);
                    SharedPreferences prefs = getContext().getSharedPreferences("ProfileSpyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();

                    // Must match the key read in loadFriends, or the removed entry comes back on
                    // the next load.
                    ed.putString("data" + section + "_" + ActivityHome.userId, array.toString());
                    ed.apply();

                    adapter.notifyDataSetChanged();
                    // An active search shows a list of its own, which is filtered again.
                    if(searchQuery != null) filterFriends(searchQuery);
                    activity.updateTabTitles(section, friends.size());

                    return true;
                }
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Loads only while no adapter is set, once the tab is visible and the friend store holds
        // data.
        if(isVisibleToUser && getContext() != null && activity.friendsData != null && activity.friendsData.getFriends() != null && listView.getAdapter() == null){
            loadFriends(getContext());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.lvRelationShip) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.menu_btn, menu);
        }
    }

}
