/*
 * Binds a list of friends to list rows: name, url, a formatted last-seen date, and a photo that is
 * downloaded once per friend and then cached on it. The adapter keeps two lists. allFriends holds
 * the full data, and shownFriends holds what the rows show. Both start as the same list, and the
 * name filter replaces shownFriends with a new subset. For list types above zero, each row has a
 * remove popup. It drops the friend, writes the rest of the full list back to the preference key
 * FriendsData uses for that type, and updates the tab title through ActivityHome.
 */
package com.drarevia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

class FriendsAdapter extends BaseAdapter implements Filterable {

    /**
     * Zero hides the remove button; the value is also part of the preference key that removals
     * write to.
     */
    private int listType;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set only when the given activity is a BaseDrawerActivity. It supplies prefs, toJsonArray,
     * fadeInImage and updateTabTitles.
     */
    private ActivityHome activity;

    private List<Friend> allFriends = null;
    private List<Friend> shownFriends = null;
    private FriendsFilter filter = new FriendsFilter();

    /**
     * The caller's list itself is stored in both fields, so until a filter runs, removals change
     * that list.
     */
    FriendsAdapter(Activity activity, List<Friend> friends, int listType) {
        shownFriends = friends;
        allFriends = friends;
        this.listType = listType;
        context = activity.getApplicationContext();
        if (activity instanceof BaseDrawerActivity) this.activity = (ActivityHome) activity;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Holds a row's view lookups, so a recycled row needs no findViewById calls.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView lastSeenView;
        TextView urlView;
        TextView deleteView;
        CircleImageView photoView;
    }

    @Override
    public int getCount() {
        return shownFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return shownFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the row's position in the shown list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated and looked up only when no recycled view is passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.users_inflater, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.urlView = (TextView) convertView.findViewById(R.id.url);
            holder.lastSeenView = (TextView) convertView.findViewById(R.id.lastseen);
            holder.photoView = (CircleImageView) convertView.findViewById(R.id.foto);
            holder.deleteView = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(shownFriends.get(position).getName());
        holder.urlView.setText(shownFriends.get(position).getUrl());
        // An empty last-seen string hides the date. Any other value is read as epoch milliseconds
        // and shown as day, full month name and year in the default locale.
        if (shownFriends.get(position).getLastSeen().equals("")) {
            holder.lastSeenView.setVisibility(View.GONE);
        } else {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTimeInMillis(Long.parseLong(shownFriends.get(position).getLastSeen()));
            String time = DateFormat.format("dd MMMM yyyy", cal).toString();
            holder.lastSeenView.setText(time);
        }
        // A friend without a cached photo gets the placeholder, and a download starts. The row's
        // url view goes with it, so the task can check that the row still shows this friend.
        if (shownFriends.get(position).getPhoto() == null) {
            holder.photoView.setImageResource(R.drawable.ic_user);
            new ImageLoadTask(position, holder.photoView, holder.urlView, shownFriends.get(position).getUrl()).execute(new String[0]);
        } else {
            holder.photoView.setImageBitmap(shownFriends.get(position).getPhoto());
        }

        // Remove buttons appear only on the stored lists (types 1 and 2, matching FriendsData's
        // data1_ and data2_ keys).
        if (listType > 0) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // The listener is set on every bind, so the position it captures is the row's current one.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                PopupMenu popup = new PopupMenu(context, btn);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_btn, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.remove:
                                // position was captured when this row was bound, and the popup
                                // removes that index from the shown list. The friend also leaves
                                // the full list, which is saved, so a search hides no entry from it.
                                allFriends.remove(shownFriends.remove(position));
                                JSONArray newArray = activity.toJsonArray(allFriends);
                                SharedPreferences.Editor editor = activity.prefs.edit();
                                // The full list, not the filtered one, replaces the stored list
                                // for this type and user.
                                editor.putString("data" + listType + "_" + ActivityHome.userId, newArray.toString());
                                editor.apply();
                                notifyDataSetChanged();
                                activity.updateTabTitles(listType, allFriends.size());
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        return convertView;
    }

    @Override
    public android.widget.Filter getFilter() {
        return filter;
    }

    private class FriendsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each name are lower-cased and stripped of accents, so "RENÉE",
            // "renee" and "Renée" all match "ren". An empty query matches every friend.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            final int count = allFriends.size();
            final ArrayList<Friend> newValues = new ArrayList<>(count);
            Friend friend;
            for (int i = 0; i < count; i++) {
                friend = allFriends.get(i);
                if (stripAccents(friend.getName().toLowerCase()).contains(stripAccents(constraint.toString()))) {
                    newValues.add(friend);
                }
            }
            result.values = newValues;
            result.count = newValues.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here on, shownFriends is a new list apart from allFriends, so later removals
            // take the friend out of both.
            shownFriends = (ArrayList<Friend>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * NFD splits accented letters into a base letter and combining marks, and the regex then
     * deletes the marks, turning "é" into "e".
     */
    private String stripAccents(String s) {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]+", "");
        return s;
    }

    /**
     * Downloads one friend's photo for a row. It keeps the row's position, views and url so that
     * onPostExecute can tell whether the row or the list has changed.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        int position;
        TextView urlView;
        ImageView imageView;
        String url;

        ImageLoadTask(Integer position, ImageView imageView, TextView urlView, String url) {
            this.position = position;
            this.imageView = imageView;
            this.url = url;
            this.urlView = urlView;
        }

        /**
         * Returns null on any failure (malformed URL, network error, undecodable data), and
         * onPostExecute then does nothing.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(this.url);
                // Runs on a background thread, so the blocking read does not hold up the UI.
                InputStream in = url.openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The list can shrink or change while the download runs, so the picture is cached
                // only on a friend at that index with this url.
                if (position < shownFriends.size() && shownFriends.get(position).getUrl().equals(this.url)) {
                    shownFriends.get(position).setPhoto(bitmap);
                }
                // only show it if the recycled row still belongs to this url
                if (urlView.getText().equals(this.url)) {
                    activity.fadeInImage(imageView, bitmap);
                }
            }
        }
    }

}
