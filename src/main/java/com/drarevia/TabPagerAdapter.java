package com.drarevia;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.r;

import java.util.ArrayList;

/*
 * Adapter that allows paging through several fragments, each of which has a title
 */

class TabPagerAdapter extends r {
    /**
     * Parallel lists: a fragment and its title share an index.
     */
    private ArrayList<i> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    TabPagerAdapter(n fm) {
        super(fm);
    }

    @Override
    public i a(int position) {
        return fragments.get(position);
    }

    /**
     * Adding to both lists together keeps the indexes aligned.
     */
    void addFragment(i fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return titles.get(position);
    }
}
