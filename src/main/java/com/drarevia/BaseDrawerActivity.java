/*
 * Wraps a subclass's layout in a navigation drawer and handles the drawer menu: search, sharing,
 * an FAQ dialog, an external page, support mail, a settings dialog and logout. onCreate must run
 * first, because it sets the drawer, the navigation view and the preferences file that the other
 * methods read. A subclass then calls setupDrawer with its own layout, which must contain a
 * toolbar. The subclass must also set searchView before the drawer opens or search is chosen,
 * since both use it without a null check. Settings and list resets write per-user keys built from
 * ActivityHome.userId, the same keys FriendsData and FriendsAdapter use.
 */
package com.drarevia;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseDrawerActivity extends AppCompatActivity {

    protected DrawerLayout drawer;
    protected NavigationView navigationView;
    protected ActionBarDrawerToggle drawerToggle;
    /**
     * Navigation header view; updateProfileImage draws the profile picture into it.
     */
    private View headerView;

    public static com.facebook.AccessToken accessToken;
    /**
     * Cleared on logout; set by subclasses.
     */
    FriendsData friendsData;
    SearchView searchView;
    Toolbar toolbar;
    SharedPreferences prefs;
    /**
     * True for two seconds after the first back press; a second press in that window sends the
     * task to the background.
     */
    boolean exitPressed = false;
    /**
     * Base64 text of the profile photo, static so every instance shares it; updateProfileImage
     * does nothing while it is null.
     */
    static String encodedPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer);

        prefs = getSharedPreferences("ProfileSpyPrefs", MODE_PRIVATE);
        // Every creation of this activity zeroes the addedSize and removedSize totals, which
        // FriendsData adds to when its timer flag is set.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("addedSize", 0);
        editor.putInt("removedSize", 0); //reset counters...
        editor.apply();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navList);

        TextView navFooter = (TextView) findViewById(R.id.nav_footer_textview);
        try {
            // The footer shows the installed version name; if the package lookup fails, the footer
            // is hidden instead of showing a wrong value.
            navFooter.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            navFooter.setVisibility(View.GONE);
        }

        navigationView.setItemIconTintList(null);
        headerView = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer closes before any item acts, and returning true marks the chosen item
                // as selected.
                drawer.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.search:
                        // Search expands only if it is collapsed, so choosing it twice does not
                        // reset a query already typed.
                        if(searchView.isIconified()) searchView.onActionViewExpanded();
                        break;
                    case R.id.share:
                        shareApp();
                        break;
                    case R.id.faqs:
                        showMessageDialog(getString(R.string.faq));
                        break;
                    case R.id.facebook:
                        openFacebookPage();
                        break;
                    case R.id.contact:
                        contactSupport();
                        break;
                    case R.id.settings:
                        openSettings();
                        break;
                    case R.id.loggoff:
                        logOut();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Item text uses the primary colour when pressed or checked and gray otherwise, while
        // icons use the primary colour in every state. ColorStateList takes the first matching
        // state set, so the empty set at the end is the fallback.
        int color = android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary);
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors = new int[]{
                color,
                color,
                Color.GRAY
        };
        int[] iconColors = new int[]{
                color,
                color,
                color
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        navigationView.setItemTextColor(colorStateList);
        navigationView.setItemIconTintList(new ColorStateList(states, iconColors));
    }

    /**
     * Inflates the caller's layout, makes its toolbar the action bar, and links a drawer toggle to
     * it. It must run after onCreate, because it uses drawer and navigationView.
     */
    void setupDrawer(int layoutResID, boolean toggleVisible) {
        // The layout is inflated without a parent because it is added to the drawer by hand below.
        View contentView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResID, null, false);
        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final AppCompatActivity activity = this;
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening the drawer collapses the search box and rebuilds the options menu.
                searchView.onActionViewCollapsed();
                activity.invalidateOptionsMenu(); // creates call to onCreateOptionsMenu()
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Each slide step checks the first menu item again, so it is the one highlighted
                // whenever the drawer is moved.
                navigationView.getMenu().getItem(0).setChecked(true);
            }
        };
        drawer.addDrawerListener(drawerToggle);
        // Index 0 matters because DrawerLayout treats its first child as the main content; the
        // navigation view, added after it, stays on top as the drawer.
        drawer.addView(contentView, 0);
        // With toggleVisible false the menu icon is hidden, but the toggle's listener stays
        // registered.
        drawerToggle.setDrawerIndicatorEnabled(toggleVisible);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState matches the toolbar icon to the restored drawer state. It is skipped when
        // setupDrawer was never called.
        if (drawerToggle != null) drawerToggle.syncState();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Decodes encodedPhoto from Base64 to a bitmap and shows it in the header as a circle.
     */
    public void updateProfileImage() {
        if (encodedPhoto != null) {
            ImageView profileImage = (ImageView) headerView.findViewById(R.id.profileImage);
            byte[] decode = Base64.decode(encodedPhoto, Base64.DEFAULT);
            Bitmap photoBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            profileImage.setImageDrawable(toCircleDrawable(photoBitmap));
        }
    }

    /**
     * Draws a circle on a transparent square of the bitmap's width, then paints the bitmap through
     * it. Only the top width-by-width square of the source is used.
     */
    Drawable toCircleDrawable(Bitmap original) {
        int width = original.getWidth();
        Bitmap roundPhoto = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundPhoto);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, width);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Integer halving comes first, so for width 100 the centre is (50.7, 50.7) and the radius
        // 50.1; for width 101 the centre is 50.7 as well.
        canvas.drawCircle(width / 2 + (float) 0.7, width / 2 + (float) 0.7, width / 2 + (float) 0.1, paint);

        // SRC_IN keeps bitmap pixels only where the circle already made the canvas opaque, so the
        // corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, rect, rect, paint);
        return new BitmapDrawable(getResources(), roundPhoto);
    }

    /**
     * Builds the array from the last friend to the first, so [A, B, C] is stored as [C, B, A]. A
     * JSONException stops the loop and returns the entries already added.
     */
    JSONArray toJsonArray(List<Friend> friends) {
        JSONObject json;
        JSONArray array = new JSONArray();
        try {
            for (int i = friends.size() - 1; i >= 0; i--) {
                json = new JSONObject();
                json.put("name", friends.get(i).getName());
                json.put("url", friends.get(i).getUrl());
                json.put("lastseen", friends.get(i).getLastSeen());
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }


    void fadeInImage(ImageView imgView, Bitmap bitmap) {
        imgView.setImageBitmap(bitmap);
        AlphaAnimation fadeImage = new AlphaAnimation(0.0f, 1.0f);
        // The fade goes from transparent to opaque over 500 ms. setAlpha(1) keeps the view from
        // ending up transparent if it was faded before.
        fadeImage.setDuration(500);
        imgView.setAlpha(1.0f);
        imgView.startAnimation(fadeImage);
    }


    /**
     * Code "1" clears both the added (data1_) and the removed (data2_) lists, "2" only the added
     * list, and "3" only the removed list. Any other code removes nothing but still restarts.
     */
    void resetData(String chosenList) {
        SharedPreferences.Editor editor = prefs.edit();
        if (chosenList.equals("1")) {
            editor.remove("data1_" + ActivityHome.userId);
            editor.remove("data2_" + ActivityHome.userId);
        } else if (chosenList.equals("2")) {
            editor.remove("data1_" +ActivityHome.userId);
        } else if (chosenList.equals("3")) {
            editor.remove("data2_" + ActivityHome.userId);
        }
        editor.apply();

        // Finishing and restarting with the same intent rebuilds the screen from the changed
        // preferences.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Shows message in a cancelable dialog with one OK button.
     */
    void showMessageDialog(final String message) {
        LayoutInflater inflater = getLayoutInflater();
        View infoView = inflater.inflate(R.layout.dialog_message, null);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseDrawerActivity.this);
        TextView header = (TextView) infoView.findViewById(R.id.header);
        header.setText(message);
        Button okButton = (Button) infoView.findViewById(R.id.ok);
        alertDialog.setView(infoView);
        alertDialog.setCancelable(true);
        final AlertDialog dialog = alertDialog.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog whose text equals the tip string records "tip" = "ok" when OK is
                // pressed.
                if (message.equals(getString(R.string.tip))) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("tip", "ok");
                    editor.apply();
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Opens a dialog with a notification switch and two boxes that clear the added or the removed
     * list. All of it is applied only when OK is pressed.
     */
    void openSettings() {
        LayoutInflater inflater = getLayoutInflater();
        View settingsView = inflater.inflate(R.layout.dialog_settings, null);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseDrawerActivity.this);
        Button okButton = (Button) settingsView.findViewById(R.id.ok);
        final Switch notificationsSwitch = (Switch) settingsView.findViewById(R.id.notifications);
        final CheckBox cleanNewBox = (CheckBox) settingsView.findViewById(R.id.cleannew);
        final CheckBox cleanRemovedBox = (CheckBox) settingsView.findViewById(R.id.cleanremoved);
        // The notification setting is stored per user as the text "true" or "false", and a missing
        // key counts as on.
        if (prefs.getString("notifications" + ActivityHome.userId, "true").equals("true")) notificationsSwitch.setChecked(true);
        else notificationsSwitch.setChecked(false);
        alertDialog.setView(settingsView);
        alertDialog.setCancelable(true);
        final AlertDialog dialog = alertDialog.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both boxes map to code "1", only the new box to "2", and only the removed box to
                // "3"; with neither box checked nothing is reset.
                if (cleanNewBox.isChecked() && cleanRemovedBox.isChecked()) {
                    resetData("1");
                } else if (cleanNewBox.isChecked()) {
                    resetData("2");
                } else if (cleanRemovedBox.isChecked()) {
                    resetData("3");
                }
                // finish() inside resetData does not stop this method, so the notification setting
                // is still saved and the service is started or stopped after a reset.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("notifications" + ActivityHome.userId, "" + notificationsSwitch.isChecked());
                editor.apply();
                if (notificationsSwitch.isChecked()) {
                    startService(new Intent(getApplicationContext(), FriendsCheckerService.class));
                } else {
                    stopService(new Intent(getApplicationContext(), FriendsCheckerService.class));
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    void logOut() {
        // Logs out through the SDK's LoginManager, removes the stored id and token, and closes the
        // activity.
        LoginManager.getInstance().logOut();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("id");
        editor.remove("accessToken");
        editor.apply();
        friendsData = null;
        finish();
    }

    void shareApp() {
        // Sends the app's store link as plain text through a chooser; any failure is ignored
        // without notice.
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String header = "\n" + getString(R.string.login_header) + "\n\n";
            String link = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + " \n\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, header + link);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        } catch (Exception ignored) {
        }
    }

    void openFacebookPage() {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // and the catch then opens the web address instead.
            getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            Uri uri = Uri.parse("fb://page/100000000000000");
            Intent fbIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(fbIntent);
        } catch (PackageManager.NameNotFoundException e) {
            Uri uri = Uri.parse("https://www.facebook.com/ExamplePage-100000000000000");
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(webIntent);
        }
    }

    void contactSupport() {
        // Offers a mail app through a chooser; if nothing can handle the intent, a toast is shown.
        Uri uri = Uri.parse("mailto:support@mail.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.contact)));
        } catch (ActivityNotFoundException exc) {
            Toast.makeText(this, getString(R.string.noemail), Toast.LENGTH_SHORT).show();
            exc.printStackTrace();
        }
    }

    public void handleBack() {
        // An open drawer takes the first back press. Otherwise the first press warns the user, and
        // a second one within 2000 ms moves the task to the background instead of finishing it.
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawers();
        else if (exitPressed) moveTaskToBack(true);
        else {
            exitPressed = true;
            Toast.makeText(this, getString(R.string.leave_app), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPressed = false;
                }
            }, 2000);
        }
    }
}
