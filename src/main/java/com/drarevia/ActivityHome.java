/*
 * Shows the signed-in user's profile and three tabbed friend lists (all, new, removed), filled
 * from the Graph API. onCreate wires the views and the pager, then calls loadProfile. Its response
 * sets the title, starts the image downloads and a FriendsLoadTask, stores the profile in prefs,
 * and only then attaches the pager adapter, so the tabs exist only after a successful profile
 * response. FriendsLoadTask replaces the shared friendsData and tells each fragment to reload.
 * Pull-to-refresh repeats this load, and the search box filters all three lists at once.
 */
package com.drarevia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHome extends BaseDrawerActivity {

    /**
     * Static, so every instance shares it; it starts as the stored id and is replaced by the id
     * from each profile response.
     */
    static String userId = "";
    CircleImageView photoView;
    ImageView coverView;
    LinearLayout photoLoading;
    ViewPager viewPager;
    TabLayout tabLayout;
    TabPagerAdapter pagerAdapter;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Total friend count, kept as a string from the last profile response; it is "0" before that
     * or when the profile has no friends field. It labels the all-friends tab and is compared with
     * the stored friends_count.
     */
    String friendsTotal = "0";

    /**
     * The three fragments are created with the activity; the sections 0, 1 and 2 set in onCreate
     * match the tab order and the cases in updateTabTitles.
     */
    FriendsFragment allFriendsList = new FriendsFragment();
    FriendsFragment newFriendsList = new FriendsFragment();
    FriendsFragment removedFriendsList = new FriendsFragment();

    @Override
    public void onBackPressed() {
        // Back first collapses an open search box, and only a second press reaches the drawer's
        // back handling; searchView is assigned in onCreateOptionsMenu.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        } else {
            handleBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer(R.layout.activity_home, true);

        // Read before the service check, so the notification setting key carries the stored id.
        userId = prefs.getString("id", "");

        // Notifications default to on: the checker service starts unless this user's setting was
        // stored as something other than "true".
        if (prefs.getString("notifications" + userId, "true").equals("true")) {
            startService(new Intent(this, FriendsCheckerService.class));
        }

        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner is made visible only once an ad has loaded, so a failed ad request changes
        // nothing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        photoView = (CircleImageView) findViewById(R.id.photo);
        coverView = (ImageView) findViewById(R.id.cover);
        photoLoading = (LinearLayout) findViewById(R.id.photoLoading);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps all three tabs' fragments and views, so each list loaded into them stays shown.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        allFriendsList.section = 0;
        newFriendsList.section = 1;
        removedFriendsList.section = 2;

        allFriendsList.activity = this;
        newFriendsList.activity = this;
        removedFriendsList.activity = this;

        // Fragments are added in this order, which fixes their tab positions 0 to 2, and these
        // strings are their initial titles.
        pagerAdapter.addFragment(allFriendsList, getString(R.string.allfriends));
        pagerAdapter.addFragment(newFriendsList, getString(R.string.newfriends));
        pagerAdapter.addFragment(removedFriendsList, getString(R.string.removedfriends));

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (userId == null) {
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.failedtorefresh), Toast.LENGTH_SHORT).show();
                } else {
                    // The spinner is stopped in FriendsLoadTask.onPostExecute, which runs only
                    // after a profile response has started that task.
                    loadProfile();
                }
            }

        });

        // The first load on start; the tabs appear once its response has been handled.
        loadProfile();

        // The tip dialog shows on each start while "tip" is missing or stored as empty.
        if (prefs.getString("tip", "").equals("")) {
            showMessageDialog(getString(R.string.tip));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        menu.findItem(R.id.action_loggoff).setVisible(true);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(true);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters all three lists with the same text, so every tab shows
                // matching entries. Returning false keeps the SearchView's default handling.
                allFriendsList.filterFriends(newText);
                newFriendsList.filterFriends(newText);
                removedFriendsList.filterFriends(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first claim on the item, and only items it does not handle
        // reach the switch; the method reports every item as handled.
        if (!drawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.action_loggoff:
                    logOut();
                    break;
            }
        }
        return true;
    }

    void loadProfile() {
        // Requests the id, name, cover and friends fields asynchronously with the current access
        // token. The callback does nothing when no profile object comes back.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject profileObj, GraphResponse response) {
                if (profileObj != null) {
                    try {
                        // A JSONException at any step skips everything after it, including saving
                        // to prefs and attaching the tabs.
                        userId = profileObj.getString("id");
                        toolbar.setTitle(profileObj.getString("name"));
                        // Without the friend permission the profile has no friends field, which
                        // counts as 0 friends.
                        friendsTotal = profileObj.has("friends") ? profileObj.getJSONObject("friends").getJSONObject("summary").getString("total_count") : "0";

                        // The avatar comes from the picture endpoint by id; it is the only image
                        // cached as the drawer photo.
                        new ImageLoadTask("https://graph.facebook.com/" + userId + "/picture?type=large", photoView, true).execute();

                        // The cover is optional, and without it no cover download starts.
                        if (profileObj.has("cover")) {
                            new ImageLoadTask(profileObj.getJSONObject("cover").getString("source"), coverView, false).execute();
                        }

                        // Compared with the previously stored count before the new one is written
                        // below. For example, a stored "120" and a new "120" give true, while
                        // "121" gives false.
                        boolean unchanged = prefs.getString("friends_count", "0").equals(friendsTotal);
                        new FriendsLoadTask(userId, unchanged).execute();

                        SharedPreferences.Editor editor = prefs.edit();
                        // Saves the id, token, name and count that FriendsCheckerService reads;
                        // the service reads id and token only when it is started.
                        editor.putString("id", profileObj.getString("id"));
                        editor.putString("accessToken", accessToken.getToken());
                        editor.putString("name", profileObj.getString("name"));
                        editor.putString("friends_count", friendsTotal);
                        editor.apply();

                        // Setting the adapter on every response rebuilds the tabs, and
                        // setupWithViewPager takes their labels from the adapter titles again.
                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Bundle params = new Bundle();
        params.putString("fields", "id,name,cover,friends");
        request.setParameters(params);

        request.executeAsync();
    }

    /**
     * Rewrites one tab's label with a count in parentheses. It does nothing before the tabs are
     * built by the first profile response, and it ignores any section outside 0 to 2.
     */
    void updateTabTitles(int section, int count) {
        if (tabLayout.getTabCount() > 0) {
            switch (section) {
                case 0:
                    // Above 10 entries the tab shows the total reported by the profile
                    if (count > 10) {
                        // For example, a count of 25 with a profile total of 312 gives "(312)",
                        // while a count of 7 gives "(7)".
                        tabLayout.getTabAt(0).setText(getString(R.string.allfriends) + " (" + friendsTotal + ")");
                        break;
                    } else {
                        tabLayout.getTabAt(0).setText(getString(R.string.allfriends) + " (" + count + ")");
                        break;
                    }
                case 1:
                    tabLayout.getTabAt(1).setText(getString(R.string.newfriends) + " (" + count + ")");
                    break;
                case 2:
                    tabLayout.getTabAt(2).setText(getString(R.string.removedfriends) + " (" + count + ")");
                    break;
            }
        }
    }

    /**
     * Fetches up to 5000 taggable friends in one request on a background thread, then rebuilds
     * friendsData with the unchanged flag computed in loadProfile. An AsyncTask runs only once, so
     * each load creates a new task.
     */
    private class FriendsLoadTask extends AsyncTask<String, Void, String> {

        UrlFetcher fetcher = new UrlFetcher();
        String url;
        boolean unchanged;

        FriendsLoadTask(String userId, boolean unchanged) {
            url = "https://graph.facebook.com/v2.9/" + userId + "/taggable_friends?access_token=" + accessToken.getToken() + "&limit=5000";
            this.unchanged = unchanged;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetcher.fetchUrl(url);
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner stops before parsing, so it ends even when the fetch produced no list.
            swipeRefresh.setRefreshing(false);
            // Replaces the shared friendsData that the fragments read when told to load; the third
            // argument is false here, while the checker service passes true.
            friendsData = new FriendsData(prefs, result, false, unchanged);
            // A failed fetch leaves no friend list, and the all tab keeps what it shows.
            if (friendsData.getFriends() != null) allFriendsList.loadFriends(getApplicationContext());
            // The new and removed tabs reload even after a failed fetch.
            newFriendsList.loadFriends(getApplicationContext());
            removedFriendsList.loadFriends(getApplicationContext());
        }
    }

    /**
     * Downloads one image and fades it into the target view. The photo and cover loads share one
     * loading indicator, which each task shows when created and any successful download hides.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        String url;
        boolean cacheAvatar;
        ImageView target;

        private ImageLoadTask(String url, ImageView target, boolean cacheAvatar) {
            this.url = url;
            this.target = target;
            this.cacheAvatar = cacheAvatar;
            photoLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                // Any failure, such as a bad URL, a network error or undecodable data, yields
                // null.
                InputStream in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // A null bitmap leaves the previous image and the loading indicator as they were.
            if (result != null) {
                photoLoading.setVisibility(View.GONE);
                fadeInImage(target, result);
                if (cacheAvatar) {
                    // The avatar is PNG-encoded (PNG ignores the quality value) and stored as
                    // Base64 in encodedPhoto before updateProfileImage runs.
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    result.compress(Bitmap.CompressFormat.PNG, 100, os);
                    encodedPhoto = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
                    updateProfileImage();
                }
            }
        }
    }
}
